/*
 * Lists notes whose mode column is 3 and lets the user swipe one either to restore it, which sets
 * mode to 0, or to delete its row for good. Tapping a row opens EditMyNoteActivity for that note's
 * tid in update mode. Each swipe action reloads the list through showList, which builds a new
 * cursor adapter and then scrolls back to the position toSaveListState recorded before the change.
 * onStart, onRestart and onResume each make a new DBHelper. showList keeps the cursor it shows and
 * the helper it came from, so both can be closed when replaced.
 */
package com.gartezo.lifer;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.ex.swiperlistview.SwipeMenu;
import com.ex.swiperlistview.SwipeMenuCreator;
import com.ex.swiperlistview.SwipeMenuItem;
import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.utils.ThemeUtils;

import org.talbero.colorful.ColorfulActivity;

public class RecoveryActivity extends ColorfulActivity {
	/**
	 * Replaced by a new instance in onStart, onRestart and onResume; showList reads through
	 * whichever instance is current.
	 */
	private DBHelper dbHelper;
	// The cursor the list shows and the helper it was read through, closed once replaced.
	private Cursor listCursor;
	private DBHelper listHelper;
	private SwipeMenuListView notelist;
	private DisplayMetrics dm = null;
	private int swiper_item_with;
	/**
	 * First visible row and its pixel offset from the list top, saved before an action and applied
	 * again after the list reloads.
	 */
	int index_Position = 0;
	int top = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		/** 统一设置应用的颜色，回来后更改主题即可 **/
		ThemeUtils.getCurrentTheme(this);
		/**设置标题内容**/
		setContentView(R.layout.activity_recovery_mynotelist);
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
		toolbar.setTitle("误删恢复");
		toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
		setSupportActionBar(toolbar);
		/**实例化**/
		notelist = (SwipeMenuListView) findViewById(R.id.notelist);
		notelist.setOnItemClickListener(new MyNoteListItemClick());
		// step 1. initial SwipeMenu creator
		// 获取屏幕分辨率
		dm = new DisplayMetrics();
		// 获取屏幕尺寸
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/**根据外边距和按钮数量，自由设定按钮大小**/
		swiper_item_with=(dm.widthPixels-Util.dpToPx(getApplicationContext(),32))/4;
		// step 2. set a Interpolator(二次插补)
		// Interpolator 在ListView的左右滑动方法中的setOpenInterpolator和setCloseInterpolator来设置的，
		// 作用是控制item滑动这个过程的速度的变化曲线，也就是item滑动过程的方式。
		notelist.setOpenInterpolator(new AccelerateInterpolator());
		// Builds the same two right-side items for every row: restore with id 1 and permanent
		// delete with id 0, and the click listener below acts on these ids. Each item is
		// swiper_item_with wide, which is the screen width in pixels minus Util.dpToPx(…, 32),
		// split in four; if that call gives 96 on a 1080-pixel screen, each item is 246 px.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create restore item

				SwipeMenuItem restoreItem = new SwipeMenuItem(getApplicationContext());
				// set id and background
				restoreItem.setId(1);
				restoreItem.setBackground(new ColorDrawable(Color.parseColor("#00dfdfdf")));
				// set with
				restoreItem.setWidth(swiper_item_with);
				// set title
				restoreItem.setTitle("恢复");
				// set font size
				restoreItem.setTitleSize(17);

				restoreItem.setTitleColor(Color.parseColor("#ff999999"));
				// add to menu
				menu.addRightMenuItem(restoreItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set id and background
				deleteItem.setId(0);
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#00dfdfdf")));
				// set item width
				deleteItem.setWidth(swiper_item_with);
				deleteItem.setTitle("彻底\n删除");
				// set font size
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.parseColor("#fffd5858"));
				menu.addRightMenuItem(deleteItem);

				// set mode
				menu.setStrechMode(SwipeMenu.SwipeStrechMode.SWIPE_STRECH_MODE_BOTH);

			}
		};
		// set creator
		notelist.setMenuCreator(creator);
		// step 2. listener item click event
		notelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, boolean isRightMenu, SwipeMenu menu, SwipeMenuItem menuItem) {
				// Saves the scroll position first, because showList replaces the adapter and the
				// list would otherwise start again at the top.
				toSaveListState();
				switch (menuItem.getId()) {
					case 0:
						// delete
						DBHelper dbhelper0 = new DBHelper(RecoveryActivity.this);
						SQLiteDatabase database = dbhelper0.getReadableDatabase();
						// With a cursor adapter the item is the list's cursor moved to that row,
						// so tid is read from the swiped note.
						Cursor cursor0 = (Cursor) notelist.getItemAtPosition(position);
						int uid0 = cursor0.getInt(cursor0.getColumnIndex("tid"));
						// Removes the row outright; nothing on this screen can bring it back
						// afterwards.
						database.execSQL("delete from mynote where tid='" + uid0 + "'");
						cursor0.close();
						database.close();
						showList();
						break;
					case 1:
						// restore
						DBHelper dbhelper1 = new DBHelper(RecoveryActivity.this);
						SQLiteDatabase db1 = dbhelper1.getWritableDatabase();
						Cursor cursor1 = (Cursor) notelist.getItemAtPosition(position);
						int uid1 = cursor1.getInt(cursor1.getColumnIndex("tid"));
						ContentValues values1 = new ContentValues();
						// Mode 0 takes the note out of the mode = 3 query, so it leaves this list
						// when showList runs.
						values1.put("mode", "0");
						db1.update("mynote", values1, "tid=?", new String[]{""
								+ uid1});
						cursor1.close();
						db1.close();
						showList();
						break;
				}
				// false : close the menu; true : not close the menu
				return false;

			}
		});
		// set SwipeListener
		notelist.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {

			}
			@Override
			public void onSwipeEnd(int position) {

			}
		});

		// Returns false, so long presses are not marked as handled.
		notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果点击返回的时候
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		dbHelper = new DBHelper(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		dbHelper = new DBHelper(this);
		// Coming back to the screen runs onRestart, onStart and onResume in that order, so three
		// helpers are made and the list is rebuilt twice.
		showList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		dbHelper = new DBHelper(this);
		showList();
	}

	void showList() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// tid is also selected as _id because SimpleCursorAdapter needs a column with that name;
		// rows come with the highest tid first.
		String query = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, category, mode, backgroundmusic, starstate from mynote  where mode = 3 ORDER BY tid DESC ";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// Each column in the first array fills the view at the same index in the second;
			// preview feeds two views.
			SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(RecoveryActivity.this,
					R.layout.notelist_itemformat, cursor, new String[]{
					"preview", "preview", "updatetime", "starstate",
					"subtitle", "category", "title"}, new int[]{
					R.id.lv_char_view, R.id.lv_content, R.id.lv_time,
					R.id.lv_like, R.id.lv_title, R.id.lv_category,
					R.id.lv_subtitle});
			notelist.setAdapter(cursorAdapter);
			// The previous cursor is closed only after the adapter has switched to the new one,
			// and its helper is closed too unless it is still the current one.
			if (listCursor != null) {
				listCursor.close();
				if (listHelper != dbHelper) {
					listHelper.close();
				}
			}
			listCursor = cursor;
			listHelper = dbHelper;
		}

		cursor = database.query("mynote", null, null, null, null, null,
				"tid desc");
		while (cursor.moveToNext()) {
			String starstate = cursor.getString(cursor
					.getColumnIndex("starstate"));
		}
		cursor.close();
		//回到之前浏览的位置
		toRestoreList();
	}

	// 列表项目点击事件
	class MyNoteListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		                        long id) {
			// Saves the position so that returning here, which reloads the list in onRestart and
			// onResume, lands on the same row.
			toSaveListState();
			Cursor cursor = (Cursor) notelist.getItemAtPosition(position);
			int uid = cursor.getInt(cursor.getColumnIndex("tid"));
			// 获得备忘录ID编号,实现跳转
			Intent intent = new Intent(RecoveryActivity.this,
					EditMyNoteActivity.class);
			intent.putExtra("mynote_id", uid);
			intent.putExtra("editModel", "update");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	//独立设置的菜单项
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	//获取列表离开前的位置
	private void toSaveListState() {
		// getChildAt(0) is the first visible row; on an empty list it is null, and the offset
		// falls back to 0.
		index_Position = notelist.getFirstVisiblePosition();
		View view = notelist.getChildAt(0);
		top = (view == null) ? 0 : view.getTop();
	}

	//恢复列表原来的位置
	private void toRestoreList() {
		// Puts the saved row at the saved pixel offset from the top, so the view does not jump
		// after a reload.
		notelist.setSelectionFromTop(index_Position, top);

	}
}
