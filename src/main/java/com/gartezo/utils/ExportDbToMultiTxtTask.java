/*
 * Writes selected notes from the database to separate GBK text files, one per row, under a folder
 * named for today's date. doInBackground makes the folder chain, then runs one query for each id
 * in the list. Each row becomes a file, and the first failure closes the cursor and database and
 * ends the task with false. onPostExecute hands the result to the listener and shows a success or
 * failure toast.
 */
package com.gartezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.gartezo.mydatabase.DBHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

/**
 * 数据库备份到多个txt文件
 *
 */
public class ExportDbToMultiTxtTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ExportDbToMultiTxtTask";

    private IListener<Boolean> listener;

    private Context context;
    /**
     * Holds the tid values to export, in order; an empty list exports nothing and still reports
     * true.
     */
    List<Integer> mCheckIntList;

    public ExportDbToMultiTxtTask(Context c, List<Integer> checkIntList) {
        context = c;
        mCheckIntList = checkIntList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The day string names the folder; the minute stamp starts each file name. The hour field
        // uses the 12-hour pattern.
        String date = (String) DateFormat.format("yyyy-MM-dd", new Date());
        String timeStamp = (String) DateFormat.format("yyyy-MM-dd_hh-mm", new Date());

        File notes = new File(Environment.getExternalStorageDirectory() + "/notes/");
        File backup = new File(Environment.getExternalStorageDirectory() + "/notes/" + "文本备份" + "/");
        File backupDay = new File(Environment.getExternalStorageDirectory() + "/notes/" + "文本备份" + "/" + date + "/");
        // The three levels are created in order, because mkdir does not create missing parents.
        if (!notes.exists()) {
            notes.mkdir();
        }
        if (!backup.exists()) {
            backup.mkdir();
        }
        if (!backupDay.exists()) {
            backupDay.mkdir();
        }

        // 以读的方式打开数据库
        Boolean result = false;
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        for (int i = 0; i < mCheckIntList.size(); i++) {
            // Each id gets its own query on the mynote table, matched against the tid column.
            String tiaojianQuery = "SELECT tid as _id, tid, content, subtitle, title, createtime, mode from mynote where "
                    + "tid" + "='" + mCheckIntList.get(i) + "';" + "ORDER BY tid DESC ";
            Cursor c = db.rawQuery(tiaojianQuery, null);
            // 判断游标是否为空
            if (c == null || !c.moveToFirst()) {
                c.close();
                result = false;
                return result;
            }
            // 遍历游标
            do {
                // 获得需要备份的一条note中的数据
                String tid = c.getString(c.getColumnIndex("tid"));
                // The "标题" heading line takes the subtitle column, while the title column is used
                // for the closing line.
                String title = c.getString(c.getColumnIndex("subtitle"));
                String createtime = c.getString(c.getColumnIndex("createtime"));
                String content = c.getString(c.getColumnIndex("content"));
                String endstring = c.getString(c.getColumnIndex("title"));

                // 取出标题和内容用来命名备份文本，过滤特殊字符
                String combineTitle_Content = title + content;
                // Every character outside the class is removed, which keeps ASCII letters, digits,
                // the common CJK range and parentheses.
                combineTitle_Content = combineTitle_Content.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5)]", "");
                String previewname = null;
                // Only text longer than 9 characters gives a preview: "abcdefghij" becomes
                // "abcdefgh". Shorter text leaves previewname null, and the concatenation puts
                // "null" into the file name.
                if (combineTitle_Content.length() > 9) {
                    previewname = combineTitle_Content.substring(0, 8);
                }

                String fullNote = "标题:" + title + "\n" +
                        "时间:" + createtime + "\n" +
                        content + "\n" +
                        "----" + endstring + "----" + "\n\n\n\n";

                // The name is stamp + tid + preview + ".txt", for example tid 12 with preview
                // "abcdefgh" gives "<stamp>12abcdefgh.txt".
                String outFileName = Environment.getExternalStorageDirectory() + "/notes/" + "文本备份"
                        + "/" + date + "/" + timeStamp + tid + previewname + ".txt";
                File txtFile = new File(outFileName);

                // 如果文件存在，则删除后重新创建
                if (txtFile.exists()) {
                    txtFile.delete();
                }
                try {
                    txtFile.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // The cursor and database are closed before the early return, because the
                    // closes after the loop are skipped.
                    c.close();
                    db.close();
                    return false;
                }
                if (!ExportDbToMultiTxtTask.writeToTxt(outFileName, fullNote)) {
                    c.close();
                    db.close();
                    return false;
                }

            } while (c.moveToNext());// 遍历游标
            c.close();
        }
        db.close();
        result = true;
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // onPostExecute runs on the UI thread, which is why the toast can be shown here.
        if (null != listener) {
            listener.onCall(result);
        }
        if (result) {
            Toast.makeText(context, "备份成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "备份失败", Toast.LENGTH_SHORT).show();
        }
    }

    public ExportDbToMultiTxtTask registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * write content to txt file
     */
    public static boolean writeToTxt(String strFilePath, String strContent) {
        BufferedWriter output = null;
        boolean flag = false;
        // If the path is null or the stream cannot be opened, output stays null.
        if (strFilePath != null) {
            try {
                // FileOutputStream truncates the file, and the text is encoded as GBK.
                OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(strFilePath),
                        Charset.forName("gbk"));
                output = new BufferedWriter(write);
            } catch (Exception e) {

            }
        }
        // A null writer throws here, and that exception is caught, so the method returns false
        // instead of throwing.
        try {
            output.write(strContent);
            output.flush();
            output.close();
            flag = true;
        } catch (Exception e) {

        }
        return flag;
    }
}
