/*
 * Owns the local diary.db and the schema of its single mynote table, which holds note text,
 * display settings, metadata and alarm fields. init creates one process-wide instance. After that,
 * getDatabase caches and shares a single writable handle, and getCursor lists notes with an active
 * alarm. init must run before either static getter, because both dereference instance. Version 2
 * is the default; opening a version 1 file runs onUpgrade, which adds the columns that version
 * lacks.
 */
package com.gartezo.mydatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

    /**
     * File name used by the two shorter constructors. The four-argument constructor accepts any
     * name instead.
     */
    private static final String DATABASE_NAME = "diary.db";
    /**
     * Static state shared by the whole process: init sets instance and getDatabase fills database.
     * It is not tied to the lifetime of any single screen.
     */
    static DBHelper instance = null;
    static SQLiteDatabase database = null;

    public static void init(Context ctx)
    {
        // Later calls are ignored, so the Context from the first call is the one kept.
        if (instance == null) {
            instance = new DBHelper(ctx);
        }
    }

    public static SQLiteDatabase getDatabase()
    {
        // The writable handle is opened once and reused by every caller. Closing it would leave
        // the cached handle closed for all later getDatabase calls.
        if (database == null) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    public static Cursor getCursor()
    {
        // tid is aliased to _id because CursorAdapter needs an _id column. Only rows with
        // alarm_active = 1 are returned, lowest tid first.
        String query = "SELECT tid as _id, tid, alarm_active, alarm_time, alarm_days, alarm_tone, alarm_vibrate, alarm_name from mynote  where alarm_active = 1 ORDER BY tid ASC ";
        // Each call runs a new query through getReadableDatabase. The caller owns the returned
        // cursor and must close it.
        SQLiteDatabase db = instance.getReadableDatabase();
        return db.rawQuery(query, null);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        // Passes the caller's name, factory and version straight through, without the diary.db
        // default.
        super(context, name, factory, version);
    }

    public DBHelper(Context context,  int version) {
        super(context, DATABASE_NAME, null, version);
    }

    public DBHelper(Context context) {
        // Fixed at version 2: a fresh install runs onCreate, and a version 1 file runs
        // onUpgrade(1, 2).
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version 2 schema in one statement. alarm_active defaults to 0 and
        // alarm_vibrate to 1, so new notes start outside the alarm list that getCursor returns.
        String sql = "Create Table mynote( tid INTEGER PRIMARY KEY AUTOINCREMENT, "
                   + "title TEXT, subtitle VARCHAR(10), content TEXT, "
                   + "preview TEXT, mode INTEGER DEFAULT 0, "
                   + "updatetime TEXT, alarmtime TEXT, " // 更新时间，闹铃时间
                   + "starstate TEXT, " 	//编辑状态
                   + "backgroundcolor TEXT, backgroundhead TEXT, backgroundmusic TEXT, markdownvisible TEXT, " //背景颜色，背景头，背景音乐，是否markdown语法
                   + "weather TEXT, weathervisible TEXT, " //天气，天气显示
                   + "cloudurl TEXT, "  	// 绑定云端地址
                   + "html TEXT, " 	 		// HTML对应地址
                   + "createtime TEXT, " 	 	//创建时间
                   + "titlefont TEXT, " //标题字体，副标题字体
                   + "subtitlefont TEXT, "
                   + "contentfont TEXT, "		//内容字体
                   + "contentfontsize TEXT, "
                   + "location TEXT, "		//        附属信息--定位信息
                   + "category TEXT, " 		//分类
                   + "textcount TEXT, "		    //字数
                   + "moodindex TEXT, "			// 心情指数
                   + "temperature TEXT, "		//温度
                   + "edittimes TEXT, "     		// 编辑次数
                   + "imagecount TEXT, "    		//图片编辑次数
                   + "privatefiles TEXT, "       //私密文件夹地址
                   + "lastcursorposition TEXT, " 	// 上次光标所在位置
                   + "importantindex TEXT, "    	//重要级别
                   + "alarmrepeat TEXT, "     	//提醒类型
                   + "alarmmusic TEXT, "   		//闹铃音乐
                   + "alarmvibrate TEXT, "       //闹铃震动
                   + "alarmnotitext TEXT, " 		//闹铃备注
                   + "authorname TEXT, "
                   + "shuiyin TEXT, "
                   + "previewimage TEXT, "
                   + "alarm_active INTEGER DEFAULT 0, "
                   + "alarm_time TEXT, "
                   + "alarm_days BLOB, "
                   + "alarm_tone TEXT, "
                   + "alarm_vibrate INTEGER DEFAULT 1, "
                   + "alarm_name TEXT, "
                   + "realid INTEGER"
                   +")";
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
        // partly built table.
        db.execSQL(sql);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is handled; any other oldVersion leaves the table
        // unchanged. The whole block runs in the helper's upgrade transaction, so if one ALTER
        // fails, none of them are applied.
        if(oldVersion == 1){
                // Each ALTER adds one column. Existing rows get NULL in a new column unless it has
                // a DEFAULT.
                db.execSQL("ALTER TABLE mynote ADD COLUMN starstate text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN backgroundcolor text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN backgroundhead text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN backgroundmusic text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN markdownvisible text");

                db.execSQL("ALTER TABLE mynote ADD COLUMN weather text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN weathervisible text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN cloudurl text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN html text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN createtime text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN titlefont text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN subtitlefont text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN contentfont text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN contentfontsize text");

                db.execSQL("ALTER TABLE mynote ADD COLUMN location text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN category text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN textcount text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN moodindex text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN temperature text");

                db.execSQL("ALTER TABLE mynote ADD COLUMN edittimes text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN imagecount text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN privatefiles text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN lastcursorposition text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN importantindex text");


                db.execSQL("ALTER TABLE mynote ADD COLUMN alarmrepeat text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarmmusic text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarmvibrate text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarmnotitext text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN authorname text");

                db.execSQL("ALTER TABLE mynote ADD COLUMN shuiyin text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN previewimage text");

                // Through this DEFAULT, every note that existed before the upgrade gets
                // alarm_active 0, so none appear in getCursor until it is set to 1.
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_active INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_time text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_days BLOB");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_tone text");
                // Old rows get alarm_vibrate 1, matching the default for rows created fresh by
                // onCreate.
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_vibrate INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_name text");
                db.execSQL("ALTER TABLE mynote ADD COLUMN realid INTEGER");
        }
    }

}
