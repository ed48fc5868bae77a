/*
 * Builds a dated folder, reads the notes listed by tid in order, joins them as plain text, and
 * writes one file through ExportDbToMultiTxtTask.writeToTxt. onPostExecute first passes the result
 * to the optional listener, then shows a success or failure toast.
 */
package com.gartezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.gartezo.mydatabase.DBHelper;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 选中的笔记备份到一个txt文件: /notes/文本备份/日期/时间多条笔记.txt, in the order of the list, in the
 * text format of {@link ExportDbtoStringTask}.
 */
public class ExportDbToSingleTxtTask extends AsyncTask<Void, Void, Boolean> {

    private IListener<Boolean> listener;

    private Context context;
    List<Integer> mCheckIntList;

    public ExportDbToSingleTxtTask(Context c, List<Integer> checkIntList) {
        context = c;
        mCheckIntList = checkIntList;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The folder uses the date; the file name also uses "hh", the 12-hour clock field, so
        // 21:15 is written as 09-15.
        String date = (String) DateFormat.format("yyyy-MM-dd", new Date());
        String timeStamp = (String) DateFormat.format("yyyy-MM-dd_hh-mm", new Date());

        File backupDay = new File(Environment.getExternalStorageDirectory() + "/notes/" + "文本备份" + "/" + date + "/");
        // mkdirs also creates the missing /notes/ and 文本备份 folders above the date folder.
        if (!backupDay.exists()) {
            backupDay.mkdirs();
        }

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String fullNote = "";
        for (int i = 0; i < mCheckIntList.size(); i++) {
            Cursor c = db.rawQuery("SELECT content, subtitle, title, createtime from mynote where tid = ?",
                    new String[]{mCheckIntList.get(i) + ""});
            // Missing ids are skipped. Each note gives 标题: with its subtitle, 时间: with its time,
            // the content, then "----title----" and three blank lines.
            if (c.moveToFirst()) {
                fullNote = fullNote + "标题:" + c.getString(c.getColumnIndex("subtitle")) + "\n"
                        + "时间:" + c.getString(c.getColumnIndex("createtime")) + "\n"
                        + c.getString(c.getColumnIndex("content")) + "\n"
                        + "----" + c.getString(c.getColumnIndex("title")) + "----" + "\n\n\n\n";
            }
            c.close();
        }
        db.close();

        String outFileName = backupDay + "/" + timeStamp + "多条笔记.txt";
        // The task's result is whatever writeToTxt returns for this path and text.
        return ExportDbToMultiTxtTask.writeToTxt(outFileName, fullNote);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (null != listener) {
            listener.onCall(result);
        }
        // The toast follows the listener call, so it is shown whether or not a listener is
        // registered.
        if (result) {
            Toast.makeText(context, "备份成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "备份失败", Toast.LENGTH_SHORT).show();
        }
    }

    public ExportDbToSingleTxtTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }
}
