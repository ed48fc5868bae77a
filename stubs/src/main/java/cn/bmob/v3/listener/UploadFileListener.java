// Stand-in for the Bmob SDK listener UploadFileListener: called on the main thread when the local cloud call ends.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {

    public abstract void done(BmobException e);
}
