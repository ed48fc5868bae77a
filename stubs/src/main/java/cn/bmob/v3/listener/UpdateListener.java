// Stand-in for the Bmob SDK listener UpdateListener: called on the main thread when the local cloud call ends.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {

    public abstract void done(BmobException e);
}
