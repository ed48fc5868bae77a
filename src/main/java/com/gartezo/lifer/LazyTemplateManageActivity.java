/*
 * Shows the template notes (rows of mynote whose mode is 4) in a swipeable list, newest tid first.
 * Tapping a row opens EditTemplateNoteActivity in "update" mode with the row's tid, and the
 * toolbar write item opens it in "newAdd" mode. Swiping a row reveals one right-hand item that
 * sets that row's mode to 3, so the row drops out of the list on the next reload. showList
 * rebuilds the adapter from a fresh query whenever the screen returns. toSaveListState records the
 * scroll position before each action that leaves or reloads the list, and showList ends by
 * restoring it.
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
import android.view.Menu;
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

public class LazyTemplateManageActivity extends ColorfulActivity {

	private SwipeMenuListView notelist;
	/**
	 * Replaced with a new helper in each of onStart, onRestart and onResume; showList reads
	 * through whichever helper is current.
	 */
	private DBHelper dbHelper;
	// The cursor the list shows and the helper it was read through, closed once replaced.
	private Cursor listCursor;
	private DBHelper listHelper;
	/**
	 * Swipe menu item width in pixels: a quarter of the screen width after 32dp is taken off. For
	 * example, a 1080-pixel screen where 32dp converts to 96 pixels gives (1080 - 96) / 4 = 246.
	 */
	private int swiper_item_with;
	private DisplayMetrics dm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before the content view is added, so this comes
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		ThemeUtils.getCurrentTheme(this);
		setContentView(R.layout.activity_template_mynotelist);

		Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
		toolbar.setTitle("我的模版");
		toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.ic_ab_back_white_comeback));
		// Once the toolbar is the support action bar, its navigation icon reports
		// android.R.id.home to onOptionsItemSelected, and the menu from onCreateOptionsMenu
		// appears on it.
		setSupportActionBar(toolbar);

		notelist = (SwipeMenuListView) findViewById(R.id.notelist);

		notelist.setOnItemClickListener(new MyNoteListItemClick());

		/**
		 * 设置自定义滑动，获取屏幕宽度
		 */
		dm = new DisplayMetrics();
		// The screen width is read once, at creation, and the swipe item width is fixed from it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		swiper_item_with = (dm.widthPixels - Util.dpToPx(
				getApplicationContext(), 32.0F)) / 4;

		notelist.setOpenInterpolator(new AccelerateInterpolator());

		// Creator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// Id 0 is the value the menu click listener's switch matches to run the mode
				// change.
				deleteItem.setId(0);
				// The 00 alpha byte makes the item background fully transparent, so only the
				// coloured title shows.
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#00dfdfdf")));
				// set item width
				deleteItem.setWidth(swiper_item_with);
				// set item title
				deleteItem.setTitle("删除\n模版");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.parseColor("#fffd5858"));
				// add to menu
				menu.addRightMenuItem(deleteItem);

				menu.setStrechMode(SwipeMenu.SwipeStrechMode.SWIPE_STRECH_MODE_BOTH);
			}
		};
		// set creator
		notelist.setMenuCreator(creator);

		// listen for menu item clicks
		notelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, boolean isRightMenu,
					SwipeMenu menu, SwipeMenuItem menuItem) {
				// The position is saved first because showList, which runs after the update, ends
				// by restoring it.
				toSaveListState();
				switch (menuItem.getId()) {
				case 0:
					// delete
					DBHelper dbhelper = new DBHelper(
							LazyTemplateManageActivity.this);
					SQLiteDatabase db = dbhelper.getWritableDatabase();
					// With a cursor adapter, the item at a position is the list's cursor moved to
					// that row, so the columns read next belong to the swiped row.
					Cursor cursor = (Cursor) notelist
							.getItemAtPosition(position);
					int uid = cursor.getInt(cursor.getColumnIndex("tid"));
					ContentValues cv = new ContentValues();
					// The row is not deleted. Its mode becomes 3, which no longer matches
					// showList's "mode = 4" filter, so the reload leaves it out.
					cv.put("mode", "3");
					db.update("mynote", cv, "tid=?", new String[] { uid + "" });
					cursor.close();
					db.close();
					showList();
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		notelist.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide animation; the key still passes to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/*
		 * Takes care of automatically going back when the logo in the
		 * actionBar is tapped
		 */
		if (item.getItemId() == android.R.id.home) {
			// The toolbar's back icon takes the same path as the Back key.
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.item_write) {
			// Leaving for the editor brings this screen back through onRestart and onResume, which
			// reload the list, so the position is saved now.
			toSaveListState();
			Intent intent = new Intent(LazyTemplateManageActivity.this,
					EditTemplateNoteActivity.class);
			intent.putExtra("editModel", "newAdd");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_write_template, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Tapping a row opens the editor with that row's tid under "mynote_id" and "update" as
	 * editModel.
	 */
	class MyNoteListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			toSaveListState();
			Cursor cursor = (Cursor) notelist.getItemAtPosition(position);
			int uid = cursor.getInt(cursor.getColumnIndex("tid"));
			Intent intent = new Intent(LazyTemplateManageActivity.this,
					EditTemplateNoteActivity.class);
			intent.putExtra("mynote_id", uid);
			intent.putExtra("editModel", "update");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * On first launch the order is onCreate, onStart, onResume. On return from another screen it
	 * is onRestart, onStart, onResume, so showList runs from both onRestart and onResume and
	 * dbHelper is replaced three times.
	 */
	protected void onStart() {
		super.onStart();
		dbHelper = new DBHelper(this);
	}

	protected void onRestart() {
		super.onRestart();
		dbHelper = new DBHelper(this);
		// 数据发生变化后，重新加载ListView内容
		showList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		dbHelper = new DBHelper(this);
		// 数据发生变化后，重新加载ListView内容
		showList();
	}

	/**
	 * tid is selected a second time as _id because a cursor adapter needs an _id column. The from
	 * and to arrays pair by index: preview fills both lv_char_view and lv_content, updatetime
	 * fills lv_time, starstate fills lv_like, subtitle fills lv_title, category fills lv_category,
	 * and title fills lv_subtitle.
	 */
	void showList() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, category, mode, backgroundmusic, starstate from mynote  where mode = 4 ORDER BY tid DESC ";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
					R.layout.notelist_itemformat, cursor, new String[] {
							"preview", "preview",
							"updatetime", "starstate", "subtitle", "category", "title" },
					new int[] { R.id.lv_char_view, R.id.lv_content,
							R.id.lv_time, R.id.lv_like, R.id.lv_title,
							R.id.lv_category, R.id.lv_subtitle });

			notelist.setAdapter(cursorAdapter);
			// The previous cursor is closed only after the new adapter is set, so the list never
			// shows a closed cursor. Its helper is closed only when it is a different object from
			// dbHelper, because closing dbHelper would close the database the new cursor was read
			// from.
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
			cursor.getString(cursor
					.getColumnIndex("starstate"));
		}
		cursor.close();

		// Before any action has saved a position, both values are 0, so the list starts at its
		// top.
		toRestoreList();
	}

	/**
	 * First visible row and that row's pixel offset from the list's top edge, written by
	 * toSaveListState and read by toRestoreList.
	 */
	int index_Position = 0;
	int top = 0;

	/**
	 * 保存列表位置
	 */
	private void toSaveListState() {
		index_Position = notelist.getFirstVisiblePosition();
		View v = notelist.getChildAt(0);
		// With no rows there is no child view, so the offset falls back to 0.
		top = (v == null) ? 0 : v.getTop();
	}

	/**
	 * 恢复列表位置
	 */
	private void toRestoreList() {
		// Puts row index_Position at top pixels below the list's edge. For example, a saved
		// position of 5 with top -40 shows row 5 scrolled 40 pixels above the edge, as it was
		// before.
		notelist.setSelectionFromTop(index_Position, top);
	}

}
