/*
 * Copies the chosen notes from the downloaded database clouddowndiary.db in the external backup
 * folder into the app's local mynote table, on a background thread. Each selected id is looked up
 * in the downloaded table, and every column except tid is inserted locally, so the local table
 * assigns fresh ids. The listener receives false as soon as one id has no row, and true after all
 * of them are copied.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadCloudIntoLocalDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MergeDatabaseTask";
    private static final boolean D = true;
    private Context context;
    private IListener<Boolean> listener;

    ArrayList<HashMap<String ,Object>> mResultList;
    List<Integer> mCheckIntList;
    public DownloadCloudIntoLocalDatabaseTask(Context c, ArrayList<HashMap<String, Object>> arrayList,List<Integer> checkIntList) {
        context = c;
        mResultList=arrayList;
        mCheckIntList=checkIntList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String notesPath = Environment.getExternalStorageDirectory() + "/notes/";
        String dirPath = Environment.getExternalStorageDirectory() + "/notes/数据库备份/";
        File notesPathFile = new File(notesPath);
        File dirPathFile = new File(dirPath);
        // mkdir creates only one level, so /notes/ is made before its backup subfolder.
        if (!notesPathFile.exists()) {
            notesPathFile.mkdir();
        }
        if (!dirPathFile.exists()) {
            dirPathFile.mkdir();
        }
        SQLiteDatabase databaseclouddownPath = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/notes/数据库备份/" + "clouddowndiary.db", null);
        SQLiteDatabase dbLocal = new DBHelper(context).getWritableDatabase();
        Cursor cursorcloud = null;
        //先查询第一条选中记录，仅用于取得列名
        cursorcloud = databaseclouddownPath.rawQuery("select * from mynote" + " where " + "tid" + "='" + String.valueOf(mCheckIntList.get(0)) + "';", null);
        // The id list must be non-empty because get(0) is read, and cols is reused for every later
        // row since select * returns the same columns each time.
        String cols[] = cursorcloud.getColumnNames();
        // The ids are walked from last to first, so the first selected note is inserted last and
        // gets the highest new local tid.
        for (int i = mCheckIntList.size() - 1; i >= 0; i--) {
            if (D) Log.e(TAG, "mCheckIntList:i=" + i);
            cursorcloud = databaseclouddownPath.rawQuery("select * from mynote" + " where " + "tid" + "='" + String.valueOf(mCheckIntList.get(i)) + "';", null);
            if (cursorcloud != null && cursorcloud.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    for (int j = 0; j < cols.length; j++) {
                        // Skipping tid lets the local table give each copy its own id instead of
                        // clashing with existing local rows.
                        if (cols[j] != "tid" && !(cols[j].equals("tid"))) {
                            values.put(cols[j], cursorcloud.getString(cursorcloud.getColumnIndex(cols[j])));
                        }
                    }
                    dbLocal.insert("mynote", null, values);
                } while (cursorcloud.moveToNext());
            } else {
                // A missing id stops the task, but rows already inserted for ids later in the list
                // stay in the local table, since no transaction is used.
                cursorcloud.close();
                databaseclouddownPath.close();
                dbLocal.close();
                return false;
            }
            cursorcloud.close();
        }
        cursorcloud.close();
        databaseclouddownPath.close();
        dbLocal.close();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onCall(success);
        }
        if (success) {}
    }

    public DownloadCloudIntoLocalDatabaseTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
