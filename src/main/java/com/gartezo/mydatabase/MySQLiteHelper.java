/*
 * Applies the same mynote schema and upgrade steps as DBHelper to a database whose file name and
 * directory are passed to SQLiteSDCardHelper. Callers use the three-argument constructor to open a
 * file such as diarydownload.db on external storage, always at version 2. The static init,
 * getDatabase and getCursor keep their own instance and database fields, but these hold a
 * DBHelper, so they work on diary.db rather than on a file opened through this class. The same
 * order applies as in DBHelper: init must run before either getter.
 */
package com.gartezo.mydatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

public class MySQLiteHelper extends SQLiteSDCardHelper {

    /**
     * Name used by the two-argument constructor.
     */
    private static final String DATABASE_NAME = "diary.db";
    /**
     * Version passed by the three-argument constructor. A file at version 1 is upgraded by
     * onUpgrade below.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_PATH = Environment.getExternalStorageDirectory()+"/notes/数据库备份/";
    /**
     * These static fields are separate from DBHelper's own. init here fills this class's copy, not
     * DBHelper.instance.
     */
    static DBHelper instance = null;
    static SQLiteDatabase database = null;

    public MySQLiteHelper(Context context, String dbname,
                          String path) {
        // dbname and path come from the caller. The preview screen passes diarydownload.db and the
        // external storage root ending in /.
        super(context, dbname, path, null, DATABASE_VERSION, null);
    }
    public static void init(Context ctx)
    {
        // Creates a DBHelper, so the handles cached below belong to diary.db.
        if (instance == null) {
            instance = new DBHelper(ctx);
        }
    }
    public static SQLiteDatabase getDatabase()
    {
        if (database == null) {
            // Opened once and shared by every caller. Closing it would leave later getDatabase
            // calls returning a closed handle.
            database = instance.getWritableDatabase();
        }
        return database;
    }
    public static Cursor getCursor()
    {
        // Same query as DBHelper.getCursor: tid aliased as _id, active alarms only, ordered by
        // tid. It runs on the DBHelper instance, and the caller must close the cursor.
        String query = "SELECT tid as _id, tid, alarm_active, alarm_time, alarm_days, alarm_tone, alarm_vibrate, alarm_name from mynote  where alarm_active = 1 ORDER BY tid ASC ";
        SQLiteDatabase db = instance.getReadableDatabase();
        return db.rawQuery(query, null);
    }
    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        // Forwards to SQLiteSDCardHelper's four-argument constructor. Name and directory handling
        // follow that class.
        super(context, name, factory, version);
    }

    public MySQLiteHelper(Context context,  int version) {
        // Uses the diary.db name with a caller-chosen version.
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Must stay column-for-column identical to DBHelper.onCreate, so that a file from either
        // helper holds the same mynote layout.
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
        // Runs once, when the file at the given location has no schema yet.
        db.execSQL(sql);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 files are changed. Each ALTER adds a column that the version 1 table
        // lacks. Existing rows get NULL, or the DEFAULT where one is declared.
        if(oldVersion == 1){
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

            // With this DEFAULT, rows that existed before the upgrade are marked as inactive
            // alarms.
            db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_active INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_time text");
            db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_days BLOB");
            db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_tone text");
            // Old rows get vibration on (1), the same default onCreate gives to new rows.
            db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_vibrate INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE mynote ADD COLUMN alarm_name text");
            db.execSQL("ALTER TABLE mynote ADD COLUMN realid INTEGER");
        }
    }

}
