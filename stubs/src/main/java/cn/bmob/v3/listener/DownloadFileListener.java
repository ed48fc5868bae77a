// Stand-in for the Bmob SDK's DownloadFileListener: onStart, onProgress, then done with the saved
// path, all on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DownloadFileListener {

    public void onStart() {
    }

    public abstract void onProgress(Integer value, long networkSpeed);

    public abstract void done(String savePath, BmobException e);
}
