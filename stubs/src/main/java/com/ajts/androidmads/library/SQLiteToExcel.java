// Stand-in for the unserved SQLiteToExcel library (com.ajts.androidmads.library): writes every table
// of an SQLite file into one .xls workbook, one sheet per table, a header row of column names, then
// one row per record. The workbook itself is written by Apache POI (HSSF).
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SQLiteToExcel {

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }

    private final String dbPath;
    private final String exportPath;

    /** dbPath: the SQLite file; exportPath: the folder the workbook goes to. */
    public SQLiteToExcel(Context context, String dbPath, String exportPath) {
        // The context is ignored and dbPath is opened read-only as a file path, whereas the
        // SQLiteToExcel library takes a database name that it resolves through the context.
        this.dbPath = dbPath;
        this.exportPath = exportPath;
    }

    public void exportAllTables(final String fileName, final ExportListener listener) {
        new AsyncTask<Void, Void, Exception>() {
            private String filePath;

            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    filePath = writeWorkbook(fileName);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e == null) {
                    listener.onCompleted(filePath);
                } else {
                    listener.onError(e);
                }
            }
        }.execute();
    }

    private String writeWorkbook(String fileName) throws Exception {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        HSSFWorkbook workbook = new HSSFWorkbook();
        try {
            List<String> tables = new ArrayList<>();
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            cursor.close();
            for (String table : tables) {
                Sheet sheet = workbook.createSheet(table);
                Cursor rows = database.rawQuery("SELECT * FROM \"" + table + "\"", null);
                String[] columns = rows.getColumnNames();
                Row header = sheet.createRow(0);
                for (int i = 0; i < columns.length; i++) {
                    header.createCell(i).setCellValue(columns[i]);
                }
                int r = 1;
                while (rows.moveToNext()) {
                    Row row = sheet.createRow(r++);
                    for (int i = 0; i < columns.length; i++) {
                        if (!rows.isNull(i)) {
                            row.createCell(i).setCellValue(rows.getString(i));
                        }
                    }
                }
                rows.close();
            }
            File file = new File(exportPath, fileName);
            OutputStream out = new FileOutputStream(file);
            try {
                workbook.write(out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } finally {
            workbook.close();
            database.close();
        }
    }
}
