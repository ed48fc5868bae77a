/*
 * Copies every note from an external SQLite file at strPath into the caller's database on a
 * background thread. doInBackground opens the file and uses checkTable to require thirteen
 * expected mynote columns. It then reads the rows in ascending tid order and inserts twelve of
 * those columns (all but tid) into mynote of the database passed to the constructor. onPostExecute
 * forwards the result to the listener from registerListener and shows a success or failure toast.
 * The source database is closed on each return path after it is opened; the target database is
 * left open for the caller.
 */
package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class ImportDbIntoTask extends AsyncTask<Void, Void, Boolean>{
    private static final String TAG = "ImportDbIntoTask";


    private Context context;
    private IListener<Boolean> listener;
    private String strPath;
    /**
     * Target of the inserts; owned by the caller and never closed here.
     */
    private SQLiteDatabase database;

    public ImportDbIntoTask(Context context, String strPath, SQLiteDatabase database) {
        this.context = context;
        this.strPath = strPath;
        this.database = database;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(strPath);
        // A missing file returns false at once, so openOrCreateDatabase is only reached for a file
        // that already exists.
        if (file.exists()) {
            SQLiteDatabase sdDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);  //打开数据库
            //先检测表有的字段，如果有一个没有，就返回false
            if (!checkTable(sdDatabase)) {
                sdDatabase.close();
                return false;
            }

            String query = "SELECT tid as _id, tid, content, mode, preview, updatetime, title, subtitle, category, createtime, weather, starstate, backgroundmusic, backgroundhead from mynote ORDER BY tid ASC ";
            // Ascending tid order makes the inserted rows keep the source's relative order.
            Cursor sdcursor = sdDatabase.rawQuery(query, null);
            // A source table with no rows counts as a failed import.
            if (sdcursor == null || !sdcursor.moveToFirst()) {
                if (sdcursor != null) sdcursor.close();
                sdDatabase.close();
                return false;
            }
            do {
                // tid is left out of the values, so source keys are not carried over. The return
                // value of insert is ignored, so a row that fails to insert is skipped and the
                // task still returns true.
                ContentValues values = new ContentValues();
                values.put("content", sdcursor.getString(sdcursor.getColumnIndex("content")));
                values.put("mode", sdcursor.getString(sdcursor.getColumnIndex("mode")));
                values.put("preview", sdcursor.getString(sdcursor.getColumnIndex("preview")));
                values.put("updatetime", sdcursor.getString(sdcursor.getColumnIndex("updatetime")));
                values.put("title", sdcursor.getString(sdcursor.getColumnIndex("title")));
                values.put("subtitle", sdcursor.getString(sdcursor.getColumnIndex("subtitle")));
                values.put("category", sdcursor.getString(sdcursor.getColumnIndex("category")));
                values.put("createtime", sdcursor.getString(sdcursor.getColumnIndex("createtime")));
                values.put("weather", sdcursor.getString(sdcursor.getColumnIndex("weather")));
                values.put("starstate", sdcursor.getString(sdcursor.getColumnIndex("starstate")));
                values.put("backgroundmusic", sdcursor.getString(sdcursor.getColumnIndex("backgroundmusic")));
                values.put("backgroundhead", sdcursor.getString(sdcursor.getColumnIndex("backgroundhead")));
                this.database.insert("mynote", null, values);
            } while (sdcursor.moveToNext());
            sdcursor.close();
            sdDatabase.close();
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (listener != null) {
            listener.onCall(aBoolean);
        }
        if (aBoolean) {
            Toast.makeText(context, "导入成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "导入失败", Toast.LENGTH_SHORT).show();
        }

    }

    public ImportDbIntoTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A LIMIT 0 query still yields a cursor that carries every column name, so getColumnIndex can
     * test for the column. Any query error, such as a missing table, is logged and yields false;
     * the cursor is closed in finally either way.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //不取任何行，只取列名
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = null != cursor && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Stops with false at the first required column that checkColumnExists cannot find, and
     * returns true only when all thirteen are present. They cover every column the copy loop reads
     * plus tid, which the loop's query orders by.
     */
    private boolean checkTable(SQLiteDatabase sdDatabase) {
        boolean result = true;

        if (checkColumnExists(sdDatabase, "mynote", "tid") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "content") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "mode") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "preview") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "updatetime") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "backgroundhead") == false) return false;

        if (checkColumnExists(sdDatabase, "mynote", "title") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "subtitle") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "category") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "createtime") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "weather") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "starstate") == false) return false;
        if (checkColumnExists(sdDatabase, "mynote", "backgroundmusic") == false) return false;

        return result;
    }


}
