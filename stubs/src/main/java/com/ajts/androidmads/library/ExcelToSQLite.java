// Stand-in for the unserved ExcelToSQLite library (com.ajts.androidmads.library): reads an .xls
// workbook with Apache POI (HSSF) into an SQLite file, one table per sheet, named after the sheet,
// with a TEXT column for each cell of the header row and one record for each further row.
package com.ajts.androidmads.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.FileInputStream;
import java.io.InputStream;

public class ExcelToSQLite {

    public interface ImportListener {
        void onStart();

        void onCompleted(String dbName);

        void onError(Exception e);
    }

    private final String dbPath;
    private final boolean dropTable;

    /** dbPath: the SQLite file to fill; dropTable: replace a table of a sheet's name that exists. */
    public ExcelToSQLite(Context context, String dbPath, boolean dropTable) {
        // The context is ignored and dbPath is opened directly as a file path, whereas the
        // ExcelToSQLite library takes a database name that it resolves through the context;
        // onCompleted gets this path back.
        this.dbPath = dbPath;
        this.dropTable = dropTable;
    }

    public void importFromFile(final String filePath, final ImportListener listener) {
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    readWorkbook(filePath);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e == null) {
                    listener.onCompleted(dbPath);
                } else {
                    listener.onError(e);
                }
            }
        }.execute();
    }

    private void readWorkbook(String filePath) throws Exception {
        InputStream in = new FileInputStream(filePath);
        HSSFWorkbook workbook;
        try {
            workbook = new HSSFWorkbook(in);
        } finally {
            in.close();
        }
        DataFormatter formatter = new DataFormatter();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        try {
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                Row header = sheet.getRow(0);
                if (header == null) {
                    continue;
                }
                String table = "\"" + sheet.getSheetName() + "\"";
                String[] columns = new String[header.getLastCellNum()];
                StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = formatter.formatCellValue(header.getCell(i));
                    create.append(i == 0 ? "" : ", ").append('"').append(columns[i]).append("\" TEXT");
                }
                if (dropTable) {
                    database.execSQL("DROP TABLE IF EXISTS " + table);
                }
                database.execSQL(create.append(")").toString());
                for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                    Row row = sheet.getRow(r);
                    if (row == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < columns.length; i++) {
                        Cell cell = row.getCell(i);
                        if (cell != null) {
                            values.put(columns[i], formatter.formatCellValue(cell));
                        }
                    }
                    if (values.size() > 0) {
                        database.insertOrThrow(table, null, values);
                    }
                }
            }
        } finally {
            database.close();
            workbook.close();
        }
    }
}
