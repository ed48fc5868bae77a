/*
 * For each tid in the list, in order, doInBackground reads the note, appends it as a Markdown
 * section, converts the whole text with Marked, wraps it in a UTF-8 HTML page and writes it to
 * htmlPath. onPostExecute hands the Boolean result to the listener, if one was registered before
 * the task finished.
 */
package com.gartezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.gartezo.mydatabase.DBHelper;

import io.github.gitbucket.markedj.Marked;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * 选中的笔记导出为一个html文件 (htmlPath), for the caller to print as PDF: each note's heading,
 * time, Markdown content and end line, in the order of the list, turned into HTML by markedj.
 */
public class ExportDbToPDFTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ExportDbToPDFTask";

    /**
     * Optional; read only in onPostExecute, on the main thread.
     */
    private IListener<Boolean> listener;

    private Context context;
    private String htmlPath;
    List<Integer> mCheckIntList;

    public ExportDbToPDFTask(Context c, String htmlPath, List<Integer> checkIntList) {
        context = c;
        this.htmlPath = htmlPath;
        mCheckIntList = checkIntList;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String markdown = "";
        // An id with no matching row is skipped, because moveToFirst returns false.
        for (int i = 0; i < mCheckIntList.size(); i++) {
            Cursor c = db.rawQuery("SELECT content, subtitle, title, createtime from mynote where tid = ?",
                    new String[]{mCheckIntList.get(i) + ""});
            if (c.moveToFirst()) {
                // The subtitle becomes the heading and the title goes in the end line: subtitle
                // "Trip" and title "Mood" give "## Trip", the time, the content, "----Mood----",
                // then an <hr>.
                markdown = markdown + "## " + c.getString(c.getColumnIndex("subtitle")) + "\n\n"
                        + c.getString(c.getColumnIndex("createtime")) + "\n\n"
                        + c.getString(c.getColumnIndex("content")) + "\n\n"
                        + "----" + c.getString(c.getColumnIndex("title")) + "----" + "\n\n<hr>\n\n";
            }
            c.close();
        }
        // The database is closed once every note has been read, before the HTML work begins.
        db.close();

        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + Marked.marked(markdown) + "</body></html>";
        try {
            // The writer uses UTF-8 to match the page's meta charset; any exception is logged and
            // returns false.
            Writer out = new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8");
            out.write(html);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (null != listener) {
            listener.onCall(result);
        }
    }

    public ExportDbToPDFTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }
}
