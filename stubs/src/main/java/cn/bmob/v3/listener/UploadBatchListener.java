// Stand-in for the Bmob SDK's UploadBatchListener: onProgress after each stored file (curIndex
// counts from 1 to total), then onSuccess once with every file and URL in request order, or onError.
package cn.bmob.v3.listener;

import cn.bmob.v3.datatype.BmobFile;

import java.util.List;

public interface UploadBatchListener {

    void onSuccess(List<BmobFile> files, List<String> urls);

    void onProgress(int curIndex, int curPercent, int total, int totalPercent);

    void onError(int statuscode, String errormsg);
}
