/*
 * Copies selected notes, named by their tid values in mCheckIntList, from the SQLite file
 * notesPathFile into the app database opened through DBHelper, on a background thread. The column
 * list comes from the first selected tid's row and is reused for every row, skipping tid. Ids are
 * processed from the end of the list to the start. Any id with no row, or any insert that returns
 * -1, ends the task with false; rows inserted before that stay, since no transaction wraps the
 * loop. The result goes to the listener set through registerListener.
 */
package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.gartezo.mydatabase.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportDbMultiItemsIntoLocalDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = "ImportDbMultiItemsTask";
    ArrayList<HashMap<String, Object>> mResultList;
    List<Integer> mCheckIntList;
    File notesPathFile;
    private Context context;
    private IListener<Boolean> listener;
    private static final boolean D = true;


    public ImportDbMultiItemsIntoLocalDatabaseTask(Context context, ArrayList<HashMap<String, Object>> mReturnResult, List<Integer> mCheckIds, File file) {
        this.context = context;
        this.mResultList = mReturnResult;
        this.mCheckIntList = mCheckIds;
        this.notesPathFile = file;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            listener.onCall(aBoolean);
        }
        if (aBoolean) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String sourcePath = this.notesPathFile.getAbsolutePath().toString();
        SQLiteDatabase sourceDatabase = SQLiteDatabase.openOrCreateDatabase(sourcePath, null);
        SQLiteDatabase database = new DBHelper(context).getWritableDatabase();


        // mCheckIntList must hold at least one id; this first query only supplies the column names
        // used for every row.
        Cursor sourceCursor = sourceDatabase.rawQuery("select * from mynote where tid='" + String.valueOf(mCheckIntList.get(0)) + "';", null);
        String[] columnNames = sourceCursor.getColumnNames();

        // Walking from the last index down to 0 inserts the selection in reverse list order, e.g.
        // ids [3, 8] insert 8 then 3.
        for (int i = mCheckIntList.size() - 1; i >= 0; i--) {
            Log.e(TAG, "mCheckIntList:i=" + i);
            sourceCursor = sourceDatabase.rawQuery("select * from mynote where tid='" + String.valueOf(mCheckIntList.get(i)) + "';", null);
            if (sourceCursor == null || !sourceCursor.moveToFirst()) {
                sourceCursor.close();
                sourceDatabase.close();
                database.close();
                return false;
            }
            do {
                ContentValues values = new ContentValues();
                for (int j = 0; j < columnNames.length; j++) {
                    // tid is skipped so the copy does not reuse the source key; every other column
                    // is read with getString and stored as text.
                    if (columnNames[j] == "tid" || columnNames[j].equals("tid")) continue;

                    values.put(columnNames[j], sourceCursor.getString(sourceCursor.getColumnIndex(columnNames[j])));
                }
                if (database.insert("mynote", null, values) == -1) {
                    sourceCursor.close();
                    sourceDatabase.close();
                    database.close();
                    return false;
                }
            } while (sourceCursor.moveToNext());

            sourceCursor.close();
        }

        sourceDatabase.close();
        database.close();

        return true;
    }

    public ImportDbMultiItemsIntoLocalDatabaseTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }
}
