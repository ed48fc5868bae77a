/*
 * Makes a time-stamped copy of the app's diary.db in the external backup folder on a background
 * thread and reports the outcome to an optional listener. The target name is Auto, followed by a
 * yyyy-MM-dd_hh-mm stamp, followed by diary.db. FileUtil.copyFile does the copy itself, and an
 * IOException gives false.
 */
package com.gartezo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.zxy.recovery.core.FileUtil;
import com.zxy.recovery.core.IListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ExportDatabaseEveryDayTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ExportDatabaseTask";
    private static final boolean D = true;

    private Context context;
    private IListener<Boolean> listener;

    public ExportDatabaseEveryDayTask(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String DATABASE_NAME = "diary.db";
        String oldPath = context.getDatabasePath(DATABASE_NAME).getPath();
        // hh in this pattern is the 12-hour field, so the stamp carries no AM/PM marker.
        CharSequence datetime = DateFormat.format("yyyy-MM-dd_hh-mm", new Date());
        String newPath = Environment.getExternalStorageDirectory() + "/notes/数据库备份/" + "Auto" + datetime + DATABASE_NAME;
        File notesDir = new File(Environment.getExternalStorageDirectory() + "/notes/");
        File backupDir = new File(Environment.getExternalStorageDirectory() + "/notes/数据库备份/");
        // The parent is made before the child, since mkdir creates a single level.
        if (!notesDir.exists()) {
            notesDir.mkdir();
        }
        if (!backupDir.exists()) {
            backupDir.mkdir();
        }
        File dbFile = new File(oldPath);
        File file = new File(newPath);
        if (!file.exists()) {
            file.delete();
        }
        try {
            // If the file is already there, createNewFile returns false rather than throwing, and
            // the copy goes ahead either way.
            file.createNewFile();
            FileUtil.copyFile(dbFile, file);
            return true;
        } catch (IOException e) {
            if (D) Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if (listener != null) {
            listener.onCall(success);
        }
    }

    public ExportDatabaseEveryDayTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
