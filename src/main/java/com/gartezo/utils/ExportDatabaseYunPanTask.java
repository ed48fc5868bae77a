/*
 * Copies the app's database file, found through the Context, to the root of external storage on a
 * background thread. It then reports success or failure to an optional listener. No folders are
 * created, since the target sits directly in the storage root.
 */
package com.gartezo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ExportDatabaseYunPanTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ExportDatabaseYunPan";
    private static final boolean D = true;

    private IListener<Boolean> listener;

    private Context context;

    public ExportDatabaseYunPanTask(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final String DATABASE_NAME = "diary.db";

        // getDatabasePath resolves the file inside this app's own databases directory.
        final String inFileName = context.getDatabasePath(DATABASE_NAME).getPath();

        // The result is a file named diary.db directly under the external storage root.
        String outFileName = Environment.getExternalStorageDirectory() + "/" + DATABASE_NAME;

        File appdb = new File(inFileName);

        // replace any previous copy
        File outFile = new File(outFileName);
        // Any earlier export is deleted first, so the new copy fully replaces it.
        if (outFile.exists()) {
            outFile.delete();
        }
        try {
            outFile.createNewFile();
            FileUtil.copyFile(appdb, outFile);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // With no listener registered, the result is dropped.
        if (null != listener) {
            listener.onCall(result);
        }
    }

    public ExportDatabaseYunPanTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
