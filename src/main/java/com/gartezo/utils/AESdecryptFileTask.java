/*
 * Decrypts a downloaded backup database on a background thread and reports the outcome to an
 * optional listener on the main thread. doInBackground passes the stored key, then the temp file
 * path, then the clouddowndiary.db path, all in the external backup folder, to
 * AESHelper.decryptFile. Any exception becomes false; otherwise the result is true.
 */
package com.gartezo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

public class AESdecryptFileTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ExportDatabaseTask";
    private static final boolean D = true;
    private Context context;
    private IListener<Boolean> listener;

    private String key;

    public AESdecryptFileTask(Context c, String k) {
        key = k;
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String clouddownPath = Environment.getExternalStorageDirectory() + "/notes/数据库备份/" + "clouddowndiary.db";
        String clouddownPathtemp = Environment.getExternalStorageDirectory() + "/notes/数据库备份/" + "tempclouddowndiary.db";

        try {
            AESHelper.decryptFile(key,clouddownPathtemp,clouddownPath) ;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // With no listener registered, the result is dropped, so register one before the task
        // finishes.
        if (listener != null) {
            listener.onCall(success);
        }
    }

    public AESdecryptFileTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
