/*
 * Removes duplicate notes from the local mynote table and renumbers the rows that remain, on a
 * background thread. Rows count as duplicates when every listed column matches, and one row per
 * group survives carrying the group's largest updatetime. The grouped rows go into a new
 * tempmynote table. mynote is then dropped and recreated with the same schema, the rows are copied
 * back, and tempmynote is dropped. All of this runs in one transaction that is committed only on
 * full success, and the listener gets true only in that case.
 */
package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.gartezo.mydatabase.DBHelper;

public class DeleteRepeatDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DeleteRepeatDatabase";

    private static final boolean D = true;
    private Context context;
    private IListener<Boolean> listener;

    public DeleteRepeatDatabaseTask(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SQLiteDatabase dbc = null;
        try {
            dbc = new DBHelper(context).getWritableDatabase();
            Cursor uniqueCursor = dbc.query(true, "mynote", null, null, null, "content", null, "tid desc", null, null);
            // The list leaves out tid and updatetime and serves as both the SELECT list and the
            // GROUP BY key, so adding a column to mynote means adding it here and to both CREATE
            // TABLE statements.
            String outOfupdatetime="title, subtitle, content, preview, mode, alarmtime, starstate, backgroundcolor, backgroundhead, backgroundmusic, markdownvisible, weather, weathervisible, cloudurl, html, createtime, titlefont, subtitlefont, contentfont, contentfontsize, location, category, textcount, moodindex, temperature, edittimes, imagecount, privatefiles, lastcursorposition, importantindex, alarmrepeat, alarmmusic, alarmvibrate, alarmnotitext, authorname, shuiyin, previewimage, alarm_active, alarm_time, alarm_days, alarm_tone, alarm_vibrate, alarm_name, realid";
            // 去重不比较updatetime，但保留其中最大的updatetime；按各组最小tid排序，保持原有顺序
            String sql = "SELECT " + outOfupdatetime + ", MAX(updatetime) AS updatetime from mynote GROUP BY " + outOfupdatetime + " ORDER BY MIN(tid);";
            // For example, rows with tid 3 and 8 that differ only in updatetime give one result
            // row with the larger updatetime, and because tid is not selected the copy gets a new
            // tid.
            Cursor dedupCursor = dbc.rawQuery(sql, null);
            // 临时表与重建在同一事务中：失败或返回false时回滚，旧表保留且不留下tempmynote
            dbc.beginTransaction();
            // The schema matches the mynote rebuild below, and if tempmynote already exists this
            // statement throws and the task returns false.
            dbc.execSQL("CREATE TABLE tempmynote( tid INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle VARCHAR(10), content TEXT, preview TEXT, mode INTEGER DEFAULT 0, updatetime TEXT, alarmtime TEXT, starstate TEXT, backgroundcolor TEXT, backgroundhead TEXT, backgroundmusic TEXT, markdownvisible TEXT, weather TEXT, weathervisible TEXT, cloudurl TEXT, html TEXT, createtime TEXT, titlefont TEXT, subtitlefont TEXT, contentfont TEXT, contentfontsize TEXT, location TEXT, category TEXT, textcount TEXT, moodindex TEXT, temperature TEXT, edittimes TEXT, imagecount TEXT, privatefiles TEXT, lastcursorposition TEXT, importantindex TEXT, alarmrepeat TEXT, alarmmusic TEXT, alarmvibrate TEXT, alarmnotitext TEXT, authorname TEXT, shuiyin TEXT, previewimage TEXT, alarm_active INTEGER DEFAULT 0, alarm_time TEXT, alarm_days BLOB, alarm_tone TEXT, alarm_vibrate INTEGER DEFAULT 1, alarm_name TEXT, realid INTEGER)");

            // The column names come from the grouped cursor, so tid is absent and AUTOINCREMENT
            // assigns ids in insert order, which follows MIN(tid). Groups first seen at tids 3, 7
            // and 9 get ascending new ids in that order.
            String cols[] = dedupCursor.getColumnNames();
            if (dedupCursor != null && dedupCursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    for (int j = 0; j < cols.length; j++) {
                        // Every value is read and stored as a string, which leaves conversion to
                        // the column types of tempmynote.
                        values.put(cols[j], dedupCursor.getString(dedupCursor.getColumnIndex(cols[j])));
                    }
                    dbc.insert("tempmynote", null, values);
                } while (dedupCursor.moveToNext());

                dbc.execSQL("DROP TABLE mynote");
                dbc.execSQL("CREATE TABLE mynote( tid INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle VARCHAR(10), content TEXT, preview TEXT, mode INTEGER DEFAULT 0, updatetime TEXT, alarmtime TEXT, starstate TEXT, backgroundcolor TEXT, backgroundhead TEXT, backgroundmusic TEXT, markdownvisible TEXT, weather TEXT, weathervisible TEXT, cloudurl TEXT, html TEXT, createtime TEXT, titlefont TEXT, subtitlefont TEXT, contentfont TEXT, contentfontsize TEXT, location TEXT, category TEXT, textcount TEXT, moodindex TEXT, temperature TEXT, edittimes TEXT, imagecount TEXT, privatefiles TEXT, lastcursorposition TEXT, importantindex TEXT, alarmrepeat TEXT, alarmmusic TEXT, alarmvibrate TEXT, alarmnotitext TEXT, authorname TEXT, shuiyin TEXT, previewimage TEXT, alarm_active INTEGER DEFAULT 0, alarm_time TEXT, alarm_days BLOB, alarm_tone TEXT, alarm_vibrate INTEGER DEFAULT 1, alarm_name TEXT, realid INTEGER)");

                // This time the columns include tid, so mynote keeps the ids assigned in
                // tempmynote, and the descending order does not change them.
                dedupCursor = dbc.query("tempmynote", null, null, null, null, null, "tid desc");
                String cols1[] = dedupCursor.getColumnNames();
                if (dedupCursor != null && dedupCursor.moveToFirst()) {
                    do {
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < cols1.length; i++) {
                            Log.e("getString",i+"----"+dedupCursor.getString(dedupCursor.getColumnIndex(cols1[i])));
                            values.put(cols1[i], dedupCursor.getString(dedupCursor.getColumnIndex(cols1[i])));
                        }
                        dbc.insert("mynote", null, values);
                    } while (dedupCursor.moveToNext());
                    dbc.execSQL("DROP TABLE tempmynote");
                     /*关闭各数据库资源*/
                    uniqueCursor.close();
                    dedupCursor.close();
                    // This is reached only after both copies and the temp drop, and endTransaction
                    // in finally then commits.
                    dbc.setTransactionSuccessful();
                    return true;
                } else {
                    return false;
                }
            } else {
                // An empty mynote produces no groups, so nothing is dropped and false is returned.
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } finally {
            // The inTransaction check covers a failure in getWritableDatabase or the queries
            // before beginTransaction ran.
            if (dbc != null && dbc.inTransaction()) {
                dbc.endTransaction();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if (listener != null) {
            listener.onCall(success);
        }
    }

    public DeleteRepeatDatabaseTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

}
