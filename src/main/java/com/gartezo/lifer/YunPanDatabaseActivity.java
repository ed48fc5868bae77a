/*
 * Lists the notes kept in a downloaded SQLite file, "diarydownload.db" in external storage, and
 * lets the user check rows, open one in a preview screen, download the checked ones into the local
 * store, or delete them and upload the changed file over WebDAV. resultList is the shared state:
 * showList fills it from the file, the adapter shows it, and the select buttons, check listener
 * and getListChecked read or change its "checkstate" entries. listviewIsVisible gates the menu
 * actions and part of the back-key logic; it is cleared while a download or upload runs and set
 * again when that work reports back. Upload results come back from a worker thread through
 * uploadResultHandler, which rebuilds the list and restores the saved scroll position.
 */
package com.gartezo.lifer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lannorix.lib.webdav.WebDav;
import com.lannorix.lib.webdav.WebDavFactory;
import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.mydatabase.MySQLiteHelper;
import com.gartezo.utils.DownloadYunPanIntoLocalDatabaseTask;
import com.gartezo.utils.IListener;
import com.gartezo.utils.utils.ThemeUtils;
import com.velvotor.test.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.talbero.colorful.ColorfulActivity;

public class YunPanDatabaseActivity extends ColorfulActivity {

    private SwipeMenuListView notelist;
    Button cloud_database_notelist_item_btn_selectall;
    Button cloud_database_notelist_item_btn_selectreverse;
    Button cloud_database_notelist_item_btn_selectno;
    private DBHelper dbHelper;
    private RelativeLayout preview_Loader;
    /**
     * One map per mynote row with mode 0, newest tid first, keyed by column name plus a Boolean
     * "checkstate"; the adapter holds this same list, so any change here must be followed by
     * notifyDataSetChanged, and it stays null until showList runs.
     */
    ArrayList<HashMap<String, Object>> resultList;
    String bmobFileDeleteUrl;
    MyAdapter adapter;
    /**
     * Becomes true only at the end of showList; while it is false the download and delete menu
     * items do nothing and the back key finishes at once.
     */
    boolean listviewIsVisible = false;
    private DisplayMetrics dm = null;
    private int swiper_item_with;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature() must be called before adding content
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        ThemeUtils.getCurrentTheme(this);
        //设置布局。
        setContentView(R.layout.activity_clouddatabase_mynotelist);
        //设置Toolbar上的Title。
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("坚果云盘");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        preview_Loader = (RelativeLayout) findViewById(R.id.setting_page_preview_Loader);
        // Hidden until a download or upload starts; every result path of those operations hides it
        // again.
        preview_Loader.setVisibility(View.GONE);


        // Notes List View.
        notelist = (SwipeMenuListView) findViewById(R.id.notelist);


        cloud_database_notelist_item_btn_selectall = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectall);
        cloud_database_notelist_item_btn_selectall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnSelectAllList();
            }
        });
        cloud_database_notelist_item_btn_selectreverse = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectreverse);
        cloud_database_notelist_item_btn_selectreverse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnFanxuanList();
            }
        });
        cloud_database_notelist_item_btn_selectno = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectno);
        cloud_database_notelist_item_btn_selectno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnSelectNoList();
            }
        });

        // The selection buttons stay hidden unless showList runs, so with no downloaded file they
        // never appear.
        cloud_database_notelist_item_btn_selectall.setVisibility(View.INVISIBLE);
        cloud_database_notelist_item_btn_selectreverse.setVisibility(View.INVISIBLE);
        cloud_database_notelist_item_btn_selectno.setVisibility(View.INVISIBLE);

        notelist.setVisibility(View.VISIBLE);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width minus a 32dp margin, split into four; with a 1080 px wide screen and 32dp
        // equal to 96 px, (1080 - 96) / 4 = 246 px.
        swiper_item_with = (dm.widthPixels - Util.dpToPx(getApplicationContext(), 32.0F)) / 4;
        notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        dbHelper = new DBHelper(this);


        // The list is built only when the downloaded file exists; otherwise the list view stays
        // empty and listviewIsVisible stays false.
        String downloadedDbPath = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
        File downloadedDbFile = new File(downloadedDbPath);
        if (downloadedDbFile.exists()) {
            String dirPath = Environment.getExternalStorageDirectory() + "/";
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this, "diarydownload.db", dirPath);
            SQLiteDatabase downloadedDb = mySQLiteHelper.getWritableDatabase();

            String query = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
            Cursor cursor = downloadedDb.rawQuery(query, null);
            // This cursor only serves as a check; showList opens its own helper, database and
            // cursor, and these first ones are then closed.
            if (!(downloadedDb == null) && !(cursor == null)) {
                showList();
            }

            cursor.close();
            downloadedDb.close();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new DBHelper is made on start, restart and resume, replacing the one made in onCreate.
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
     * Rebuilds resultList, the adapter and its listeners from the file each time it is called, so
     * every row's check state is reset to false; it runs from onCreate and again after every
     * upload attempt.
     */
    void showList() {
        String dirPath = Environment.getExternalStorageDirectory() + "/";
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this, "diarydownload.db", dirPath);
        SQLiteDatabase downloadedDb = mySQLiteHelper.getWritableDatabase();
        String query = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
        Cursor cursor = downloadedDb.rawQuery(query, null);
        HashMap<String, Object> map;
        resultList = new ArrayList<HashMap<String, Object>>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                map = new HashMap<String, Object>();
                // tid is kept as an Integer while the other columns are kept as Strings;
                // getListChecked and the check listener cast tid back to int.
                map.put("tid", cursor.getInt(cursor.getColumnIndex("tid")));
                map.put("textcount", (cursor.getString(cursor.getColumnIndex("textcount"))));
                map.put("preview", (cursor.getString(cursor.getColumnIndex("preview"))));
                map.put("backgroundhead", (cursor.getString(cursor.getColumnIndex("backgroundhead"))));
                map.put("preview", (cursor.getString(cursor.getColumnIndex("preview"))));
                map.put("createtime", (cursor.getString(cursor.getColumnIndex("createtime"))));
                map.put("createtime", (cursor.getString(cursor.getColumnIndex("createtime"))));
                map.put("weather", (cursor.getString(cursor.getColumnIndex("weather"))));
                map.put("backgroundmusic", (cursor.getString(cursor.getColumnIndex("backgroundmusic"))));
                map.put("starstate", (cursor.getString(cursor.getColumnIndex("starstate"))));
                map.put("subtitle", (cursor.getString(cursor.getColumnIndex("subtitle"))));
                map.put("category", (cursor.getString(cursor.getColumnIndex("category"))));
                map.put("title", (cursor.getString(cursor.getColumnIndex("title"))));
                // Every row starts unchecked; the select buttons and the adapter's check listener
                // change this entry only.
                map.put("checkstate", false);
                resultList.add(map);
            } while (cursor.moveToNext()); //将光标移动到下一行，从而判断该结果集是否还有下一条数据，如果有则返回true，没有则返回false
        }
        adapter = new MyAdapter(YunPanDatabaseActivity.this, resultList);
        notelist.setAdapter(adapter);
        notelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Log.e("mynote_id1", "" + Integer.parseInt("" + resultList.get(position).get("tid")));

                Intent intent = new Intent(YunPanDatabaseActivity.this, YunPanDatabasePreviewNoteActivity.class);
                // The tid travels as the "mynote_id" extra; the string round trip turns the stored
                // Integer back into an int.
                intent.putExtra("mynote_id", Integer.parseInt("" + resultList.get(position).get("tid")));
                Log.e("getListChecked", "" + Integer.parseInt("" + resultList.get(position).get("tid")));
                YunPanDatabaseActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//动画

            }
        });

        // Removes the row from the in-memory list only; the database file is not changed, so the
        // row comes back on the next showList.
        adapter.setOnItemDeleteClickListener(new MyAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i) {
                toSaveListState();
                resultList.remove(i);
                adapter.notifyDataSetChanged();

            }
        });
        adapter.setOnItemCheckChangeListener(new MyAdapter.onItemCheckChangeListener() {
            @Override
            public void onCheckChangeClick(int i, boolean isChecked) {
                toSaveListState();
                HashMap<String, Object> map;
                map = new HashMap<String, Object>();
                // A fresh map with the same values and the new check state replaces the row at the
                // same index, so list size and order are kept and getListChecked sees the change.
                map.put("tid", (int) resultList.get(i).get("tid"));
                map.put("textcount", (String) resultList.get(i).get("textcount"));
                map.put("preview", (String) resultList.get(i).get("preview"));
                map.put("backgroundhead", (String) resultList.get(i).get("backgroundhead"));
                map.put("preview", (String) resultList.get(i).get("preview"));
                map.put("createtime", (String) resultList.get(i).get("createtime"));
                map.put("createtime", (String) resultList.get(i).get("createtime"));
                map.put("weather", (String) resultList.get(i).get("weather"));
                map.put("backgroundmusic", (String) resultList.get(i).get("backgroundmusic"));
                map.put("starstate", (String) resultList.get(i).get("starstate"));
                map.put("subtitle", (String) resultList.get(i).get("subtitle"));
                map.put("category", (String) resultList.get(i).get("category"));
                map.put("title", (String) resultList.get(i).get("title"));
                map.put("checkstate", isChecked);
                resultList.remove(i);
                resultList.add(i, map);
                adapter.notifyDataSetChanged();

            }
        });

        // Closing here is fine because every value was already copied into resultList, so the
        // adapter never reads the cursor.
        cursor.close();
        downloadedDb.close();

        // The selection buttons appear only once a list exists to act on.
        cloud_database_notelist_item_btn_selectall.setVisibility(View.VISIBLE);
        cloud_database_notelist_item_btn_selectreverse.setVisibility(View.VISIBLE);
        cloud_database_notelist_item_btn_selectno.setVisibility(View.VISIBLE);

        listviewIsVisible = true;

    }

    /**
     * 设置手机物理返回键，返回键点击的事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With rows checked, back clears the selection instead of leaving; with none checked, or
        // while an operation has cleared listviewIsVisible, it finishes with the slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (listviewIsVisible) {
                List<Integer> list = getListChecked();
                if (list.size() > 0) {
                    btnSelectNoList();
                } else if (list.size() == 0) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//动画.

                }

            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//动画.
            }


            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关于Toolbar上的menu的点击事件。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //导航按钮（返回按钮）
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through onBackPressed, not onKeyDown, so it leaves even
            // when rows are checked.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.item_download_cloud_database) {
            // The scroll position is saved before either action so uploadResultHandler can put the
            // list back where it was.
            toSaveListState();
            if (listviewIsVisible) {
                final List<Integer> list = getListChecked();
                if (list.size() > 0) {

                    // The flag is cleared so no second action or selection-clearing back press
                    // runs during the download; both branches of the callback set it back to true.
                    listviewIsVisible = false;
                    preview_Loader.setVisibility(View.VISIBLE);
                    // The task gets the full list and the checked tids; its listener reports
                    // success as a Boolean, which picks the message shown.
                    new DownloadYunPanIntoLocalDatabaseTask(YunPanDatabaseActivity.this, resultList, list).registerListener(new IListener<Boolean>() {
                        @Override
                        public void onCall(Boolean aBoolean) {
                            if (aBoolean == true) {
                                preview_Loader.setVisibility(View.GONE);
                                listviewIsVisible = true;
                                Snackbar.make(findViewById(android.R.id.content).getRootView(), "成功下载" + list.size() + "条笔记，\n并导入本地数据库。", Snackbar.LENGTH_SHORT).show();
                            } else {
                                listviewIsVisible = true;
                                preview_Loader.setVisibility(View.GONE);
                                Snackbar.make(findViewById(android.R.id.content).getRootView(), "导入本地数据库失败。", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }).execute();


                }
            }

            return true;
        }
        // The selected rows are deleted from the local copy first. Only after that is the whole
        // file uploaded, replacing the remote database. listviewIsVisible stays false until
        // showList runs again in uploadResultHandler, and while it is false the download, delete and
        // back-key paths that depend on it are skipped.
        if (item.getItemId() == R.id.item_delete_cloud_database) {
            toSaveListState();
            if (listviewIsVisible) {
                final List<Integer> list = getListChecked();
                if (list.size() > 0) {
                    listviewIsVisible = false;
                    preview_Loader.setVisibility(View.VISIBLE);
                    // The count shown is the number of checked tids, taken before any row is
                    // deleted.
                    Snackbar.make(findViewById(android.R.id.content).getRootView(), "正从云端数据库删除" + list.size() + "条笔记。", Snackbar.LENGTH_SHORT).show();
                    // delete list
                    String dirPath = Environment.getExternalStorageDirectory() + "/";
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this, "diarydownload.db", dirPath);
                    SQLiteDatabase dbX = mySQLiteHelper.getWritableDatabase();
                    for (int i = 0; i < list.size(); i++) {
                        int tid = list.get(i);
                        // Each checked tid is deleted from mynote in the local copy; the list on
                        // screen is not touched until showList rereads the file.
                        dbX.execSQL("delete from mynote where tid='" + tid + "'");
                    }
                    dbX.close();
                    preview_Loader.setVisibility(View.VISIBLE);
                    // The upload runs on its own thread because Android does not allow network
                    // calls on the main thread.
                    new Thread(uploadTask).start();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 加载Toolbar的menu .
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloud_database, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 获取ListView列表被选中的列表id(多个)
     *
     * @return
     */
    public List<Integer> getListChecked() {
        // Collects the tids of checked rows in list order; j always equals list.size(), so add(j,
        // ...) appends. With tids 9, 8, 7 and check states true, false, true the result is [9, 7].
        List<Integer> list = new ArrayList<Integer>();
        int[] checkIntList = new int[resultList.size()];
        int j = 0;

        for (int i = 0; i < resultList.size(); i++) {
            // The state is parsed from its string form, so it reads the same whether a Boolean or
            // a string was stored.
            if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()) == true) {
                list.add(j, (int) resultList.get(i).get("tid"));
                j++;
            }

        }

        return list;
    }

    /**
     * 获取ListView列表被选中的列表id(多个)
     *
     * @return
     */
    public int[] getListChecked2() {
        // Gives the same tids as getListChecked but as an int array: a buffer the size of the
        // whole list is filled, then only its first j entries are copied; three rows with two
        // checked give a length 2 result.
        int[] checkIntList = new int[resultList.size()];
        int j = 0;

        for (int i = 0; i < resultList.size(); i++) {
            if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()) == true) {
                checkIntList[j] = (int) resultList.get(i).get("tid");
                j++;
            }
        }
        int[] checkIntList2 = new int[j];
        for (int i = 0; i < j; i++) {
            checkIntList2[i] = checkIntList[i];
        }
        return checkIntList2;
    }


    /**
     * 全选。
     */
    public void btnSelectAllList() {
        // Checks every row; the adapter redraws only after notifyDataSetChanged.
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 全不选。
     */
    public void btnSelectNoList() {
        // Unchecks every row; onKeyDown also uses this to clear a selection instead of finishing.
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", false);
        }
        adapter.notifyDataSetChanged();
    }

    public void btnFanxuanList() {
        for (int i = 0; i < resultList.size(); i++) {
            // Inverts each row's state; with states true, false, true the result is false, true,
            // false.
            resultList.get(i).put("checkstate", !Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()));
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Created as a field on the main thread, so handleMessage runs on the main looper and may
     * touch views; it reloads the list from the changed file, which clears all checks, then
     * restores the saved scroll position whatever the result.
     */
    Handler uploadResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // "value" is true only when putMethod reported success; a false result or an exception
            // sends false.
            boolean val = msg.getData().getBoolean("value");//接收msg传递过来的参数
            Log.i("mylog", "请求结果为-->" + val);
            showList();
            toRestoreList();
            if (val) {
                preview_Loader.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "上传完成！", Snackbar.LENGTH_SHORT).show();

            } else {
                preview_Loader.setVisibility(View.GONE);
                AlertDialog dialog = new AlertDialog.Builder(YunPanDatabaseActivity.this,
                        R.style.CustomTailDialogTheme)
                        .setMessage("上传失败！\t\t\t\t\t\t")
                        .setCancelable(false)
                        .setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A retry uploads the file as it is now, so the rows deleted
                                // earlier stay deleted; the new thread reports back to this same
                                // handler.
                                new Thread(uploadTask).start();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.show();
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "上传失败！", Snackbar.LENGTH_SHORT).show();
            }


        }
    };
    /**
     * Runs on a worker thread started by the delete action or by the retry button. It uploads the
     * whole local "diarydownload.db" file over WebDAV to the remote path under
     * "iMoodNotes/database/diary.db". Every outcome, including an exception, ends in exactly one
     * message to uploadResultHandler, so the loader is always hidden again.
     */
    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preview_Loader.setVisibility(View.VISIBLE);
                }
            });
            AppPreferences appPreferences2 = new AppPreferences(getApplicationContext());
            // Missing settings read back as "empty" and are passed to the WebDAV client unchanged,
            // so the failure shows up as a false result or an exception.
            String webdavLoginAddress = appPreferences2.getString("webdavLoginAddress", "empty");
            String webdavLoginaccount = appPreferences2.getString("webdavLoginaccount", "empty");
            String webdavLoginpassword = appPreferences2.getString("webdavLoginpassword", "empty");

            try {
                String pathName = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
                WebDav webdav = WebDavFactory.withJackRabbitWebDav(webdavLoginaccount, webdavLoginpassword);
                // The remote path is plain concatenation: a stored address "A/" gives
                // "A/iMoodNotes/database/diary.db", so the address must end with a slash for the
                // folder to be separated.
                boolean uploaded = webdav.putMethod(webdavLoginAddress + "iMoodNotes" + "/database/diary.db", pathName);

                Log.i("mylog", "请求结果为-->" + "putMethodputMethod" + uploaded);

                if (uploaded) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("value", true);
                    msg.setData(data);
                    // 发送消息
                    uploadResultHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("value", false);
                    msg.setData(data);
                    // 发送消息
                    uploadResultHandler.sendMessage(msg);
                }


            } catch (Exception e) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("value", false);
                msg.setData(data);
                // 发送消息
                uploadResultHandler.sendMessage(msg);
            }

        }
    };
    /**
     * Scroll state shared by toSaveListState and toRestoreList: the first visible row's index and
     * its top offset in pixels.
     */
    int index_Position = 0;
    int top = 0;

    // 记住当前的滚动位置
    private void toSaveListState() {
        index_Position = notelist.getFirstVisiblePosition();
        View v = notelist.getChildAt(0);
        // With no visible child, as with an empty list, the offset falls back to 0.
        top = (v == null) ? 0 : v.getTop();

    }

    // 恢复之前的滚动位置
    private void toRestoreList() {
        // Puts the saved row back at its saved offset, for example row 5 at -40 px; needed because
        // showList sets a new adapter, which would start the list at the top.
        notelist.setSelectionFromTop(index_Position, top);
    }

}
