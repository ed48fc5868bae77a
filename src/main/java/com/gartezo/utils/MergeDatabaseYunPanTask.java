package com.gartezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.gartezo.mydatabase.MySQLiteHelper;

/**
 * Merges the notes in diarydownload.db into diary.db on external storage, then rebuilds mynote so
 * that rows identical in every listed column are kept only once.
 */
public class MergeDatabaseYunPanTask extends AsyncTask<Void, Void, Boolean>
{
	private static final String TAG = "MergeDatabaseYunPan";
	private static final boolean D = true;
	
	private IListener<Boolean	> listener;
	
	private Context context = null;
	public MergeDatabaseYunPanTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// databasePath is never read; diary.db is opened through MySQLiteHelper with databasePathX
		// as its folder.
		String databasePath = Environment.getExternalStorageDirectory() + "/diary.db";
	    String databasePathX = Environment.getExternalStorageDirectory() + "/";
	    
		String diarydownload = Environment.getExternalStorageDirectory() + "/diarydownload.db";
		
		/**获取云盘的数据库，格式：diarydownload.db */
    	SQLiteDatabase     databaseclouddown = SQLiteDatabase.openOrCreateDatabase(diarydownload,null);
    	/**获取文件夹下的数据库，格式diary.db，主要用来合并导入  */
    	SQLiteDatabase databaseX= new MySQLiteHelper(context, "diary.db",databasePathX).getWritableDatabase();
    	
    	// Both cursors are ordered newest first by tid; localCursor is used only for a logged
    	// count.
    	Cursor cursorclouddown = databaseclouddown.query("mynote", null, null, null, null, null,"tid desc");
    	Cursor localCursor = databaseX.query("mynote", null, null, null, null, null,"tid desc");
    	Log.e("getCount1",localCursor.getCount()+"");
    	
    	String[] columnNames = cursorclouddown.getColumnNames();
    	// notelists is a running counter used only in log output; it keeps counting across all
    	// three copy loops.
    	int notelists=1;
		// If the downloaded table is empty, nothing is merged or rebuilt and no cursor or database
		// is closed; the export is then already the merged result, and the task returns true.
		if(cursorclouddown!=null&&cursorclouddown.moveToFirst()){
			do{
				ContentValues values = new ContentValues();
				// Every value is read and written as a string, so the column types of the target
				// table decide how SQLite stores it.
				for(int i=0;i<columnNames.length;i++){
				
					// tid is skipped so that imported rows get new local ids
					if(columnNames[i]!="tid"&&!columnNames[i].equals("tid"))
					{
						if (D)
						{
							Log.e("getString", i+"----"+cursorclouddown.getString(cursorclouddown.getColumnIndex(columnNames[i])));
						}
						
					    values.put(columnNames[i],cursorclouddown.getString(cursorclouddown.getColumnIndex(columnNames[i])));
						
					}
					
				}
				if(D)Log.e("notelists",""+notelists);
			
				// Columns present in the download but absent from mynote make this insert fail;
				// the failure is logged and the row is skipped, not thrown.
				databaseX.insert("mynote", null, values); 
				notelists++;
			} while(cursorclouddown.moveToNext());
			
			Cursor mergedCursor = databaseX.query("mynote", null, null, null, null, null,"tid desc");
			Log.e("getCount2",""+mergedCursor.getCount());
		
		// This list omits tid and updatetime, so the grouping compares only these columns. Two
		// notes that differ only in those two fields collapse into one row, which keeps the larger
		// updatetime; the groups keep the order of their first rows.
		String outOfupdatetime = "title, subtitle, content, preview, mode, alarmtime, starstate, backgroundcolor, backgroundhead, backgroundmusic, markdownvisible, weather, weathervisible, cloudurl, html, createtime, titlefont, subtitlefont, contentfont, contentfontsize, location, category, textcount, moodindex, temperature, edittimes, imagecount, privatefiles, lastcursorposition, importantindex, alarmrepeat, alarmmusic, alarmvibrate, alarmnotitext, authorname, shuiyin, previewimage, alarm_active, alarm_time, alarm_days, alarm_tone, alarm_vibrate, alarm_name, realid";
	   
				String sql = "SELECT "+outOfupdatetime+", MAX(updatetime) AS updatetime from mynote GROUP BY "+outOfupdatetime+" ORDER BY MIN(tid);";
				Cursor dedupCursor  = databaseX.rawQuery(sql, null);
		
				
				// tempmynote must not already exist. The temp table and the rebuild run in one
				// transaction, so a run that stops before the commit rolls back: the old mynote
				// stays and no tempmynote is left behind.
				databaseX.beginTransaction();
				databaseX.execSQL("CREATE TABLE tempmynote( "
						+ "tid INTEGER PRIMARY KEY AUTOINCREMENT,"
        				+ "title TEXT,"
        				+ "subtitle VARCHAR(10),"
        				+ "content TEXT," 
        				+ "preview TEXT,"
        				+ "mode INTEGER DEFAULT 0,"
        				+ "updatetime TEXT,"
        				+ "alarmtime TEXT,"
        				+ "starstate TEXT,"
        				+ "backgroundcolor TEXT,"
        				+ "backgroundhead TEXT,"
        				+ "backgroundmusic TEXT,"
        				+ "markdownvisible TEXT,"
        				+ "weather TEXT,"
        				+ "weathervisible TEXT,"
        				+ "cloudurl TEXT,"
        				+ "html TEXT,"
        				+ "createtime TEXT,"
        				+ "titlefont TEXT,"
        				+ "subtitlefont TEXT,"
        				+ "contentfont TEXT,"
        				+ "contentfontsize TEXT,"
        				+ "location TEXT,"
        				+ "category TEXT,"
        				+ "textcount TEXT,"
        				+ "moodindex TEXT,"
        				+ "temperature TEXT,"
        				+ "edittimes TEXT,"
        				+ "imagecount TEXT,"
        				+ "privatefiles TEXT,"
        				+ "lastcursorposition TEXT,"
        				+ "importantindex TEXT,"
        				+ "alarmrepeat TEXT,"
        				+ "alarmmusic TEXT,"
        				+ "alarmvibrate TEXT,"
        				+ "alarmnotitext TEXT,"
        				+ "authorname TEXT,"
        				+ "shuiyin TEXT,"
        				+ "previewimage TEXT,"
        				+ "alarm_active INTEGER DEFAULT 0,"
        				+ "alarm_time TEXT,"
        				+ "alarm_days BLOB,"
        				+ "alarm_tone TEXT,"
        				+ "alarm_vibrate INTEGER DEFAULT 1,"
        				+ "alarm_name TEXT,"
        				+ "realid INTEGER"
						+ ")");
		//从中取出不重复的数据，并转存放在tempmynote
		
		columnNames = dedupCursor.getColumnNames();
		
		// Every row of dedupCursor is already unique, so each insert here gives a new tid in
		// tempmynote.
		if(dedupCursor!=null&&dedupCursor.moveToFirst()){
			do{
				ContentValues values = new ContentValues();
				 
				for(int i=0;i<columnNames.length;i++){
					if (D)
					{
						Log.e("getString", i+"----"+dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
					}
					
				    values.put(columnNames[i],dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
					
				}
				if(D)Log.e("notelists",""+notelists);
			
				databaseX.insert("tempmynote", null, values); 
				notelists++;
				
			} while(dedupCursor.moveToNext());	//这里的dedupCursor是查出的不重复的内容数据
			
			// From this DROP until the reinsert finishes, mynote is empty; the transaction begun
			// before CREATE TABLE tempmynote keeps the old table if a step fails.
			databaseX.execSQL("DROP TABLE mynote");	
			
			// This schema must match tempmynote and any schema MySQLiteHelper creates; otherwise
			// the copy back below fails column by column.
			databaseX.execSQL("CREATE TABLE mynote( "
					+ "tid INTEGER PRIMARY KEY AUTOINCREMENT,"
    				+ "title TEXT,"
    				+ "subtitle VARCHAR(10),"
    				+ "content TEXT," 
    				+ "preview TEXT,"
    				+ "mode INTEGER DEFAULT 0,"
    				+ "updatetime TEXT,"
    				+ "alarmtime TEXT,"
    				+ "starstate TEXT,"
    				+ "backgroundcolor TEXT,"
    				+ "backgroundhead TEXT,"
    				+ "backgroundmusic TEXT,"
    				+ "markdownvisible TEXT,"
    				+ "weather TEXT,"
    				+ "weathervisible TEXT,"
    				+ "cloudurl TEXT,"
    				+ "html TEXT,"
    				+ "createtime TEXT,"
    				+ "titlefont TEXT,"
    				+ "subtitlefont TEXT,"
    				+ "contentfont TEXT,"
    				+ "contentfontsize TEXT,"
    				+ "location TEXT,"
    				+ "category TEXT,"
    				+ "textcount TEXT,"
    				+ "moodindex TEXT,"
    				+ "temperature TEXT,"
    				+ "edittimes TEXT,"
    				+ "imagecount TEXT,"
    				+ "privatefiles TEXT,"
    				+ "lastcursorposition TEXT,"
    				+ "importantindex TEXT,"
    				+ "alarmrepeat TEXT,"
    				+ "alarmmusic TEXT,"
    				+ "alarmvibrate TEXT,"
    				+ "alarmnotitext TEXT,"
    				+ "authorname TEXT,"
    				+ "shuiyin TEXT,"
    				+ "previewimage TEXT,"
    				+ "alarm_active INTEGER DEFAULT 0,"
    				+ "alarm_time TEXT,"
    				+ "alarm_days BLOB,"
    				+ "alarm_tone TEXT,"
    				+ "alarm_vibrate INTEGER DEFAULT 1,"
    				+ "alarm_name TEXT,"
    				+ "realid INTEGER"
					+ ")");
			
			
		// Copying in descending tid order reverses the order of the notes. Because the tid column
		// is copied too, mynote keeps the tids assigned in tempmynote.
		dedupCursor = databaseX.query("tempmynote", null, null, null, null, null,"tid desc");
		columnNames = dedupCursor.getColumnNames();
		if(dedupCursor!=null&&dedupCursor.moveToFirst()){
			do{
				ContentValues values = new ContentValues();
				 
				for(int i=0;i<columnNames.length;i++){
					
						if (D)
						{
							Log.e("getString", i+"----"+dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
						}
						
					    values.put(columnNames[i],dedupCursor.getString(dedupCursor.getColumnIndex(columnNames[i])));
					
				}
				if(D)Log.e("notelists",""+notelists);
			
				databaseX.insert("mynote", null, values); 
				notelists++;
				
			} while(dedupCursor.moveToNext());
			// tempmynote is dropped only after the copy back, so a later run can create it again.
			databaseX.execSQL("DROP TABLE tempmynote");
			databaseX.setTransactionSuccessful();
			databaseX.endTransaction();

			// This count is read after the DROP but from a cursor that was already filled, so it
			// still reports the number of rows copied.
			if(D)Log.e("getCount4",""+dedupCursor.getCount());

			cursorclouddown.close();
			localCursor.close();
			mergedCursor.close();
			dedupCursor.close();

			databaseclouddown.close();
			databaseX.close();
			return true;
		}
	}
		}
	// A return after beginTransaction rolls back, leaving no tempmynote, and reports false.
	if(databaseX.inTransaction()) databaseX.endTransaction();
	return cursorclouddown.getCount()==0;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// The listener is optional; without one, the result is dropped.
		if(listener != null)
		{
			listener.onCall(result);
		}
		
		if(result)
		{

		}
	}
	
	/**
	 * Returns this so the call can be chained before execute().
	 */
	public MergeDatabaseYunPanTask registerListener(IListener<Boolean> listener)
	{
		this.listener = listener;
		return this;
	}

}
