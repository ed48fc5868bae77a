/*
 * Plays the role of an SQLiteOpenHelper for a database file at any path, without extending it. The
 * file path is fixed at construction; getWritableDatabase opens the file once, caches the
 * connection, and on the first open compares the stored version with the wanted one, running
 * onCreate or onUpgrade inside a transaction. close releases the cached connection, so the next
 * call reopens and checks again.
 */
package com.gartezo.mydatabase;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * An SQLiteOpenHelper for a database file in any directory (for instance on external storage):
 * opens or creates dirPath + name, and runs onCreate or onUpgrade by the file's version.
 */
public abstract class SQLiteSDCardHelper {

    private final String path;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private final DatabaseErrorHandler errorHandler;
    private SQLiteDatabase database;

    public SQLiteSDCardHelper(Context context, String name, String dirPath,
                              SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // Plain concatenation, so dirPath must end with a separator; the second constructor adds
        // "/" itself.
        this.path = dirPath + name;
        this.factory = factory;
        this.version = version;
        this.errorHandler = errorHandler;
    }

    public SQLiteSDCardHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // By default the file goes in the app's own databases folder, the folder that
        // context.getDatabasePath uses.
        this(context, name, context.getDatabasePath(name).getParent() + "/", factory, version, null);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        // Returns the cached connection; synchronized, so concurrent callers cannot open the file
        // twice.
        if (database != null && database.isOpen()) {
            return database;
        }
        // Creating the parent folders first lets openOrCreateDatabase create the file inside a
        // folder that does not exist yet.
        new File(path).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory, errorHandler);
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                // Version 0 is what SQLite stores for a new file, so that case runs onCreate. Any
                // other mismatch, higher or lower, runs onUpgrade; for example, stored 2 and
                // wanted 3 gives onUpgrade(db, 2, 3).
                if (current == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, current, version);
                }
                // The version is set inside the transaction, so if onCreate or onUpgrade throws,
                // everything rolls back and the old version stays for the next attempt.
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        // Reading and writing share the one cached connection.
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
