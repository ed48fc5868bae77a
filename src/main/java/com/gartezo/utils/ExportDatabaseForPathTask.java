/*
 * Writes the chosen local notes into a separate database file, named by the caller, under /notes/
 * on external storage, on a background thread. For each selected id the local mynote row is read,
 * and a reduced set of columns is inserted into the target's mynote table with mode forced to 0
 * and starstate reset to ☆. The listener receives false when an id has no local row, otherwise
 * true.
 */
package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.gartezo.mydatabase.DBHelper;
import com.gartezo.mydatabase.MySQLiteHelper;
import com.zxy.recovery.core.IListener;

import java.util.List;

public class ExportDatabaseForPathTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ExportDatabaseTask";
    private static final boolean D = true;
    private Context context;
    private IListener<Boolean> listener;
    String mPathName;
    List<Integer> mCheckIntList;

    public ExportDatabaseForPathTask(Context c, String fileName, List<Integer> checkIntList) {
        context = c;
        mPathName = fileName;
        mCheckIntList = checkIntList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.e("ExportData", "8");
        SQLiteDatabase databaseLocal = new DBHelper(context).getReadableDatabase();
        String dirPath = Environment.getExternalStorageDirectory() + "/notes/";
        // The target database is opened through MySQLiteHelper with the caller's file name and the
        // /notes/ folder.
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context, mPathName, dirPath);
        SQLiteDatabase dbX = mySQLiteHelper.getWritableDatabase();
        Cursor cursor = databaseLocal.query("mynote", null, null, null, null, null, "tid desc");
        // Ids are exported in list order, and an empty list writes nothing and returns true.
        for (int i = 0; i < mCheckIntList.size(); i++) {
            // Only ten columns plus the _id alias are selected, so columns outside this list, such
            // as alarms and fonts, are not carried into the export.
            String queryString = "SELECT tid as _id, tid, content, preview, updatetime, subtitle, title, createtime, category, backgroundmusic, mode from mynote where tid='" + String.valueOf(mCheckIntList.get(i)) + "'" + ";" + "ORDER BY tid DESC ";
            cursor = databaseLocal.rawQuery(queryString, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String preview = cursor.getString(cursor.getColumnIndex("preview"));
                    String updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                    String category = cursor.getString(cursor.getColumnIndex("category"));
                    String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                    String backgroundmusic = cursor.getString(cursor.getColumnIndex("backgroundmusic"));
                    ContentValues values = new ContentValues();
                    // tid is not put, so exported rows take whatever tid the target table
                    // supplies.
                    values.put("content", content);
                    values.put("preview", preview);
                    values.put("mode", 0);
                    values.put("updatetime", updatetime);
                    values.put("title", title);
                    values.put("subtitle", subtitle);
                    values.put("category", category);
                    values.put("starstate", "☆");
                    values.put("createtime", createtime);
                    values.put("backgroundmusic", backgroundmusic);
                    dbX.insert("mynote", null, values);
                } while (cursor.moveToNext());
            } else {
                // A missing id ends the task with false, while rows already written for earlier
                // ids stay in the target file.
                cursor.close();
                databaseLocal.close();
                dbX.close();
                return false;
            }
        }
        databaseLocal.close();
        dbX.close();
        cursor.close();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if (listener != null) {
            listener.onCall(success);
        }
    }

    public ExportDatabaseForPathTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
