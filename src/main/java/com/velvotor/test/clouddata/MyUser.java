package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobUser;

/**
 * The cloud's user row (_User); the models point to it as their author.
 */
public class MyUser extends BmobUser {
}
