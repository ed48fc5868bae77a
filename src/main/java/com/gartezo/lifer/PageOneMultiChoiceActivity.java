/*
 * Lists the notes whose mode is 0 in the local mynote table, newest tid first, as a checkable
 * list, and runs bulk export, delete and recycle actions on the checked rows. showList copies
 * every row into a HashMap in resultList, which backs the adapter. The Boolean "checkstate" in
 * each map holds the selection: the three buttons and the adapter's check callback write it, and
 * getListChecked reads it. Menu actions pass the checked tids to an export task or to SQL updates,
 * then reload through showList and put back the scroll offset saved by toSaveListState.
 * listviewIsVisible decides whether Back clears the selection or closes the screen.
 */
package com.gartezo.lifer;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.ExportDbToMultiTxtTask;
import com.gartezo.utils.ExportDbToPDFTask;
import com.gartezo.utils.ExportDbToSingleTxtTask;
import com.gartezo.utils.IListener;
import com.gartezo.utils.utils.ThemeUtils;
import com.velvotor.test.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.talbero.colorful.ColorfulActivity;

public class PageOneMultiChoiceActivity extends ColorfulActivity {

	private SwipeMenuListView notelist;
	/**
	 * Loading overlay, shown while an export or a bulk delete runs and hidden again when it ends.
	 */
	private RelativeLayout preview_Loader;

	Button cloud_database_notelist_item_btn_selectall;
	Button cloud_database_notelist_item_btn_selectno;
	Button cloud_database_notelist_item_btn_selectreverse;

	MyAdapter adapter;
	private DBHelper dbHelper;
	/**
	 * One map per note row, in the same order as the list positions; showList replaces it and
	 * rebuilds the adapter on each call.
	 */
	ArrayList<HashMap<String, Object>> resultList;

	ImageView ic_clouddatabase_bg_img;

	/**
	 * Set true once showList has bound the list and false while an export or delete is running;
	 * onKeyDown reads it to choose what Back does.
	 */
	boolean listviewIsVisible = false;

	private DisplayMetrics dm = null;

	/**
	 * Kept in a field so the page can finish loading and be printed after doWebViewPrint returns;
	 * jobName is the title passed to PrintManager.
	 */
	WebView mWebView;
	String jobName;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		ThemeUtils.getCurrentTheme(this);
		setContentView(R.layout.activity_pageone_multichoice);

		Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
		toolbar.setTitle("多选");
		toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
		setSupportActionBar(toolbar);

		ic_clouddatabase_bg_img = (ImageView) findViewById(R.id.ic_clouddatabase_bg_img);
		// The background image and the loader start hidden; the three selection buttons below are
		// also hidden until showList makes them visible.
		ic_clouddatabase_bg_img.setVisibility(View.INVISIBLE);
		preview_Loader = (RelativeLayout) this.findViewById(R.id.setting_page_preview_Loader);
		preview_Loader.setVisibility(View.GONE);

		notelist = (SwipeMenuListView) findViewById(R.id.notelist);
		cloud_database_notelist_item_btn_selectall = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectall);
		cloud_database_notelist_item_btn_selectall.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnSelectAllList();
			}
		});
		cloud_database_notelist_item_btn_selectreverse = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectreverse);
		cloud_database_notelist_item_btn_selectreverse.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnFanxuanList();
			}
		});
		cloud_database_notelist_item_btn_selectno = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectno);
		cloud_database_notelist_item_btn_selectno.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnSelectNoList();
			}
		});
		cloud_database_notelist_item_btn_selectall.setVisibility(View.INVISIBLE);
		cloud_database_notelist_item_btn_selectreverse.setVisibility(View.INVISIBLE);
		cloud_database_notelist_item_btn_selectno.setVisibility(View.INVISIBLE);
		notelist.setVisibility(View.VISIBLE);
		// Returning false reports the long press as not handled.
		notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				return false;
			}
		});

		// showList is called only when this query returns a non-null cursor; it opens its own
		// connection and runs the same query again.
		dbHelper = new DBHelper(this);
		SQLiteDatabase LocalDB = dbHelper.getReadableDatabase();
		String sql = "SELECT tid as _id" + ", tid" + ", title" + ", subtitle" + ", content" + ", preview" + ", updatetime" + ", mode" + ", createtime" + ", textcount" + ", weather" + ", backgroundmusic" + ", backgroundhead" + ", category" + ", starstate" + " from mynote "
				+ " where mode = 0 " + " ORDER BY tid DESC ";
		// 获取数据库游标
		Cursor cursor = LocalDB.rawQuery(sql, null);
		if (LocalDB != null) {
			if (cursor != null) {
				showList();
			}
		}
		cursor.close();
		LocalDB.close();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart, onRestart and onResume each replace dbHelper with a new DBHelper; showList uses
		// whichever instance is current.
		dbHelper = new DBHelper(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		dbHelper = new DBHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dbHelper = new DBHelper(this);
	}

	/**
	 * First visible position and the pixel top of the first visible child, written by
	 * toSaveListState and read by toRestoreList.
	 */
	int index_Position = 0;
	int top = 0;

	void showList() {
		SQLiteDatabase LocalDB = dbHelper.getReadableDatabase();
		String sql = "SELECT tid as _id" + ", tid" + ", title" + ", subtitle" + ", content" + ", preview" + ", updatetime" + ", mode" + ", createtime" + ", textcount" + ", weather" + ", backgroundmusic" + ", backgroundhead" + ", category" + ", starstate" + " from mynote "
				+ " where mode = 0 " + " ORDER BY tid DESC ";
		// 获取数据库游标
		Cursor cursor = LocalDB.rawQuery(sql, null);
		// A fresh list on every call, so check states from an earlier load are dropped and every
		// row starts unchecked.
		resultList = new ArrayList<HashMap<String, Object>>();
		// When the query returns no rows, moveToFirst is false and the adapter is bound to an
		// empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// tid is stored as an Integer; getListChecked and the check callback later cast it
				// back with (Integer).
				Integer mynote_id = cursor.getInt(cursor.getColumnIndex("tid"));
				map.put("tid", mynote_id);

				String textcount = cursor.getString(cursor.getColumnIndex("textcount"));
				map.put("textcount", textcount);
				String preview = cursor.getString(cursor.getColumnIndex("preview"));
				map.put("preview", preview);
				// 背景头像
				String backgroundhead = cursor.getString(cursor.getColumnIndex("backgroundhead"));
				map.put("backgroundhead", backgroundhead);
				// 笔记预览
				String content_brief = cursor.getString(cursor.getColumnIndex("preview"));
				map.put("preview", content_brief);
				// 创建时间
				String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				map.put("createtime", createtime);
				String createtime2 = cursor.getString(cursor.getColumnIndex("createtime"));
				map.put("createtime", createtime2);
				// 天气
				String weather = cursor.getString(cursor.getColumnIndex("weather"));
				map.put("weather", weather);
				// 背景音乐
				String backgroundmusic = cursor.getString(cursor.getColumnIndex("backgroundmusic"));
				map.put("backgroundmusic", backgroundmusic);
				// 星标状态
				String starStateString = cursor.getString(cursor.getColumnIndex("starstate"));
				map.put("starstate", starStateString);
				String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
				map.put("subtitle", subtitle);
				String category = cursor.getString(cursor.getColumnIndex("category"));
				map.put("category", category);
				String title = cursor.getString(cursor.getColumnIndex("title"));
				map.put("title", title);
				boolean checkstate = false;
				map.put("checkstate", checkstate);
				resultList.add(map);
			} while (cursor.moveToNext());
		}
		adapter = new MyAdapter(PageOneMultiChoiceActivity.this, resultList);
		notelist.setAdapter(adapter);
		// The clicked position indexes resultList directly; its tid goes to the preview screen as
		// the "mynote_id" int extra, converted by string concatenation and parseInt.
		notelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Log.e("mynote_id1", "" + Integer.parseInt("" + resultList.get(position).get("tid")));
				Intent intent = new Intent(PageOneMultiChoiceActivity.this, PageOneMultiChoicePreviewActivity.class);
				intent.putExtra("mynote_id", Integer.parseInt("" + resultList.get(position).get("tid")));
				Log.e("getListChecked", "" + Integer.parseInt("" + resultList.get(position).get("tid")));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// This handler removes the row only from resultList and refreshes the adapter; it runs no
		// database statement.
		adapter.setOnItemDeleteClickListener(new MyAdapter.onItemDeleteListener() {
			@Override
			public void onDeleteClick(int i) {
				toSaveListState();
				resultList.remove(i);
				adapter.notifyDataSetChanged();
			}
		});
		// Builds a copy of row i with the new checkstate and puts it back at index i, so positions
		// stay stable; for example, checking row 2 makes getListChecked include that row's tid.
		adapter.setOnItemCheckChangeListener(new MyAdapter.onItemCheckChangeListener() {
			@Override
			public void onCheckChangeClick(int i, boolean isChecked) {
				toSaveListState();
				HashMap<String, Object> map = new HashMap<String, Object>();
				Integer mynote_id = (Integer) resultList.get(i).get("tid");
				map.put("tid", mynote_id);
				String textcount = (String) resultList.get(i).get("textcount");
				map.put("textcount", textcount);
				String preview = (String) resultList.get(i).get("preview");
				map.put("preview", preview);
				// 背景头像
				String backgroundhead = (String) resultList.get(i).get("backgroundhead");
				map.put("backgroundhead", backgroundhead);
				// 笔记预览
				String content_brief = (String) resultList.get(i).get("preview");
				map.put("preview", content_brief);
				// 创建时间
				String createtime = (String) resultList.get(i).get("createtime");
				map.put("createtime", createtime);
				String createtime2 = (String) resultList.get(i).get("createtime");
				map.put("createtime", createtime2);
				// 天气
				String weather = (String) resultList.get(i).get("weather");
				map.put("weather", weather);
				// 背景音乐
				String backgroundmusic = (String) resultList.get(i).get("backgroundmusic");
				map.put("backgroundmusic", backgroundmusic);
				// 星标状态
				String starStateString = (String) resultList.get(i).get("starstate");
				map.put("starstate", starStateString);
				String subtitle = (String) resultList.get(i).get("subtitle");
				map.put("subtitle", subtitle);
				String category = (String) resultList.get(i).get("category");
				map.put("category", category);
				String title = (String) resultList.get(i).get("title");
				map.put("title", title);
				map.put("checkstate", isChecked);
				resultList.remove(i);
				resultList.add(i, map);
				adapter.notifyDataSetChanged();
			}
		});
		// The buttons become visible only after the adapter is bound, so their handlers always
		// find a non-null adapter and resultList.
		cursor.close();
		LocalDB.close();
		cloud_database_notelist_item_btn_selectall.setVisibility(View.VISIBLE);
		cloud_database_notelist_item_btn_selectreverse.setVisibility(View.VISIBLE);
		cloud_database_notelist_item_btn_selectno.setVisibility(View.VISIBLE);
		listviewIsVisible = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While the list is shown, a first Back press with, say, three checked rows only clears
		// the selection; the next press, with none checked, finishes the activity. While an export
		// or delete has listviewIsVisible false, Back finishes at once. Back always returns true,
		// so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listviewIsVisible) {
				List<Integer> checkList_tid = getListChecked();
				if (checkList_tid.size() > 0) {
					btnSelectNoList();
				} else if (checkList_tid.size() == 0) {
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			// Calls onBackPressed directly rather than going through onKeyDown, so this path does
			// not clear the selection first.
			onBackPressed();
		} else {
			// Saves the scroll position before any action so the delete paths can restore it after
			// showList rebuilds the list.
			toSaveListState();
			final List<Integer> checkList_tid = getListChecked();
			// With nothing checked, every item falls through to the superclass call.
			if (checkList_tid.size() > 0) {
				if (item.getItemId() == R.id.item_pageone_mulichoice_export_pdf) {
					listviewIsVisible = false;
					preview_Loader.setVisibility(View.VISIBLE);
					// hh is the 12-hour field, so the file name carries no AM/PM mark.
					String DATE_FORMAT_NOW = "yyyy-MM-dd_hh-mm";
					String date = (String) DateFormat.format(DATE_FORMAT_NOW, new Date());
					final String explortPathString = Environment.getExternalStorageDirectory() + "/notes/多条笔记html" + date + ".html";
					File noteDirectory = new File(Environment.getExternalStorageDirectory() + "/notes/");
					// mkdir creates only the last directory level and its result is not checked.
					if (!noteDirectory.exists()) {
						noteDirectory.mkdir();
					}

					// The task gets the output path and the checked tids; on success the written
					// HTML file is printed, and in both cases the loader is hidden and
					// listviewIsVisible is set true again.
					new ExportDbToPDFTask(PageOneMultiChoiceActivity.this, explortPathString, checkList_tid).registerListener(new IListener<Boolean>() {
						@Override
						public void onCall(Boolean ret) {
							if (ret) {
								doWebViewPrint(explortPathString);
								listviewIsVisible = true;
								preview_Loader.setVisibility(View.GONE);
							} else {
								listviewIsVisible = true;
								preview_Loader.setVisibility(View.GONE);
							}
						}
					}).execute();
					// Returning here skips the superclass call at the end.
					return ret;
				} else if (item.getItemId() == R.id.item_pageone_mulichoice_export_singletxt) {
					listviewIsVisible = false;
					preview_Loader.setVisibility(View.VISIBLE);
					// The single-file and multi-file text exports differ only in the task class;
					// both report the outcome with a Snackbar.
					new ExportDbToSingleTxtTask(PageOneMultiChoiceActivity.this, checkList_tid).registerListener(new IListener<Boolean>() {
						@Override
						public void onCall(Boolean ret) {
							if (ret) {
								preview_Loader.setVisibility(View.GONE);
								listviewIsVisible = true;
								Snackbar.make(findViewById(android.R.id.content).getRootView(), "导出文本成功", Snackbar.LENGTH_SHORT).show();
							} else {
								preview_Loader.setVisibility(View.GONE);
								listviewIsVisible = true;
								Snackbar.make(findViewById(android.R.id.content).getRootView(), "导出文本失败", Snackbar.LENGTH_SHORT).show();
							}
						}
					}).execute();
					return ret;
				} else if (item.getItemId() == R.id.item_pageone_mulichoice_exportmultitxt) {
					listviewIsVisible = false;
					preview_Loader.setVisibility(View.VISIBLE);
					new ExportDbToMultiTxtTask(PageOneMultiChoiceActivity.this, checkList_tid).registerListener(new IListener<Boolean>() {
						@Override
						public void onCall(Boolean ret) {
							if (ret) {
								preview_Loader.setVisibility(View.GONE);
								listviewIsVisible = true;
								Snackbar.make(findViewById(android.R.id.content).getRootView(), "导出文本成功", Snackbar.LENGTH_SHORT).show();
							} else {
								preview_Loader.setVisibility(View.GONE);
								listviewIsVisible = true;
								Snackbar.make(findViewById(android.R.id.content).getRootView(), "导出文本失败", Snackbar.LENGTH_SHORT).show();
							}
						}
					}).execute();
					return ret;
				} else if (item.getItemId() == R.id.item_pageone_mulichoice_delete) {
					// Three-button dialog: the positive button deletes rows, the neutral one moves
					// them to the recycle bin, and the negative one does nothing. The message
					// shows how many notes are checked.
					AlertDialog.Builder builder = new AlertDialog.Builder(PageOneMultiChoiceActivity.this, R.style.CustomTailDialogTheme);
					builder.setMessage("确定删除这 " + checkList_tid.size() + " 条本地笔记?");
					builder.setPositiveButton("彻底删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							listviewIsVisible = false;
							preview_Loader.setVisibility(View.VISIBLE);
							// Opens a new DBHelper and connection for each checked tid and closes
							// it after one DELETE.
							for (int j = 0; j < checkList_tid.size(); j++) {
								DBHelper dbHelper = new DBHelper(PageOneMultiChoiceActivity.this);
								SQLiteDatabase LocalDB = dbHelper.getReadableDatabase();
								LocalDB.execSQL("delete from mynote where tid='" + checkList_tid.get(j) + "'");
								LocalDB.close();
							}
							preview_Loader.setVisibility(View.GONE);
							listviewIsVisible = true;
							// Clears the checks, reloads resultList from the database so the
							// deleted rows disappear, then scrolls back to the offset saved by
							// toSaveListState.
							btnSelectNoList();
							showList();
							toRestoreList();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setNeutralButton("扔进回收箱", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							listviewIsVisible = false;
							preview_Loader.setVisibility(View.VISIBLE);
							// Sets mode to "3" for each checked tid; showList selects only mode =
							// 0, so these rows leave the list but stay in the table.
							for (int j = 0; j < checkList_tid.size(); j++) {
								DBHelper dbHelper = new DBHelper(PageOneMultiChoiceActivity.this);
								SQLiteDatabase LocalDB = dbHelper.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("mode", "3");
								LocalDB.update("mynote", values, "tid=?", new String[] { checkList_tid.get(j) + "" });
								LocalDB.close();
							}
							preview_Loader.setVisibility(View.GONE);
							listviewIsVisible = true;
							btnSelectNoList();
							showList();
							toRestoreList();
						}
					});
					builder.show();
					return ret;
				}
			} // if
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pageone_mulichoice, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Collects the tids of checked rows in list order, which is tid descending. For example,
	 * checkstate [true, false, true] with tids [9, 7, 4] gives [9, 4]. Using toString with
	 * parseBoolean accepts the stored Boolean.
	 */
	public List<Integer> getListChecked() {
		List<Integer> arrList = new ArrayList<Integer>();
		int[] checkIntArray = new int[resultList.size()];
		int j = 0;
		for (int i = 0; i < resultList.size(); i++) {
			if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString())) {
				arrList.add(j, (Integer) resultList.get(i).get("tid"));
				j++;
			}
		}
		return arrList;
	}

	/**
	 * Same selection as getListChecked but as an int array: it fills a buffer the size of
	 * resultList, then copies the first j entries, for example [9, 4, 0] becomes [9, 4].
	 */
	public int[] getListChecked2() {
		int[] checkIntArray = new int[resultList.size()];
		int j = 0;
		for (int i = 0; i < resultList.size(); i++) {
			if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString())) {
				checkIntArray[j] = (Integer) resultList.get(i).get("tid");
				j++;
			}
		}
		int[] checkIntArray2 = new int[j];
		for (int i = 0; i < j; i++) {
			checkIntArray2[i] = checkIntArray[i];
		}
		return checkIntArray2;
	}

	/**
	 * Changes the existing maps in place instead of replacing them, then asks the adapter to
	 * redraw.
	 */
	public void btnSelectAllList() {
		for (int i = 0; i < resultList.size(); i++) {
			resultList.get(i).put("checkstate", true);
		}
		adapter.notifyDataSetChanged();
	}

	public void btnSelectNoList() {
		for (int i = 0; i < resultList.size(); i++) {
			resultList.get(i).put("checkstate", false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Flips checkstate for every row; with rows [true, false] the result is [false, true].
	 */
	public void btnFanxuanList() {
		for (int i = 0; i < resultList.size(); i++) {
			resultList.get(i).put("checkstate", !Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * getChildAt(0) is the first visible row view; it is null when the list has no children, and
	 * top then falls back to 0.
	 */
	private void toSaveListState() {
		index_Position = notelist.getFirstVisiblePosition();
		View v = notelist.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
	}

	/**
	 * Puts the saved position back at the saved pixel offset; this must run after showList has set
	 * the new adapter.
	 */
	private void toRestoreList() {
		notelist.setSelectionFromTop(index_Position, top);
	}

	@SuppressWarnings("deprecation")
	void doWebViewPrint(String pathString) {

		mWebView = new WebView(this);
		mWebView.loadUrl("file://" + pathString);

		jobName = "WebViewBasicTextDocument";

		// The client is set after loadUrl; printing starts only in onPageFinished, once the page
		// has loaded.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load any further URL itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
				// Sends the page to the system print service with default print attributes under
				// the jobName title.
				printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

			}
		});
	}

}
