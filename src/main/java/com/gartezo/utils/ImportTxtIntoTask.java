/*
 * Imports a GBK text file as one new note into the caller's database on a background thread.
 * doInBackground reads the whole file line by line into the note content. It derives a preview,
 * stamps both times with getCurrentTime and inserts a single mynote row. The result goes to the
 * registered listener and to a success or failure toast. The database passed in is not closed
 * here.
 */
package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class ImportTxtIntoTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = "ImportTxtIntoTask";


    private Context context;
    private IListener<Boolean> listener;
    private String strPath;
    private SQLiteDatabase database;

    public ImportTxtIntoTask(Context context, String strPath, SQLiteDatabase database) {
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
        // A missing file returns false without touching the database.
        if (file.exists()) {
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(new FileInputStream(file), "gbk");
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            String line;
            try {
                // readLine drops each line terminator and one "\n" is appended after every line,
                // so "a\r\nb" becomes "a\nb\n"; an empty file gives empty content.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

                inputStreamReader.close();
                reader.close();

                String content = sb.toString();
                String preview = null;
                // preview is set only when content is longer than 100 characters, and then holds
                // the first 99 (indexes 0 to 98); content of 100 characters or fewer leaves
                // preview null.
                if (content.length() > 100) {
                    preview = content.substring(0, 99);
                }

                ContentValues values = new ContentValues();
                values.put("content", content);
                // Only these six columns are written; title, subtitle and all other columns are
                // left out of the insert.
                values.put("mode", 0);
                values.put("preview", preview);
                values.put("updatetime", getCurrentTime());
                values.put("createtime", getCurrentTime());
                values.put("backgroundmusic", "[]");
                // The row id returned by insert is not checked, so the task returns true once the
                // file has been read.
                this.database.insert("mynote", null, values);


            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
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

    public ImportTxtIntoTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

    //获得系统当前日期时间并做转换
    public String getCurrentTime() {
        // Hour (24-hour) and minute are zero-padded to two digits, e.g. 7 and 3 give "07:03". Two
        // spaces follow, then year, month and day, each with its suffix character and no padding;
        // the month is Calendar's zero-based value plus one.
        String temMINUTE;
        String temHOUR;
        Calendar calendar = Calendar.getInstance();
        String temSECOND = "" + calendar.get(Calendar.SECOND);
        if (calendar.get(Calendar.SECOND) > 9) {
            temSECOND = "" + calendar.get(Calendar.SECOND);
        } else {
            temSECOND = "0" + calendar.get(Calendar.SECOND);
        }

        if (calendar.get(Calendar.MINUTE) > 9) {
            temMINUTE = "" + calendar.get(Calendar.MINUTE);
        } else {
            temMINUTE = "0" + calendar.get(Calendar.MINUTE);
        }

        if (calendar.get(Calendar.HOUR_OF_DAY) > 9) {
            temHOUR = "" + calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            temHOUR = "0" + calendar.get(Calendar.HOUR_OF_DAY);
        }

        return temHOUR + ":" + temMINUTE + "  " + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

}
