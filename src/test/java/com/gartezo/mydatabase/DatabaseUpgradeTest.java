/*
 * Tests that a version-1 "mynote" database is upgraded in place when a helper opens it.
 * writeVersion1 builds the old table with one row and stamps version 1. Each test then hands that
 * file to DBHelper (the app's "diary.db") or to MySQLiteHelper (a file in the cache "backup"
 * folder). assertUpgraded checks that the row survived, that the new columns exist and that the
 * version is 2.
 */
package com.gartezo.mydatabase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private static void writeVersion1(File file) {
        // openOrCreateDatabase does not create missing folders, and neither the databases folder
        // nor cache/backup is sure to exist in a fresh Robolectric app.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE mynote( tid INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle VARCHAR(10),"
                + " content TEXT, preview TEXT, mode INTEGER DEFAULT 0, updatetime TEXT, alarmtime TEXT)");
        db.execSQL("INSERT INTO mynote(content, mode) VALUES ('old note', 0)");
        // With version 1 stored, SQLiteOpenHelper calls onUpgrade on open instead of onCreate,
        // which it would call for version 0.
        db.setVersion(1);
        db.close();
    }

    private static void assertUpgraded(SQLiteDatabase db) {
        // Naming realid here makes rawQuery throw if the upgrade did not add the column, even
        // though its value is never read.
        Cursor cursor = db.rawQuery("SELECT content, realid, alarm_vibrate FROM mynote", null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals("old note", cursor.getString(0));
        // Column 2 is alarm_vibrate, so the upgrade must give the existing row the value 1.
        assertEquals(1, cursor.getInt(2));
        cursor.close();
        assertEquals(2, db.getVersion());
    }

    @Test
    public void appDatabaseUpgradeKeepsRowsAndAddsRealid() {
        Context context = RuntimeEnvironment.getApplication();
        writeVersion1(context.getDatabasePath("diary.db"));
        assertUpgraded(new DBHelper(context).getWritableDatabase());
    }

    @Test
    public void fileDatabaseUpgradeKeepsRowsAndAddsRealid() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "backup/");
        writeVersion1(new File(dir, "diarydownload.db"));
        // File drops the trailing slash of "backup/", so dir.getPath() needs a "/" appended to
        // form the folder path this helper is given.
        assertUpgraded(new MySQLiteHelper(context, "diarydownload.db", dir.getPath() + "/").getWritableDatabase());
    }
}
