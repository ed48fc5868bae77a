// Stand-in for the Bmob SDK listener SaveListener: called on the main thread when the local cloud call ends.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {

    public abstract void done(T objectId, BmobException e);
}
