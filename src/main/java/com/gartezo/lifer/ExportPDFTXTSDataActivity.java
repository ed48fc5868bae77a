/*
 * Lists the notes whose mode is 0 from the local database as a checkable list and exports the
 * checked ones in the format picked by the "exportmode" intent extra: one merged text file,
 * several text files, an HTML file sent to the system print framework, or an Excel workbook.
 * showList rebuilds resultList (one map per note plus a "checkstate" flag) and binds it to
 * MyAdapter. The select buttons, the back key and getListChecked all read or flip that flag. The
 * export menu item gathers the checked tids, hides nothing but shows preview_Loader and clears
 * listviewIsVisible, then starts the task for the mode, whose listener restores both. Separately,
 * uploadTask puts a database file on a WebDAV server from a worker thread and reports through
 * uploadResultHandler on the main thread.
 */
package com.gartezo.lifer;

import android.content.Context;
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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ajts.androidmads.library.SQLiteToExcel;
import com.lannorix.lib.webdav.WebDav;
import com.lannorix.lib.webdav.WebDavFactory;
import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.ExportDatabaseForPathTask;
import com.gartezo.utils.ExportDbToMultiTxtTask;
import com.gartezo.utils.ExportDbToPDFTask;
import com.gartezo.utils.ExportDbToSingleTxtTask;
import com.gartezo.utils.IListener;
import com.gartezo.utils.utils.ThemeUtils;
import com.velvotor.test.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.talbero.colorful.ColorfulActivity;

public class ExportPDFTXTSDataActivity extends ColorfulActivity {

    /**
     * Replaced with a new DBHelper in onStart, onRestart and onResume, so showList always reads
     * through the most recently created helper.
     */
    private DBHelper dbHelper;
    WebView mWebView;
    MyAdapter adapter;
    /**
     * Rows in the same order as the adapter's positions, so a list position indexes straight into
     * it. "tid" holds an Integer, the other columns Strings and "checkstate" a Boolean; the casts
     * in the check listener and getListChecked rely on those types.
     */
    ArrayList<HashMap<String, Object>> resultList;

     /**
      * Becomes true once showList has bound the list. It is false while an export task runs, which
      * turns off the export item and makes back close the page at once.
      */
     boolean listviewIsVisible = false;
     /**
      * Set in onCreate to a quarter of the screen width after a 32dp margin; with 1080px and 32dp
      * equal to 96px that is (1080 - 96) / 4 = 246.
      */
     private int swiper_item_with;
     private DisplayMetrics dm = null;
    ImageView ic_clouddatabase_bg_img;
    Button cloud_database_notelist_item_btn_selectall,
            cloud_database_notelist_item_btn_selectreverse,
            cloud_database_notelist_item_btn_selectno;
    String bmobFileDeleteUrl;
    private RelativeLayout preview_Loader;
    private SwipeMenuListView notelist;

    /**
     * Mode 1 is merged TXT, 2 is several TXT files, 3 is HTML for printing, 4 is Excel. It stays 1
     * when the extra is absent, and other values match no title and no export branch.
     */
    int exportmode = 1;//导出模式

    /**
     * 处理上传结果
     */
    Handler uploadResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean val = msg.getData().getBoolean("value");
            Log.i("mylog", "请求结果为-->" + val);
            // showList rebuilds the rows with every check cleared and sets a new adapter, so
            // toRestoreList has to come after it to scroll back to the position saved by
            // toSaveListState.
            showList();
            toRestoreList();
            if (val) {
                preview_Loader.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content).getRootView(),
                        "上传完成！",
                        Snackbar.LENGTH_SHORT).show();
            } else {
                preview_Loader.setVisibility(View.GONE);
                AlertDialog dialog = new AlertDialog.Builder(ExportPDFTXTSDataActivity.this,
                        R.style.CustomTailDialogTheme).setMessage("上传失败！\t\t\t\t\t\t")
                        .setCancelable(false)
                        .setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry starts the same Runnable again on a new thread, so it
                                // repeats the whole upload and reports to this handler again.
                                new Thread(uploadTask).start();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                Snackbar.make(findViewById(android.R.id.content).getRootView(),
                        "上传失败！",
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 将数据库文件上传到WebDAV
     */
    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    preview_Loader.setVisibility(View.VISIBLE);
                }
            });
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            // A missing preference gives "empty" rather than null.
            String path = appPreferences.getString("webdavLoginAddress", "empty");
            String account = appPreferences.getString("webdavLoginaccount", "empty");
            String password = appPreferences.getString("webdavLoginpassword", "empty");
            try {
                // The local file uploaded is diarydownload.db at the root of external storage.
                String pathName = Environment.getExternalStorageDirectory() + "/diarydownload.db";
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account, password);
                // The stored address is joined directly to the relative remote path, so only an
                // address ending in a slash makes diary.db land under that folder.
                boolean uploaded = webDav.putMethod(path + "iMoodNotes/database/diary.db", pathName);
                Log.i("mylog", "请求结果为-->putMethodputMethod" + uploaded);
                if (uploaded) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("value", true);
                    msg.setData(data);
                    uploadResultHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("value", false);
                    msg.setData(data);
                    uploadResultHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("value", false);
                msg.setData(data);
                uploadResultHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the content view is set, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_clouddatabase_mynotelist);


        // The mode only comes from the launching Intent. The toolbar title below is chosen from it
        // before the toolbar becomes the action bar.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("exportmode")) {
                exportmode = extras.getInt("exportmode");
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        if (exportmode == 1) {
            toolbar.setTitle("合并TXT");
        } else if (exportmode == 2) {
            toolbar.setTitle("多个TXT");
        } else if (exportmode == 3) {
            toolbar.setTitle("合并PDF");
        } else if (exportmode == 4) {
            toolbar.setTitle("合并EXCEL");
        }
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        ic_clouddatabase_bg_img = (ImageView) findViewById(R.id.ic_clouddatabase_bg_img);
        // The background image is hidden and not shown again in this class.
        ic_clouddatabase_bg_img.setVisibility(View.INVISIBLE);

        preview_Loader = (RelativeLayout) findViewById(R.id.setting_page_preview_Loader);
        // Kept hidden until an export or upload is running.
        preview_Loader.setVisibility(View.GONE);
        notelist = (SwipeMenuListView) findViewById(R.id.notelist);


        cloud_database_notelist_item_btn_selectall = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectall);
        cloud_database_notelist_item_btn_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelectAllList();
            }
        });

        cloud_database_notelist_item_btn_selectreverse = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectreverse);
        cloud_database_notelist_item_btn_selectreverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFanxuanList();
            }
        });

        cloud_database_notelist_item_btn_selectno = (Button) findViewById(R.id.cloud_database_notelist_item_btn_selectno);
        cloud_database_notelist_item_btn_selectno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelectNoList();
            }
        });

        // The three selection buttons stay hidden until showList has bound rows and shows them.
        cloud_database_notelist_item_btn_selectall.setVisibility(View.INVISIBLE);
        cloud_database_notelist_item_btn_selectreverse.setVisibility(View.INVISIBLE);
        cloud_database_notelist_item_btn_selectno.setVisibility(View.INVISIBLE);

        notelist.setVisibility(View.VISIBLE);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width available to a swipe item, computed once from the display metrics read just above.
        swiper_item_with = (dm.widthPixels - Util.dpToPx(getApplicationContext(), 16 + 16)) / 4;

        // Reports the long press as not handled and does nothing else.
        notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                return false;

            }
        });


        // 数据库实例对象
        dbHelper = new DBHelper(this);
        // Runs the same query as showList and uses the cursor only for a non-null check. showList
        // then runs its own query, and both this cursor and database are closed after it returns.
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();

        String strSQL = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
        Cursor c = sdb.rawQuery(strSQL, null);
        if (sdb != null && c != null) {
            showList();
        }
        c.close();
        sdb.close();
    }

    /**
     * onStart, onRestart and onResume each replace dbHelper with a fresh instance, so later calls
     * to showList go through the latest one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // get data base
        dbHelper = new DBHelper(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // get data base
        dbHelper = new DBHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // get data base
        dbHelper = new DBHelper(this);
    }

    /**
     * 多选框赋值
     */
    void showList() {
// 数据库实例对象
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        String strSQL = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
        Cursor c = sdb.rawQuery(strSQL, null);
        resultList = new ArrayList<HashMap<String, Object>>();
        // With no matching rows resultList stays empty and the adapter shows nothing, but the
        // selection buttons below are still made visible.
        if (c != null && c.moveToFirst()) {
            do {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // tid is kept as an Integer because getListChecked and the check listener cast it
                // back to int.
                map.put("tid", c.getInt(c.getColumnIndex("tid")));
                map.put("textcount", c.getString(c.getColumnIndex("textcount")));
                map.put("preview", c.getString(c.getColumnIndex("preview")));
                map.put("backgroundhead", c.getString(c.getColumnIndex("backgroundhead")));
                map.put("preview", c.getString(c.getColumnIndex("preview")));
                map.put("createtime", c.getString(c.getColumnIndex("createtime")));
                map.put("createtime", c.getString(c.getColumnIndex("createtime")));


                map.put("weather", c.getString(c.getColumnIndex("weather")));

                map.put("backgroundmusic", c.getString(c.getColumnIndex("backgroundmusic")));

                map.put("starstate", c.getString(c.getColumnIndex("starstate")));
                map.put("subtitle", c.getString(c.getColumnIndex("subtitle")));


                map.put("category", c.getString(c.getColumnIndex("category")));

                map.put("title", c.getString(c.getColumnIndex("title")));

                // Every row starts unchecked, so a fresh list has nothing to export until the user
                // checks rows.
                map.put("checkstate", false);


                resultList.add(map);
            }
            while (c.moveToNext());
        }

        adapter = new MyAdapter(ExportPDFTXTSDataActivity.this, resultList);
        notelist.setAdapter(adapter);
        // A tap opens the preview page for the note at that position, passing its tid as the
        // "mynote_id" extra.
        notelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("mynote_id1", "" + Integer.parseInt("" + resultList.get(position).get("tid")));


                Intent intent = new Intent(ExportPDFTXTSDataActivity.this, PageOneMultiChoicePreviewActivity.class);
                // The string round trip turns the stored Integer into the int extra.
                intent.putExtra("mynote_id", Integer.parseInt("" + resultList.get(position).get("tid")));

                Log.e("getListChecked", "" + Integer.parseInt("" + resultList.get(position).get("tid")));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        // Removes the row from resultList only. Nothing here touches the database, so the next
        // showList brings the note back.
        adapter.setOnItemDeleteClickListener(new MyAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i) {

                toSaveListState();
                resultList.remove(i);
                adapter.notifyDataSetChanged();

            }
        });
        // Builds a copy of the row with the new checkstate and puts it back at the same index.
        // Removing and then adding at i keeps the order, so positions stay in step with the
        // adapter.
        adapter.setOnItemCheckChangeListener(new MyAdapter.onItemCheckChangeListener() {
            @Override
            public void onCheckChangeClick(int i, boolean check) {
                toSaveListState();
                HashMap<String, Object> map = new HashMap<String, Object>();
                // These casts throw ClassCastException if a row ever holds tid as anything but
                // Integer, or another column as anything but String.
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

                map.put("checkstate", check);

                resultList.remove(i);
                resultList.add(i, map);

                adapter.notifyDataSetChanged();

            }
        });


        // The cursor can close here because every value has already been copied into the maps.
        c.close();

        cloud_database_notelist_item_btn_selectall.setVisibility(View.VISIBLE);
        cloud_database_notelist_item_btn_selectreverse.setVisibility(View.VISIBLE);
        cloud_database_notelist_item_btn_selectno.setVisibility(View.VISIBLE);
        listviewIsVisible = true;
    }

    /**
     * 返回键：有选中项时先取消全部选择，否则关闭页面
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here (true). Other keys go to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // While the list is shown, a first back press clears any checks and keeps the page
            // open. A press with nothing checked closes it. While an export runs the flag is
            // false, so back closes the page at once.
            if (listviewIsVisible) {
                List<Integer> list = getListChecked();
                if (list.size() > 0) {
                    btnSelectNoList();
                } else if (list.size() == 0) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }


        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();

        // The toolbar's back arrow is routed to onBackPressed.
        if (id == android.R.id.home) {

            onBackPressed();

        } else if (id == R.id.item_export_data) {

            // Stores the scroll position before exporting. Only the upload handler calls
            // toRestoreList.
            toSaveListState();

            if (listviewIsVisible) {

                // tids of the checked rows in list order. With none checked the item does nothing
                // and shows no message.
                final List<Integer> list = getListChecked();

                if (list.size() > 0) {
                    // The flag is cleared and the loader shown before the task starts. Every
                    // listener branch of modes 1 to 4 sets them back.
                    listviewIsVisible = false;
                    preview_Loader.setVisibility(View.VISIBLE);
                    if (exportmode == 1) {
                        // Mode 1 passes every checked tid to one task. Both outcomes end the busy
                        // state, and only the snackbar text differs.
                        new ExportDbToSingleTxtTask(this, list).registerListener( new IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean aBoolean) {
                                if (aBoolean) {
                                    preview_Loader.setVisibility(View.GONE);
                                    listviewIsVisible = true;
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导出文本成功！",
                                            Snackbar.LENGTH_SHORT ).show();

                                } else {
                                    preview_Loader.setVisibility(View.GONE);
                                    listviewIsVisible = true;
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导出文本失败！",
                                            Snackbar.LENGTH_SHORT ).show();

                                }
                            }
                        }).execute();
                    } else if (exportmode == 2) {
                        // Mode 2 has the same shape as mode 1 but uses ExportDbToMultiTxtTask.
                        new ExportDbToMultiTxtTask(this, list).registerListener( new IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean aBoolean) {
                                if (aBoolean) {
                                    preview_Loader.setVisibility(View.GONE);
                                    listviewIsVisible = true;
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导出文本成功！",
                                            Snackbar.LENGTH_SHORT ).show();

                                } else {
                                    preview_Loader.setVisibility(View.GONE);
                                    listviewIsVisible = true;
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导出文本失败！",
                                            Snackbar.LENGTH_SHORT ).show();

                                }
                            }
                        }).execute();

                    } else if (exportmode == 3) {

                        // Mode 3 writes no PDF here. The task fills an HTML file under /notes/,
                        // and on success doWebViewPrint passes that file to the print framework.
                        final String savePath;
                        // "HH" is the 24-hour clock and seconds are included, so exports in the
                        // morning and afternoon, or twice in one minute, get their own file names.
                        String dateStamp = (String) DateFormat.format("yyyy-MM-dd_HH-mm-ss", (new Date()));
                        savePath = Environment.getExternalStorageDirectory() + "/notes/多条笔记html" + dateStamp + ".html";  //想要生成的html文件的名字

                        // mkdir creates one level only, which is enough because its parent is the
                        // external storage root.
                        File notesDir = new File(Environment.getExternalStorageDirectory() + "/notes/");
                        if (!notesDir.exists()) {
                            notesDir.mkdir();
                        }

                        new ExportDbToPDFTask( this, savePath, list).registerListener( new IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean aBoolean) {
                                // On failure the busy state ends silently, with no snackbar.
                                if (aBoolean) {

                                    doWebViewPrint(savePath);
                                    listviewIsVisible = true;
                                    preview_Loader.setVisibility(View.GONE);


                                } else {
                                    listviewIsVisible = true;
                                    preview_Loader.setVisibility(View.GONE);
                                }
                            }
                        }).execute();

                    } else if (exportmode == 4) {
                        preview_Loader.setVisibility(View.VISIBLE);


                        // /notes has to exist before /notes/Excel, since mkdir does not create
                        // missing parents; reversing the two steps would leave the Excel folder
                        // uncreated on first use.
                        File notesDir = new File(Environment.getExternalStorageDirectory() + "/notes/");
                        if (!notesDir.exists()) {
                            notesDir.mkdir();
                        }
                        String excelDirPath = Environment.getExternalStorageDirectory() + "/notes/Excel/";
                        File excelDir = new File(excelDirPath);
                        if (!excelDir.exists()) {
                            excelDir.mkdir();
                        }
                        // Named "Excel" plus the getCurrentTime stamp. Any older file with that
                        // exact name is deleted first.
                        final String xlsName = "Excel" + getCurrentTime() + ".xls";
                        final String xlsPath = Environment.getExternalStorageDirectory() + "/notes/Excel/" + xlsName;
                        // Scratch database that the export task fills and SQLiteToExcel reads. It
                        // is deleted before the task runs and again in the completed, error and
                        // failed paths.
                        final String pathNamedb = Environment.getExternalStorageDirectory() + "/notes/DBXLS.db";
                        final File xlsFile = new File(xlsPath);
                        if (xlsFile.exists()) {
                            xlsFile.delete();
                        }
                        final File filedb = new File(pathNamedb);
                        if (filedb.exists()) {
                            filedb.delete();
                        }

                        // This task's listener type comes from a different package than the
                        // IListener used by modes 1 to 3. pathNamedb has to be where the task
                        // writes "DBXLS.db", because SQLiteToExcel reads from that path.
                        new ExportDatabaseForPathTask(this, "DBXLS.db", list).registerListener( new com.zxy.recovery.core.IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Reads the scratch database and writes every table in it into
                                    // xlsName inside /notes/Excel/.
                                    SQLiteToExcel sqliteToExcel = new SQLiteToExcel(ExportPDFTXTSDataActivity.this,
                                            pathNamedb,
                                            Environment.getExternalStorageDirectory() + "/notes/Excel/");

                                    sqliteToExcel.exportAllTables(xlsName, new SQLiteToExcel.ExportListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onCompleted(String filePath) {
                                            // On success only the scratch database is removed; the
                                            // workbook stays, and its path is shown in a long
                                            // snackbar.
                                            if (filedb.exists()) {
                                                filedb.delete();
                                            }
                                            preview_Loader.setVisibility(View.GONE);
                                            listviewIsVisible = true;
                                            Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                                    "导出成功！文件在" + xlsPath,
                                                    Snackbar.LENGTH_LONG).show();


                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // On error both the scratch database and any partial
                                            // workbook are removed before the message is shown.
                                            if (filedb.exists()) {
                                                filedb.delete();
                                            }
                                            if (xlsFile.exists()) {
                                                xlsFile.delete();
                                            }
                                            preview_Loader.setVisibility(View.GONE);
                                            listviewIsVisible = true;
                                            Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                                    "导出失败" + e,
                                                    Snackbar.LENGTH_LONG).show();

                                        }
                                    });

                                } else {
                                    // If building the scratch database failed, SQLiteToExcel never
                                    // runs and any leftovers are removed.
                                    if (filedb.exists()) {
                                        filedb.delete();
                                    }
                                    if (xlsFile.exists()) {
                                        xlsFile.delete();
                                    }
                                    preview_Loader.setVisibility(View.GONE);
                                    listviewIsVisible = true;
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导出失败！",
                                            Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }).execute();

                    }
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Time stamp for file names: the year, then month, day, hour (24h), minute and second, each
     * padded to two digits. For month 3, day 7 at 09:05:02 the part after the year is
     * "0307090502".
     */
    public String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        String temSECOND = "" + c.get(Calendar.SECOND);
        String temMINUTE = "" + c.get(Calendar.MINUTE);
        String temHOUR = "" + c.get(Calendar.HOUR_OF_DAY);
        // Seconds, minutes and hours are padded by hand to two digits, so 9 becomes "09" while 10
        // stays "10".
        if (c.get(Calendar.SECOND) <= 9) {
            temSECOND = "0" + c.get(Calendar.SECOND);
        }
        if (c.get(Calendar.MINUTE) <= 9) {
            temMINUTE = "0" + c.get(Calendar.MINUTE);
        }
        if (c.get(Calendar.HOUR_OF_DAY) <= 9) {
            temHOUR = "0" + c.get(Calendar.HOUR_OF_DAY);
        }
        // Calendar.MONTH counts from 0, hence the + 1 before %02d pads month and day.
        return "" + c.get(Calendar.YEAR) + String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)) + temHOUR + temMINUTE + temSECOND;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies item_export_data, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_export_data, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 获取多选框状态
     */
    public List<Integer> getListChecked() {

        List<Integer> list = new ArrayList<>();

        int[] checkIntList = new int[resultList.size()];
        int j = 0;
        for (int i = 0; i < resultList.size(); i++) {
            if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString())) {
                list.add(j,(int) resultList.get(i).get("tid"));
                j++;
            }
        }

        return list;

    }

    /**
     * Same selection as an int array: checked tids fill a scratch array sized to all rows, then
     * the first j are copied out. With five rows and rows 1 and 3 checked, j is 2 and the result
     * is {tid of row 1, tid of row 3}.
     */
    public int[] getListChecked2() {

        int[] checkIntList = new int[resultList.size()];
        int j = 0;
        for (int i = 0; i < resultList.size(); i++) {
            if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString())) {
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
     * 多选框处理 全选
     */
    public void btnSelectAllList() {
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", true);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 多选框处理 全不选
     */
    public void btnSelectNoList() {
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 多选框处理 反选
     */
    public void btnFanxuanList() {
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", !Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 多选框处理 保存列表点击处，避免重新刷新
     */
    int index_Position = 0;
    int top = 0;

    private void toSaveListState() {
        index_Position = notelist.getFirstVisiblePosition();
        View view = notelist.getChildAt(0);
        // With no child views, as in an empty list, the offset falls back to 0.
        top = (view == null) ? 0 : view.getTop();
    }

    /**
     * 多选框处理 恢复点击列表处
     */
    private void toRestoreList() {
        // Scrolls so the saved position sits at the saved pixel offset, putting the list back
        // where it was before showList rebuilt it.
        notelist.setSelectionFromTop(index_Position, top);
    }


    /**
     * Set in doWebViewPrint and read later in onPageFinished as the print job's name.
     */
    String jobName;

    /**
     * The WebView is kept in a field so it stays alive until printing starts. Loading happens
     * later, so the client set after loadUrl is already in place when onPageFinished runs.
     */
    void doWebViewPrint(String pathString) {
        // Create a WebView object specifically for printing
        mWebView = new WebView(this);

        mWebView.loadUrl("file://" + pathString);
        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager

        // Keep a reference to the name of the job to find it in the print spooler

        jobName = "WebViewBasicTextDocument";

        // Client to handle events for the WebView
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any link in the page itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Get a PrintManager instance
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                // Get a print adapter instance
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();

                // Create a print job with name and adapter instance
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());

            }
        });

    }


}
