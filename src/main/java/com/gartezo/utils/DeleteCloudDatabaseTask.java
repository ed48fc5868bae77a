/*
 * Deletes the chosen notes from the downloaded copy of the database, clouddowndiary.db in the
 * external backup folder, on a background thread. Each id in the check list removes every mynote
 * row with that tid, and the listener then receives the result.
 */
package com.gartezo.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import com.gartezo.mydatabase.MySQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteCloudDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MergeDatabaseTask";
    private static final boolean D = true;
    private Context context;
    private IListener<Boolean> listener;

    ArrayList<HashMap<String, Object>> mResultList;
    List<Integer> mCheckIntList;
    public DeleteCloudDatabaseTask(Context c,ArrayList<HashMap<String, Object>> arrayList,List<Integer> checkIntList) {
        context=c;
        mResultList=arrayList;
        mCheckIntList=checkIntList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String dirPath = Environment.getExternalStorageDirectory() + "/notes/数据库备份/";
        File dirPathFile = new File(dirPath);
        // mkdir makes only this last folder level, so it relies on /notes/ already existing.
        if (!dirPathFile.exists()) {
            dirPathFile.mkdir();
        }
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context, "clouddowndiary.db", dirPath);
        SQLiteDatabase dbX = mySQLiteHelper.getWritableDatabase();
        // An empty id list opens and closes the database without changing it and still yields
        // true, and no path here returns false.
        for (int i = 0; i < mCheckIntList.size(); i++) {
            int tid = mCheckIntList.get(i);
            // The deletes are not wrapped in a transaction, so each one runs and commits on its
            // own.
            dbX.execSQL("delete from mynote where tid" + "='" + tid + "'");
        }
        dbX.close();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onCall(success);
        }
        if(success){

        }
    }

    public DeleteCloudDatabaseTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
