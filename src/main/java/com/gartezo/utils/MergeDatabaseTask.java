/*
 * Merges a downloaded notes database into a local working copy on a background thread, then
 * removes duplicate notes from that copy. doInBackground opens clouddowndiary.db in the backup
 * folder under external storage and appends each of its mynote rows, without tid, to mynote in
 * templocaldiary.db. A grouping query then collapses the rows that match in every column except
 * tid and updatetime. The grouped rows go into tempmynote; mynote is dropped and recreated with
 * tempmynote's columns, tempmynote is copied back and then dropped. The Boolean result only
 * reaches the listener set with registerListener; onPostExecute shows nothing.
 */
package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.gartezo.mydatabase.MySQLiteHelper;

import java.io.File;

// mynote表字段
//{ tid:0, title:1, subtitle:2, content:3, preview:4, mode:5, updatetime:6, alarmtime:7, starstate:8, backgroundcolor:9, backgroundhead:10,
// backgroundmusic:11, markdownvisible:12, weather:13, weathervisible:14, cloudurl:15, html:16, createtime:17, titlefont:18, subtitlefont:19, contentfont:20,
// contentfontsize:21, location:22, category:23, textcount:24, moodindex:25, temperature:26, edittimes:27, imagecount:28, privatefiles:29,
// lastcursorposition:30, importantindex:31, alarmrepeat:32, alarmmusic:33, alarmvibrate:34, alarmnotitext:35, authorname:36, shuiyin:37,
// previewimage:38, alarm_active:39, alarm_time:40, alarm_days:41, alarm_tone:42, alarm_vibrate:43, alarm_name:44, realid:45 }


/**
 * 合并数据库
 */
public class MergeDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = "MergeDatabaseTask";
    private static final boolean D = true;

    private Context context;
    private IListener<Boolean> listener;

    public MergeDatabaseTask(Context c) {
        this.context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.onCall(success);
        }
        if (success) {
        }

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The notes folder and its backup subfolder are created if absent; mkdir makes one level
        // only, so the parent has to be created first, as here.
        String notesPath = Environment.getExternalStorageDirectory() + "/notes/";
        String dirPath = Environment.getExternalStorageDirectory() + "/notes/数据库备份/";
        File notesPathFile = new File(notesPath);
        File dirFile = new File(dirPath);
        if (!notesPathFile.exists()) {
            notesPathFile.mkdir();
        }
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        String newPath = Environment.getExternalStorageDirectory() + "/notes/数据库备份/templocaldiary.db";
        //合并数据库
        SQLiteDatabase databaseclouddownPath = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/notes/数据库备份/clouddowndiary.db", null);

        // The working copy is opened through MySQLiteHelper with the backup folder as its
        // location; its mynote table receives the cloud rows.
        SQLiteDatabase dbX = new MySQLiteHelper(context, "templocaldiary.db", dirPath).getWritableDatabase();
        Cursor cloudCursor = databaseclouddownPath.query("mynote", null, null, null, null, null, "tid desc");
        Cursor localCursor = dbX.query("mynote", null, null, null, null, null, "tid desc");


        Log.e("getCount1", "" + localCursor.getCount());

        // The cloud table's columns decide what is copied, so each one must also exist in the
        // local mynote for the insert to succeed.
        String[] columnNames = cloudCursor.getColumnNames();
        if (cloudCursor == null || !cloudCursor.moveToFirst()) {
            return false;
        }
        // notelists counts rows across all three copy loops and only feeds log output.
        int notelists = 1;
        do {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columnNames.length; i++) {
                // tid is skipped so cloud keys are not carried into the local table.
                if (columnNames[i] == "tid" || columnNames[i].equals("tid"))
                    continue;
                Log.e("getString", i + "----" + cloudCursor.getString(cloudCursor.getColumnIndex(columnNames[i])));
                values.put(columnNames[i], cloudCursor.getString(cloudCursor.getColumnIndex(columnNames[i])));
            }
            Log.e("notelists", "" + notelists);

            // The return value of insert is not checked, so a cloud row that fails to insert is
            // dropped silently.
            dbX.insert("mynote", null, values);
            notelists++;
        } while (cloudCursor.moveToNext());


        //去重（不比较updatetime）后重建mynote表
        Cursor mergedCursor = dbX.query("mynote", null, null, null, null, null, "tid desc");
        Log.e("getCount2", "" + mergedCursor.getCount());
        // updatetime and tid are left out of the grouping, so two rows that differ only in those
        // collapse into one. The kept copy takes the largest of their updatetimes, and the groups
        // keep the order of their first rows.
        String outOfupdatetime = "title, subtitle, content, preview, mode, alarmtime, starstate, backgroundcolor, backgroundhead, backgroundmusic, markdownvisible, weather, weathervisible, cloudurl, html, createtime, titlefont, subtitlefont, contentfont, contentfontsize, location, category, textcount, moodindex, temperature, edittimes, imagecount, privatefiles, lastcursorposition, importantindex, alarmrepeat, alarmmusic, alarmvibrate, alarmnotitext, authorname, shuiyin, previewimage, alarm_active, alarm_time, alarm_days, alarm_tone, alarm_vibrate, alarm_name, realid";

        // SQLite's GROUP BY treats NULLs as equal, so NULL columns do not keep rows apart.
        // Example: if rows with tid 2 and 8 match and tid 5 differs, the output is the group for 2
        // and 8, then row 5.
        String sql = "SELECT " + outOfupdatetime + ", MAX(updatetime) AS updatetime from mynote GROUP BY " + outOfupdatetime + " ORDER BY MIN(tid);";
        Cursor dedupCursor = dbX.rawQuery(sql, null);


        // The grouped rows carry no tid, so AUTOINCREMENT gives them increasing keys in the
        // grouping query's order.
        String CREATE_tempmynote_TABLE = "CREATE TABLE tempmynote( tid INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle VARCHAR(10), content TEXT, preview TEXT, mode INTEGER DEFAULT 0, updatetime TEXT, alarmtime TEXT, starstate TEXT, backgroundcolor TEXT, backgroundhead TEXT, backgroundmusic TEXT, markdownvisible TEXT, weather TEXT, weathervisible TEXT, cloudurl TEXT, html TEXT, createtime TEXT, titlefont TEXT, subtitlefont TEXT, contentfont TEXT, contentfontsize TEXT, location TEXT, category TEXT, textcount TEXT, moodindex TEXT, temperature TEXT, edittimes TEXT, imagecount TEXT, privatefiles TEXT, lastcursorposition TEXT, importantindex TEXT, alarmrepeat TEXT, alarmmusic TEXT, alarmvibrate TEXT, alarmnotitext TEXT, authorname TEXT, shuiyin TEXT, previewimage TEXT, alarm_active INTEGER DEFAULT 0, alarm_time TEXT, alarm_days BLOB, alarm_tone TEXT, alarm_vibrate INTEGER DEFAULT 1, alarm_name TEXT, realid INTEGER)";
        // The temp table and the rebuild run in one transaction: a failure or a false return rolls
        // back, keeping the old mynote and leaving no tempmynote behind.
        dbX.beginTransaction();
        dbX.execSQL(CREATE_tempmynote_TABLE);
        // Column names are read again because the grouping query's list (no tid, updatetime last)
        // differs from the cloud cursor's.
        columnNames = dedupCursor.getColumnNames();
        if (dedupCursor == null || !dedupCursor.moveToFirst()) {
            dbX.endTransaction();
            return false;
        }
        do {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columnNames.length; i++) {

                Log.e("getString", i + "----" + dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
                // Every value is copied through getString, so it is bound as text whatever the
                // source column holds.
                values.put(columnNames[i], dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
            }
            Log.e("notelists", "" + notelists);
            dbX.insert("tempmynote", null, values);
            notelists++;
        } while (dedupCursor.moveToNext());

        //删除旧表
        dbX.execSQL("DROP TABLE mynote");
        //创建新表（id自增)
        String CREATE_TABLE = "CREATE TABLE mynote( tid INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle VARCHAR(10), content TEXT, preview TEXT, mode INTEGER DEFAULT 0, updatetime TEXT, alarmtime TEXT, starstate TEXT, backgroundcolor TEXT, backgroundhead TEXT, backgroundmusic TEXT, markdownvisible TEXT, weather TEXT, weathervisible TEXT, cloudurl TEXT, html TEXT, createtime TEXT, titlefont TEXT, subtitlefont TEXT, contentfont TEXT, contentfontsize TEXT, location TEXT, category TEXT, textcount TEXT, moodindex TEXT, temperature TEXT, edittimes TEXT, imagecount TEXT, privatefiles TEXT, lastcursorposition TEXT, importantindex TEXT, alarmrepeat TEXT, alarmmusic TEXT, alarmvibrate TEXT, alarmnotitext TEXT, authorname TEXT, shuiyin TEXT, previewimage TEXT, alarm_active INTEGER DEFAULT 0, alarm_time TEXT, alarm_days BLOB, alarm_tone TEXT, alarm_vibrate INTEGER DEFAULT 1, alarm_name TEXT, realid INTEGER)";
        // The recreated mynote has exactly tempmynote's columns, so the copy back needs no column
        // mapping.
        dbX.execSQL(CREATE_TABLE);


        // This time tid is copied too, so mynote keeps tempmynote's keys and the grouped order;
        // reading in descending tid changes only the insert order. Groups numbered 1 and 2 in
        // tempmynote stay 1 and 2 in mynote.
        dedupCursor = dbX.query("tempmynote", null, null, null, null, null, "tid desc");
        columnNames = dedupCursor.getColumnNames();
        if (dedupCursor == null || !dedupCursor.moveToFirst()) {
            dbX.endTransaction();
            return false;
        }
        do {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columnNames.length; i++) {

                Log.e("getString", i + "----" + dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
                values.put(columnNames[i], dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
            }
            Log.e("notelists", "" + notelists);
            dbX.insert("mynote", null, values);
            notelists++;
        } while (dedupCursor.moveToNext());
        //删除临时表
        dbX.execSQL("DROP TABLE tempmynote");
        // Reached only after both copies and both DROP statements ran without throwing; it makes
        // the next endTransaction commit instead of roll back.
        dbX.setTransactionSuccessful();
        dbX.endTransaction();
        // Cursors and both databases are closed only on this success path.
        cloudCursor.close();
        localCursor.close();
        mergedCursor.close();
        dedupCursor.close();
        databaseclouddownPath.close();
        dbX.close();
        return true;
    }

    public MergeDatabaseTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
