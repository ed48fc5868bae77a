/*
 * Exports every note in the mynote table to one plain-text file on a background thread, then
 * reports the outcome to an optional listener and as a toast. doInBackground recreates the file at
 * strPath and reads title, subtitle, content and createtime for each row, highest tid first. It
 * joins them into one string and hands that to writeToTxt, which writes it in GBK. The listener is
 * read only in onPostExecute, so it must be registered before the task finishes; registerListener
 * returns this so it can be chained before execute.
 */
package com.gartezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.gartezo.mydatabase.DBHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class ExportDbtoStringTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = "ExportDbToSingleTxtTask";

    private Context context;
    private String strPath;
    /**
     * Optional; receives on the main thread the same Boolean that chooses the toast.
     */
    private IListener<Boolean> listener;

    public ExportDbtoStringTask(Context c, String strPath) {
        this.context = c;
        this.strPath = strPath;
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
            Toast.makeText(context, "备份成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "备份失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any existing file is deleted and recreated empty before the query runs, so an export
        // that returns false afterwards leaves an empty file in place of the old one.
        File file = new File(strPath);
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        SQLiteDatabase database = new DBHelper(context).getReadableDatabase();
        String query = "SELECT tid as _id, tid, content, subtitle, title, createtime, mode from mynote ORDER BY tid DESC ";
        Cursor cursor = database.rawQuery(query, null);
        String fullnote = "";
        // An empty table takes the else branch and returns false without writing anything.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String title = cursor.getString(cursor.getColumnIndex("title"));

                // Example: subtitle "S", createtime "T", content "C" and title "X" give the block
                // "标题:S\n时间:T\nC\n----X----\n\n\n\n"; blocks are appended in cursor order.
                fullnote = fullnote + "标题:" + subtitle + "\n" + "时间:" + createtime
                        + "\n" + content + "\n----" + title + "----\n\n\n\n";
            } while (cursor.moveToNext());
        } else {
            cursor.close();
            database.close();
            return false;
        }
        cursor.close();
        database.close();
        return writeToTxt(strPath, fullnote) ? true : false;
    }

    public ExportDbtoStringTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @param fileName 文件名
     * @param message  要写入的内容
     * @return 是否写入成功
     */
    public static boolean writeToTxt(String fileName, String message) {
        // The FileOutputStream does not append, so existing content is replaced. Any exception is
        // swallowed and leaves isOk false; this includes out staying null when fileName is null or
        // the stream cannot be opened.
        BufferedWriter out = null;
        boolean isOk = false;
        if (fileName != null) {
            try {
                OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(fileName), Charset.forName("gbk"));
                out = new BufferedWriter(write);
            } catch (Exception e) {
            }
        }
        try {
            out.write(message);
            out.flush();
            out.close();
            isOk = true;
        } catch (Exception e) {
        }
        return isOk;
    }
}
