/*
 * Copies the database file to a timestamped backup on external storage on a background thread. The
 * result then goes to the listener on the UI thread. registerListener returns the task itself, so
 * the listener can be attached in the same chain that executes it.
 */
package com.zxy.recovery.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Backs up the app's diary.db to notes/数据库备份/<yyyy-MM-dd_hh-mm>diary.db on external storage,
 * like ExportDatabaseEveryDayTask does for its automatic copies.
 */
public class ExportDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ExportDatabaseTask";

    private Context context;
    private IListener<Boolean> listener;

    public ExportDatabaseTask(Context c) {
        context = c;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String DATABASE_NAME = "diary.db";
        CharSequence datetime = DateFormat.format("yyyy-MM-dd_hh-mm", new Date());
        File notesDir = new File(Environment.getExternalStorageDirectory() + "/notes/");
        File backupDir = new File(Environment.getExternalStorageDirectory() + "/notes/数据库备份/");
        // mkdir makes one level only, so the notes folder must exist before its backup subfolder
        // is made.
        if (!notesDir.exists()) {
            notesDir.mkdir();
        }
        if (!backupDir.exists()) {
            backupDir.mkdir();
        }
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        // The timestamp is put in front of the file name, so a backup made in a different minute
        // gets its own file.
        File file = new File(backupDir, datetime + DATABASE_NAME);
        try {
            FileUtil.copyFile(dbFile, file);
            return true;
        } catch (IOException e) {
            // A copy failure is logged and reported as false instead of being thrown.
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread; with no listener registered, the result is dropped.
        if (listener != null) {
            listener.onCall(success);
        }
    }

    public ExportDatabaseTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }
}
