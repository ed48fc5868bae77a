/*
 * Copies the app's SQLite database file to a fixed backup file on external storage on a background
 * thread, then passes the outcome to an optional listener. doInBackground creates the backup
 * folders, replaces any earlier copy and copies the file. onPostExecute then hands the Boolean
 * result back on the UI thread.
 */
package com.gartezo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ExportDatabaseToCloudTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ExportDatabaseTask";
    private static final boolean D = true;

    private IListener<Boolean> listener;

    private Context context;

    public ExportDatabaseToCloudTask(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final String DATABASE_NAME = "diary.db";

        final String inFileName = "data/data/com.gartezo.lifer/databases/" + DATABASE_NAME;

        String Minitetime = (String) DateFormat.format("yyyy-MM-dd_hh-mm", new Date());
        // The name is the backup folder plus "templocal" joined directly to the database name, so
        // the file is "templocaldiary.db" inside that folder.
        String outFileName = Environment.getExternalStorageDirectory() + "/notes/" + "数据库备份" + "/templocal"
                + DATABASE_NAME;

        //check sd card ,if doesn't exist, then create it
        File notes = new File(Environment.getExternalStorageDirectory() + "/notes/");
        File backup = new File(Environment.getExternalStorageDirectory() + "/notes/" + "数据库备份" + "/");
        // mkdir creates only one level, so the parent notes folder has to exist before the backup
        // folder inside it is made.
        if (!notes.exists()) {
            notes.mkdir();
        }
        if (!backup.exists()) {
            backup.mkdir();
        }
        File appdb = new File(inFileName);

        // replace any previous copy
        File outFile = new File(outFileName);
        // The old copy is deleted and an empty file created, so each run leaves only the latest
        // copy.
        if (outFile.exists()) {
            outFile.delete();
        }
        // An IOException from creating the file or copying into it is logged, and the task reports
        // false.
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

        // The listener is called with true or false when one was registered, and skipped when none
        // was.
        if (null != listener) {
            listener.onCall(result);
        }
        if (result) {
        }
    }

    /**
     * Returns this so the call can be chained after the constructor; it must be set before the
     * task finishes or the result is not delivered.
     */
    public ExportDatabaseToCloudTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
