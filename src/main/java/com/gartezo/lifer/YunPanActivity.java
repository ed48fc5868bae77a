/*
 * Backs up the diary database and note media to a WebDAV server whose address, account and
 * password live in AppPreferences. onCreate wires a download menu and an upload menu. The download
 * menu fetches the cloud database (networkTask3, handler3) or first pulls missing media
 * (networkTask4, handler4). The upload menu exports the local database, then downloads, merges and
 * uploads it, either alone (networkTask2, handler2, networkTask22, handler22) or with media
 * (networkTask11, handler11, networkTask12, handler12). Network work runs on new threads that
 * report to Handlers, and the Handlers drive the shared progress dialog on the main thread.
 */
package com.gartezo.lifer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lannorix.lib.util.URLUtil;
import com.lannorix.lib.webdav.WebDav;
import com.lannorix.lib.webdav.WebDavFactory;
import com.gartezo.utils.ExportDatabaseYunPanTask;
import com.gartezo.utils.IListener;
import com.gartezo.utils.MergeDatabaseYunPanTask;
import com.gartezo.utils.utils.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.talbero.colorful.ColorfulActivity;

public class YunPanActivity extends ColorfulActivity {
    LinearLayout yunpan_auto_backup_layout;
    LinearLayout yunpan_clouddown_layout;
    LinearLayout yunpan_localupload_layout;
    RelativeLayout yunpan_cover;
    SwitchView yunpan_auto_backup_layout_switch;
    TextView yunpan_auto_backup_layout_summary;
    /**
     * The login dialog now on screen. Each call to showWebDavLogin replaces it, and
     * networkTaskCheckLogin dismisses it once the entered address is found on the server.
     */
    AlertDialog dialoglogin;
    ProgressDialog progressDialog;
    ProgressDialog progressDialogAccount;
    /**
     * Login dialog input. The login button writes these on the UI thread just before
     * networkTaskCheckLogin starts. That thread and handlerCheckLogin read them, and the handler
     * saves them to preferences only after the server confirms the address.
     */
    String webdavLoginAddress;
    String webdavLoginaccount;
    String webdavLoginpassword;

    /**
     * Background check of the stored credentials. It asks the server whether the saved address
     * exists and posts the boolean under "valueAccount" to handlerCheckAccount. Missing
     * preferences come back as the string "empty". If the request throws, an empty message is
     * posted, which reads as false.
     */
    Runnable networkTaskCheckAccount = new Runnable() {
        @SuppressWarnings("unchecked")
        public void run() {
            AppPreferences appPreferences2  = new AppPreferences(getApplicationContext());
            // The literal "empty" is the default for every missing key and also what logout
            // writes. An app with no saved login therefore probes the address "empty", and unless
            // the server confirms it, the result is false and the login dialog opens.
            String path = appPreferences2.getString("webdavLoginAddress", "empty");
            final String account  = appPreferences2.getString("webdavLoginaccount", "empty");
            final String password = appPreferences2.getString("webdavLoginpassword", "empty");
            boolean exists;
            try {
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                exists = webDav.exists(path);
                if(exists){
                    Log.i("mylogexists","请求结果为-->exists");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("valueAccount", true);
                    msg.setData(data);
                    handlerCheckAccount.sendMessage(msg);
                }else {
                    Log.i("mylogexists","请求结果为-->unexists");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("valueAccount", false);
                    msg.setData(data);
                    handlerCheckAccount.sendMessage(msg);
                }

            } catch (Exception e1) {
                handlerCheckAccount.sendEmptyMessage(0);
            }
        }
    };
    /**
     * A Handler built without a Looper argument binds to the thread that creates it. These field
     * initialisers run during construction on the main thread, so handleMessage may touch views. A
     * false value covers both a missing address and a failed request, and either one opens the
     * login dialog.
     */
    Handler handlerCheckAccount = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The exception path sends an empty message whose Bundle has no "valueAccount" key, so
            // getBoolean returns its default of false.
            boolean val = msg.getData().getBoolean("valueAccount");
            Log.i("mylog", "请求结果为-->" + val);
            if (val) {

                Snackbar.make(findViewById(android.R.id.content).getRootView(), "状态正常！", Snackbar.LENGTH_SHORT).show();
            } else {
                showWebDavLogin();
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "未检测到正确的登录信息！", Snackbar.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Checks the values typed into the login dialog, which are read from fields set just before
     * this thread starts. The login dialog is dismissed only when the address exists. On an
     * exception an empty message (false) is posted and the dialog stays open.
     */
    Runnable networkTaskCheckLogin = new Runnable() {
        @SuppressWarnings("unchecked")
        public void run() {

            boolean exists;
            try {
                // The dialog fields were copied before this thread started, so edits made while
                // the check runs do not affect it. Another button press overwrites the shared
                // fields and starts a second, independent check.
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(webdavLoginaccount,webdavLoginpassword);
                exists = webDav.exists(webdavLoginAddress);
                if(exists){
                    Log.i("mylogexists","请求结果为-->exists");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("valueLogin", true);
                    msg.setData(data);
                    handlerCheckLogin.sendMessage(msg);
                    dialoglogin.dismiss();

                }else {
                    Log.i("mylogexists","请求结果为-->unexists");
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("valueLogin", false);
                    msg.setData(data);
                    handlerCheckLogin.sendMessage(msg);
                }
            } catch (Exception e1) {
                handlerCheckLogin.sendEmptyMessage(0);
            }


        }
    };



    /**
     * On success the three typed values are stored under the same keys that every network task
     * reads, so all later uploads and downloads use them. On failure nothing is stored and the
     * previously saved credentials remain.
     */
    Handler handlerCheckLogin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean val = msg.getData().getBoolean("valueLogin");
            Log.i("mylog", "请求结果为-->" + val);
            if (val) {
                AppPreferences appPreferences2  = new AppPreferences(getApplicationContext());

                appPreferences2.put("webdavLoginAddress", webdavLoginAddress);
                appPreferences2.put("webdavLoginaccount", webdavLoginaccount);
                appPreferences2.put("webdavLoginpassword", webdavLoginpassword);
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "关联成功！", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "关联失败，请检查登录信息是否正确！建议点击使用说明获取帮助。", Snackbar.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Window features must be requested before any content is added, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        ThemeUtils.getCurrentTheme(this);

        setContentView(R.layout.activity_yunpan);
        /**
         * 设置Toolbar相关
         */
        final Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("坚果云盘");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));

        setSupportActionBar(toolbar);
        final AppPreferences appPreferences  = new AppPreferences(getApplicationContext());

        yunpan_cover=(RelativeLayout)findViewById(R.id.yunpan_cover);
        // Setting a listener makes the cover clickable. Taps on it are then consumed instead of
        // reaching the rows beneath, even though the listener itself does nothing.
        yunpan_cover.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        // One progress dialog serves every flow, and each flow only changes its message. It
        // ignores back presses and outside touches, so it stays until a result handler such as
        // handler3, handler12, handler22 or handler1 dismisses it.
        progressDialog = new ProgressDialog(YunPanActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置提示信息
        progressDialog.setMessage("正在处理任务...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        yunpan_auto_backup_layout = (LinearLayout)findViewById(R.id.yunpan_auto_backup_layout);


        yunpan_clouddown_layout = (LinearLayout)findViewById(R.id.yunpan_clouddown_layout);
        yunpan_localupload_layout = (LinearLayout)findViewById(R.id.yunpan_localupload_layout);


        yunpan_auto_backup_layout_switch=(SwitchView)findViewById(R.id.yunpan_auto_backup_layout_switch);
        yunpan_auto_backup_layout_summary=(TextView)findViewById(R.id.yunpan_auto_backup_layout_summary);
        Log.e("ItemPosition1", "");
        Log.e("ItemPosition1", "" + null);
        // The switch and its summary start from the stored yunpan_auto_backup flag, which reads as
        // false when it was never set.
        if(appPreferences.getBoolean("yunpan_auto_backup", false)){
            yunpan_auto_backup_layout_switch.setOpened(true);
            yunpan_auto_backup_layout_summary.setText("已开启");
        }else{
            yunpan_auto_backup_layout_switch.setOpened(false);
            yunpan_auto_backup_layout_summary.setText("已关闭");
        }

        // Tapping the row flips the switch by hand. The row and the switch's own listener write
        // the same preference and update the summary the same way, so either gesture leaves all
        // three in step.
        yunpan_auto_backup_layout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                 if (yunpan_auto_backup_layout_switch.isOpened()) {
                    //关闭
                    appPreferences.put("yunpan_auto_backup", false);
                    yunpan_auto_backup_layout_switch.setOpened(false);
                    yunpan_auto_backup_layout_summary.setText("已关闭");
                } else {
                    //开启
                    appPreferences.put("yunpan_auto_backup", true);
                    yunpan_auto_backup_layout_switch.setOpened(true);
                    yunpan_auto_backup_layout_summary.setText("已开启");

                }
            }

        });


        // The switch's listener mirrors the row handler: it stores the new flag, forces the switch
        // state and updates the summary text.
        yunpan_auto_backup_layout_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                appPreferences.put("yunpan_auto_backup", true);
                yunpan_auto_backup_layout_switch.setOpened(true);
                yunpan_auto_backup_layout_summary.setText("已开启");
            }

            @Override
            public void toggleToOff(View view) {
                appPreferences.put("yunpan_auto_backup", false);
                yunpan_auto_backup_layout_switch.setOpened(false);
                yunpan_auto_backup_layout_summary.setText("已关闭");
            }
        });

        // Builds a two-row chooser. img_list and name_list are parallel arrays, so index i gives a
        // row's icon and label. Row positions 0 and 1 select the database download and the media
        // download in the switch below.
        yunpan_clouddown_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = null;
                builder = new AlertDialog.Builder(YunPanActivity.this, R.style.BaseDialogTheme);
                // The chooser's layout has a ListView as its root, which the cast relies on.
                ListView listView = (ListView) LayoutInflater.from(YunPanActivity.this).inflate(R.layout.alertdialog_txt_pdf_export, null);
                int img_list[] =
                        {
                                R.drawable.ic_dialog_yunpan_database,
                                R.drawable.ic_dialog_yunpan_picture,
                        };
                String name_list[] = { "下载文字数据", "下载图文资源" };
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> map;
                // SimpleAdapter keeps a reference to list, so filling the list after construction
                // but before setAdapter is enough for both rows to appear.
                SimpleAdapter adapter = new SimpleAdapter(YunPanActivity.this, list, R.layout.drawer_list_item_format,
                        new String[] { "icons", "text" }, new int[] { R.id.img_drawer_icons, R.id.tx_drawer_text });
                for (int i = 0; i < name_list.length; i++) {
                    map = new HashMap<String, Object>();
                    map.put("icons", img_list[i]);
                    map.put("text", name_list[i]);
                    list.add(map);
                }
                listView.setAdapter(adapter);
                builder.setView(listView);
                // builder.show creates and shows the dialog in one call. The result is kept final
                // so the item listener can close the chooser.
                final AlertDialog dialog = builder.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        switch (position) {
                            case 0: {
                                progressDialog.setMessage("正在下载数据库");
                                progressDialog.show();
                                // Each flow replaces all path lists with new empty ones before
                                // starting. Entries from an earlier run then cannot leak into the
                                // comparisons between local and cloud names.
                                localFolders2 = null;
                                localFiles2 = null;
                                cloudFilesCN = null;
                                localFolders = null;
                                localFiles = null;
                                cloudFolders = null;
                                cloudFiles = null;
                                localFolders2 = new ArrayList<String>();
                                localFiles2 = new ArrayList<String>();
                                cloudFilesCN = new ArrayList<String>();
                                localFolders = new ArrayList<String>();
                                localFiles = new ArrayList<String>();
                                cloudFolders = new ArrayList<String>();
                                cloudFiles = new ArrayList<String>();
                                // The previous downloaded copy is deleted first, so whatever file
                                // exists after networkTask3 runs was written by this fetch.
                                String pathNamedownload = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
                                File filedownload = new File(pathNamedownload);
                                if (filedownload.exists()) {
                                    filedownload.delete();
                                }
                                // networkTask3 downloads the database. handler3 then closes the
                                // progress dialog and, on success, opens YunPanDatabaseActivity.
                                new Thread(networkTask3).start();
                                break;
                            }
                            case 1: {
                                // Media downloads start at once only on a connected WiFi network.
                                // Otherwise a warning dialog appears, and its positive button
                                // repeats these same steps.
                                if (isWiFiActive(YunPanActivity.this)) {
                                    progressDialog.setMessage("正在下载数据");
                                    progressDialog.show();
                                    File notesfolder = new File(Environment.getExternalStorageDirectory() + "/notes");

                                    localFolders2 = null;
                                    localFiles2 = null;
                                    cloudFilesCN = null;
                                    localFolders = null;
                                    localFiles = null;
                                    cloudFolders = null;
                                    cloudFiles = null;
                                    localFolders2 = new ArrayList<String>();
                                    localFiles2 = new ArrayList<String>();
                                    cloudFilesCN = new ArrayList<String>();
                                    localFolders = new ArrayList<String>();
                                    localFiles = new ArrayList<String>();
                                    cloudFolders = new ArrayList<String>();
                                    cloudFiles = new ArrayList<String>();
                                    AppPreferences appPreferences2 = new AppPreferences(getApplicationContext());
                                    // pathYUNPAN must be read before getLocalDirectory, because
                                    // that method uses it to map local paths into cloud form.
                                    // getLocalDirectory fills localFiles2 here on the UI thread,
                                    // and networkTask4 then removes those entries from the cloud
                                    // listing.
                                    pathYUNPAN = appPreferences2.getString("webdavLoginAddress", "empty");
                                    getLocalDirectory(notesfolder);
                                    // When networkTask4 ends, handler4 starts networkTask3. A
                                    // media download therefore also fetches the cloud database and
                                    // finishes in handler3.
                                    new Thread(networkTask4).start();

                                } else {
                                    // The warning only asks. Nothing is reset or started unless
                                    // the positive button is pressed, and cancel leaves the lists
                                    // and progress dialog as they were.
                                    AlertDialog dialog1 = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme).
                                            setMessage("图文资源可能耗费较多数据流量，建议在WIFI下操作！").
                                            setPositiveButton("坚决下载", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    progressDialog.setMessage("正在下载数据");
                                                    progressDialog.show();
                                                    File notesfolder = new File(Environment.getExternalStorageDirectory() + "/notes");

                                                    localFolders2 = null;
                                                    localFiles2 = null;
                                                    cloudFilesCN = null;
                                                    localFolders = null;
                                                    localFiles = null;
                                                    cloudFolders = null;
                                                    cloudFiles = null;
                                                    localFolders2 = new ArrayList<String>();
                                                    localFiles2 = new ArrayList<String>();
                                                    cloudFilesCN = new ArrayList<String>();
                                                    localFolders = new ArrayList<String>();
                                                    localFiles = new ArrayList<String>();
                                                    cloudFolders = new ArrayList<String>();
                                                    cloudFiles = new ArrayList<String>();
                                                    AppPreferences appPreferences2 = new AppPreferences(getApplicationContext());
                                                    pathYUNPAN = appPreferences2.getString("webdavLoginAddress", "empty");
                                                    getLocalDirectory(notesfolder);
                                                    new Thread(networkTask4).start();
                                                }
                                            }).
                                            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    dialog1.show();

                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        });


        yunpan_localupload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = null;
                builder = new AlertDialog.Builder(YunPanActivity.this, R.style.BaseDialogTheme);
                ListView listView = (ListView) LayoutInflater.from(YunPanActivity.this).inflate(R.layout.alertdialog_txt_pdf_export, null);
                int img_list[] =
                        {
                                R.drawable.ic_dialog_yunpan_database,
                                R.drawable.ic_dialog_yunpan_picture,
                        };
                String name_list[] = { "上传文字数据", "上传图文资源" };
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> map;
                SimpleAdapter adapter = new SimpleAdapter(YunPanActivity.this, list, R.layout.drawer_list_item_format,
                        new String[] { "icons", "text" }, new int[] { R.id.img_drawer_icons, R.id.tx_drawer_text });
                for (int i = 0; i < name_list.length; i++) {
                    map = new HashMap<String, Object>();
                    map.put("icons", img_list[i]);
                    map.put("text", name_list[i]);
                    list.add(map);
                }
                listView.setAdapter(adapter);
                builder.setView(listView);
                final AlertDialog dialog = builder.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        switch (position){
                            case 0: {
                                    progressDialog.show();
                                    localFolders2 = null;
                                    localFiles2 = null;
                                    cloudFilesCN = null;
                                    localFolders = null;
                                    localFiles = null;
                                    cloudFolders = null;
                                    cloudFiles = null;
                                    localFolders2 = new ArrayList<String>();
                                    localFiles2 = new ArrayList<String>();
                                    cloudFilesCN = new ArrayList<String>();
                                    localFolders = new ArrayList<String>();
                                    localFiles = new ArrayList<String>();
                                    cloudFolders = new ArrayList<String>();
                                    cloudFiles = new ArrayList<String>();
                                    // <storage>/diary.db and <storage>/diarydownload.db are the
                                    // fixed paths that the merge and upload steps read. Copies
                                    // left by an earlier run are removed before the export starts.
                                    String pathName = Environment.getExternalStorageDirectory() + "/" + "diary.db";
                                    File file = new File(pathName);
                                    if (file.exists()){
                                        file.delete();
                                    }
                                    String pathNamedownload = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
                                    File filedownload = new File(pathNamedownload);
                                    if (filedownload.exists()){
                                        filedownload.delete();
                                    }
                                    progressDialog.setMessage("正在导出本地数据库");
                                    new ExportDatabaseYunPanTask(YunPanActivity.this).registerListener(new IListener<Boolean>() {
                                        @Override
                                        public void onCall(Boolean aBoolean) {

                                            // A failed export stops the chain here; handler22
                                            // closes the progress dialog and reports the failure.
                                            if (aBoolean) {
                                                progressDialog.setMessage("正在下载网盘数据库");
                                                new Thread(networkTask2).start();

                                            } else {
                                                handler22.sendEmptyMessage(0);
                                            }
                                        }
                                    }).execute();

                                break;
                            }
                            case 1: {

                                if (isWiFiActive(YunPanActivity.this)) {
                                    // The media upload first lists local media with
                                    // getLocalDirectory, then clears both database files and
                                    // exports. networkTask11, and later networkTask12, thus see a
                                    // fresh export plus the list of local media already in cloud
                                    // form.
                                    progressDialog.setMessage("正在处理数据");
                                    progressDialog.show();

                                    File notesfolder = new File(Environment.getExternalStorageDirectory() + "/notes");

                                    localFolders2 = null;
                                    localFiles2 = null;
                                    cloudFilesCN = null;
                                    localFolders = null;
                                    localFiles = null;
                                    cloudFolders = null;
                                    cloudFiles = null;
                                    localFolders2 = new ArrayList<String>();
                                    localFiles2 = new ArrayList<String>();
                                    cloudFilesCN = new ArrayList<String>();
                                    localFolders = new ArrayList<String>();
                                    localFiles = new ArrayList<String>();
                                    cloudFolders = new ArrayList<String>();
                                    cloudFiles = new ArrayList<String>();
                                    AppPreferences appPreferences2 = new AppPreferences(getApplicationContext());
                                    pathYUNPAN = appPreferences2.getString("webdavLoginAddress", "empty");
                                    getLocalDirectory(notesfolder);

                                    String pathName = Environment.getExternalStorageDirectory() + "/" + "diary.db";
                                    File file = new File(pathName);
                                    if (file.exists()) {
                                        file.delete();
                                    }

                                    String pathNamedownload = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
                                    File filedownload = new File(pathNamedownload);
                                    if (filedownload.exists()) {
                                        filedownload.delete();
                                    }
                                    // A successful export continues in networkTask11. A failed one
                                    // goes straight to handler12, whose empty message reads as
                                    // false and reports the upload as failed.
                                    new ExportDatabaseYunPanTask(YunPanActivity.this).registerListener(new IListener<Boolean>() {
                                        @Override
                                        public void onCall(Boolean aBoolean) {
                                            if (aBoolean) {
                                                new Thread(networkTask11).start();
                                            } else {
                                                handler12.sendEmptyMessage(0);
                                            }
                                        }
                                    }).execute();
                                } else {

                                    // Same confirmation as on the download side. The positive
                                    // button runs the whole media-upload preparation, and the
                                    // negative one changes nothing.
                                    AlertDialog dialog1 = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme).
                                            setMessage("图文资源可能耗费较多数据流量，建议在WIFI下操作！").
                                            setPositiveButton("坚决上传", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    progressDialog.setMessage("正在处理数据");
                                                    progressDialog.show();
                                                    File notesfolder = new File(Environment.getExternalStorageDirectory() + "/notes");
                                                    localFolders2 = null;
                                                    localFiles2 = null;
                                                    cloudFilesCN = null;
                                                    localFolders = null;
                                                    localFiles = null;
                                                    cloudFolders = null;
                                                    cloudFiles = null;
                                                    localFolders2 = new ArrayList<String>();
                                                    localFiles2 = new ArrayList<String>();
                                                    cloudFilesCN = new ArrayList<String>();
                                                    localFolders = new ArrayList<String>();
                                                    localFiles = new ArrayList<String>();
                                                    cloudFolders = new ArrayList<String>();
                                                    cloudFiles = new ArrayList<String>();
                                                    AppPreferences appPreferences2 = new AppPreferences(getApplicationContext());
                                                    pathYUNPAN = appPreferences2.getString("webdavLoginAddress", "empty");
                                                    getLocalDirectory(notesfolder);
                                                    String pathName = Environment.getExternalStorageDirectory() + "/" + "diary.db";
                                                    File file = new File(pathName);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                    String pathNamedownload = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
                                                    File filedownload = new File(pathNamedownload);
                                                    if (filedownload.exists()) {
                                                        filedownload.delete();
                                                    }
                                                    new ExportDatabaseYunPanTask(YunPanActivity.this).registerListener(new IListener<Boolean>() {
                                                        @Override
                                                        public void onCall(Boolean aBoolean) {
                                                            if (aBoolean) {
                                                                new Thread(networkTask11).start();
                                                            } else {
                                                                handler12.sendEmptyMessage(0);
                                                            }
                                                        }
                                                    }).execute();
                                                }
                                            }).
                                            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    dialog1.show();

                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        });


        // The stored credentials are checked only when a network is available. Otherwise a
        // snackbar asks the user to connect, and no login dialog opens.
        if(isNetworkAvailable(this)) {
            progressDialogAccount = new ProgressDialog(YunPanActivity.this);
            progressDialogAccount.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 设置提示信息
            progressDialogAccount.setMessage("正在检测状态...");
            progressDialogAccount.setCancelable(false);
            new Thread(networkTaskCheckAccount).start();
        }else{
            Snackbar.make(findViewById(android.R.id.content).getRootView(), "请开启网络并授予优记连接网络权限！", Snackbar.LENGTH_SHORT).show();

        }
    }

    /**
     * Opens the login dialog and keeps it as dialoglogin; touches outside do not close it. Each
     * button press copies the three fields into the shared login fields and starts a new
     * networkTaskCheckLogin thread, whose result handlerCheckLogin reports. The dialog closes only
     * when that thread finds the entered address.
     */
    public void showWebDavLogin(){
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme);
        View loginView = LayoutInflater.from(YunPanActivity.this).inflate(R.layout.alertdialog_webdav_login_msg, null);
        builder.setView(loginView);
        final EditText webdav_login_dialog_address = (EditText)loginView.findViewById(R.id.webdav_login_dialog_address);
        final EditText webdav_login_dialog_useraccount = (EditText)loginView.findViewById(R.id.webdav_login_dialog_useraccount);
        final EditText webdav_login_dialog_userpassword = (EditText)loginView.findViewById(R.id.webdav_login_dialog_userpassword);
        final TextView usageIndicator = (TextView)loginView.findViewById(R.id.webdav_login_dialog_userusageindicator);
        final Button webdav_login_dialog_login_button = (Button)loginView.findViewById(R.id.webdav_login_dialog_login_button);
        dialoglogin =  builder.show();
        dialoglogin.setCanceledOnTouchOutside(false);
        webdav_login_dialog_login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webdavLoginAddress = webdav_login_dialog_address.getText().toString();
                webdavLoginaccount = webdav_login_dialog_useraccount.getText().toString();
                webdavLoginpassword = webdav_login_dialog_userpassword.getText().toString();
                new Thread(networkTaskCheckLogin).start();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The toolbar menu supplies the logout item and the two further items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_webdav,menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * For the back key, the slide animation is set first and then the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( KeyEvent.KEYCODE_BACK == keyCode ) {
            this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /**
         * 监听ToolBar导航按钮点击&菜单选项点击
         */
        if (android.R.id.home == item.getItemId()) {
            // The toolbar's back arrow behaves like the system back button.
            onBackPressed();
            return true;
        } else if (R.id.item_webdav_logout == item.getItemId()) {
            //设置WEBDAV账户本地存储位置
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            // The logout item writes "empty" over the stored address and reads it straight back,
            // so the check sees "empty" and opens the login dialog. Account and password stay
            // stored until a successful login overwrites all three values.
            appPreferences.put("webdavLoginAddress", "empty");
            if( appPreferences.getString("webdavLoginAddress", "empty").equals("empty")){
                showWebDavLogin();
            }else{
                appPreferences.put("webdavLoginAddress", "empty");
                appPreferences.put("webdavLoginaccount", "empty");
                appPreferences.put("webdavLoginpassword", "empty");
            }

        } else if (R.id.item_webdav_viewdata == item.getItemId()) {
        } else if (R.id.item_webdav_indicator == item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Path lists shared between the UI thread and the worker threads. getLocalDirectory puts
     * absolute local paths in localFolders and localFiles, and the same paths rewritten into cloud
     * form in localFolders2 and localFiles2. getCloudDirectory adds decoded cloud addresses to
     * cloudFilesCN. Flows decide which files to move by comparing localFiles2 with cloudFilesCN
     * through string equality.
     */
    List<String> localFolders = new ArrayList<String>();
    List<String> localFiles = new ArrayList<String>();
    List<String> localFolders2 = new ArrayList<String>();
    List<String> localFiles2 = new ArrayList<String>();
    List<String> cloudFolders = new ArrayList<String>();
    List<String> cloudFiles = new ArrayList<String>();
    List<String> cloudFilesCN = new ArrayList<String>();
    /**
     * Scans only the direct children of dir; subfolders are recorded but not entered. Files are
     * kept by extension (.mp3, .wav, .png, .jpg, .PNG, .JPG), so a.jpeg or a.Jpg is skipped. When
     * the folder is missing or unreadable, listFiles returns null and the method returns false
     * with the lists unchanged.
     */
    private boolean getLocalDirectory(File dir) {
        File[] flist = dir.listFiles();
        if (flist == null)
            return false;
        for (File f : flist) {
            if (f.isDirectory()) {
                localFolders.add(f.getAbsolutePath());
                localFolders2.add(f.getAbsolutePath().replace(Environment.getExternalStorageDirectory() + "/notes",pathYUNPAN+"iMoodNotes/assets"));
            } else {

                if (f.getAbsolutePath().endsWith(".mp3")||f.getAbsolutePath().endsWith(".wav")
                        ||f.getAbsolutePath().endsWith(".png")||f.getAbsolutePath().endsWith(".jpg")
                        ||f.getAbsolutePath().endsWith(".PNG")||f.getAbsolutePath().endsWith(".JPG")) {
                    localFiles.add(f.getAbsolutePath());
                    localFiles2.add(f.getAbsolutePath().replace(Environment.getExternalStorageDirectory() + "/notes",pathYUNPAN+"iMoodNotes/assets"));
                }
            }

        }
        return true;
    }

    /**
     * Lists dir on the server and adds the decoded full addresses of its media entries to
     * cloudFilesCN, using the same extension filter as getLocalDirectory. It drops the first
     * listed entry before filtering. It returns false when the listing is null or empty; some
     * callers ignore this result.
     */
    private boolean getCloudDirectory(WebDav webDav,String dir) {


        boolean result = false;
        ArrayList<String> files = null;
        files = webDav.list(dir, true);
        if ( null != files && files.size() != 0 ){
            result = true;
            files.remove(0);
            final String cloudDir = dir.substring(0, dir.indexOf("/", dir.indexOf("://") + 3));
            for(String f: files) {
                if (f.endsWith(".mp3") || f.endsWith(".wav")
                        || f.endsWith(".png") || f.endsWith(".jpg")
                        || f.endsWith(".PNG") || f.endsWith(".JPG")) {

                    try {
                        // Listed names are joined to the address's origin and then URL-decoded.
                        // This makes them comparable with the plain local-derived paths in
                        // localFiles2. A name that fails to decode is logged and skipped.
                        String cloudFile = cloudDir + f;
                        final String cloudFileCN = URLDecoder.decode(cloudFile, "utf-8");
                        cloudFilesCN.add(cloudFileCN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            result = false;

        }
        return result;
    }

    List<String> cloudFoldersCN2 = new ArrayList<String>();
    List<String> cloudFilesCN2 = new ArrayList<String>();

    /**
     * Downloads media that the cloud assets folder holds but the local notes scan lacks. It
     * ensures the iMoodNotes and iMoodNotes/assets collections exist, lists the assets, drops
     * names already in localFiles2, then fetches each remaining file into the notes folder. Any
     * exception silently ends the loop, and afterwards it always posts to handler4.
     */
    Runnable networkTask4 = new Runnable() {

        @Override

        public void run() {
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            String path = appPreferences.getString("webdavLoginAddress", "empty");
            String account = appPreferences.getString("webdavLoginaccount", "empty");
            String password = appPreferences.getString("webdavLoginpassword", "empty");
            try {
                boolean result = false;
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                // Both collections are created before listing, so the assets folder can be listed
                // on a first run. The mkCol results are not checked.
                webDav.mkCol(path+"iMoodNotes");
                webDav.mkCol(path+"iMoodNotes/assets");
                result = getCloudDirectory(webDav,path+"iMoodNotes/assets");
                // removeAll compares strings, so it depends on localFiles2 holding local paths
                // already mapped into the same decoded cloud form. For example, a cloud a.png
                // whose address equals the mapped path of the local a.png is not downloaded again.
                cloudFilesCN.removeAll(localFiles2);//云盘中删除本地的相同项
                for( int i = 0; i < cloudFilesCN.size(); i++ ) {
                    // The index is copied into the field progressIndex because the UI runnable
                    // runs later on the main thread and cannot read the loop variable. By then
                    // progressIndex may already hold a later index.
                    progressIndex = i;
                    YunPanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("正在下载" +cloudFilesCN.get(progressIndex));
                        }
                    });
                    // Maps the decoded cloud address back to a local path by swapping the assets
                    // prefix for the notes folder. An address that lacks that prefix stays
                    // unchanged and so resolves outside notes. isInsideFolder then skips it, as it
                    // skips any name whose canonical path leaves notes through a .. segment.
                    File localFile = new File(cloudFilesCN.get(i).replace(path + "iMoodNotes/assets", Environment.getExternalStorageDirectory() + "/notes"));
                    if (!isInsideFolder(new File(Environment.getExternalStorageDirectory() + "/notes"), localFile)) {
                        continue;
                    }
                    // The decoded address is URL-encoded again for the request. Each file's result
                    // is only logged, and a failed file does not stop the loop.
                    result = downCloudFile(webDav, URLUtil.encode(cloudFilesCN.get(i), "UTF-8"),localFile);
                    Log.i("myloglocalFiles5", "请求结果为-->" + result+cloudFilesCN.get(i));
                }


            }catch (Exception e){

            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "请求结果");
            msg.setData(data);
            handler4.sendMessage(msg);
        }
    };
    /**
     * Runs on the main thread after the media download and chains straight into networkTask3 to
     * fetch the database. The progress dialog stays open until handler3 closes it.
     */
    Handler handler4 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            String val = msg.getData().getString("value");

            Log.i("mylog", "请求结果为-->" + val);

            new Thread(networkTask3).start();

        }

    };
    int progressIndex;
    /**
     * Downloads the cloud database into diarydownload.db, then runs the merge. On a true merge
     * result it uploads diary.db, deletes it, uploads local media missing from the cloud listing,
     * then posts to handler1. On a false merge result it posts nothing, so handler1 is not reached
     * from here and the progress dialog stays open.
     */
    Runnable networkTask1 = new Runnable() {

        @Override

        public void run() {
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            final String path = appPreferences.getString("webdavLoginAddress", "empty");
            final String account = appPreferences.getString("webdavLoginaccount", "empty");
            final String password = appPreferences.getString("webdavLoginpassword", "empty");
            String DATABASE_NAME = "diary.db";
            String pathName = Environment.getExternalStorageDirectory() + "/" + DATABASE_NAME;

            String pathNamedownload = Environment.getExternalStorageDirectory() + "/" + "diarydownload.db";
            try {
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                webDav.mkCol(path+ "iMoodNotes");
                webDav.mkCol(path+"iMoodNotes/database");
                downCloudFile(webDav, URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"),new File(pathNamedownload));
                Log.i("mylog", "请求结果为-->" + "downCloudFile");

                // The merge task's listener carries out the upload half of this task and creates
                // its own WebDav client for it.
                new MergeDatabaseYunPanTask(YunPanActivity.this).registerListener(new IListener<Boolean>() {
                    @Override
                    public void onCall(Boolean aBoolean) {
                        if (aBoolean) {
                            try {
                                String DATABASE_NAME,pathName;
                                DATABASE_NAME = "diary.db";
                                pathName = Environment.getExternalStorageDirectory() + "/" + DATABASE_NAME;
                                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                                boolean result = webDav.putMethod(path+ "iMoodNotes/database/diary.db",new File(pathName));
                                Log.i("mylog", "请求结果为-->" + "putMethod");
                                File file = new File(pathName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                                webDav.mkCol(path+ "iMoodNotes");
                                webDav.mkCol(path+ "iMoodNotes/database");
                                webDav.mkCol(path+ "iMoodNotes/assets");
                                getCloudDirectory(webDav,path+"iMoodNotes/assets");
                                // Subtracting the cloud listing from localFiles2 leaves the local
                                // media the server lacks. Each is uploaded from the local file
                                // found by reversing the path mapping.
                                localFiles2.removeAll(cloudFilesCN);
                                for( int i = 0; i < localFiles2.size(); i ++ ) {
                                    result = webDav.putMethod(URLUtil.encode(localFiles2.get(i),"UTF-8"),new File(localFiles2.get(i).replace(path+"iMoodNotes/assets",Environment.getExternalStorageDirectory()+"/notes")));
                                    Log.i("myloglocalFiles2", "请求结果为-->" + result+localFiles2.get(i));
                                    Log.i("myloglocalFiles3", "请求结果为-->" + result+localFiles2.get(i).replace(path + "iMoodNotes/assets", Environment.getExternalStorageDirectory() + "/notes"));
                                }

                            }catch (Exception e){

                            }

                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putString("value", "请求结果");
                            msg.setData(data);
                            handler1.sendMessage(msg);
                        }
                    }
                }).execute();

            }catch (Exception e){

            }

        }
    };
    /**
     * Closes the progress dialog for networkTask1's flow; no result dialog is shown.
     */
    Handler handler1 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            String val = msg.getData().getString("value");

            Log.i("mylog", "请求结果为-->" + val);
            progressDialog.dismiss();


        }

    };

    /**
     * Uploads <storage>/diary.db to the cloud database path, then deletes the local file, so a
     * later run must export it again. It then uploads local media not yet listed on the server. It
     * always posts to handler12, with whether every upload worked, so the dialog closes and a
     * failure is reported.
     */
    Runnable networkTask12 = new Runnable() {

        @Override

        public void run() {
            // Progress text changes go through runOnUiThread because this code runs on a worker
            // thread and views may only be touched on the main thread.
            YunPanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("正在上传数据库");
                }
            });
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            String path = appPreferences.getString("webdavLoginAddress", "empty");
            final String account = appPreferences.getString("webdavLoginaccount", "empty");
            final String password = appPreferences.getString("webdavLoginpassword", "empty");
            String DATABASE_NAME = "diary.db";
            String pathName = Environment.getExternalStorageDirectory() + "/" + DATABASE_NAME;
            boolean uploaded = false;
            try {
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);

                boolean result = webDav.putMethod(path+ "iMoodNotes/database/diary.db",new File(pathName));
                uploaded = result;
                Log.i("mylog", "请求结果为-->" + "putMethod");

                // The local export is deleted right after the database put returns, before the
                // media step. A later media failure therefore leaves no diary.db behind, and a
                // retry must export again.
                File file = new File(pathName);
                if (file.exists()) {
                    file.delete();
                }

                webDav = WebDavFactory.withJackRabbitWebDav(account,password);

                // The collections are created only after the database put. That put relies on
                // networkTask11 having created iMoodNotes/database before starting this task.
                webDav.mkCol(path+ "iMoodNotes");
                webDav.mkCol(path+ "iMoodNotes/database");
                webDav.mkCol(path+ "iMoodNotes/assets");
                YunPanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("正在遍历文件，可能要几分钟，\n请耐心等待");
                    }
                });
                // Listing the cloud assets fills cloudFilesCN, which the next line subtracts from
                // localFiles2. If local has a.png and b.png and the server already lists a.png,
                // only b.png is uploaded.
                getCloudDirectory(webDav,path+"iMoodNotes/assets");
                localFiles2.removeAll(cloudFilesCN);//本地列表中删除云盘已有项
                for( int i = 0; i < localFiles2.size(); i ++ ) {
                    // Same pattern as the download loop. progressIndex carries the index to the
                    // UI thread, and the message may show a later file than the one being sent.
                    progressIndex = i;
                    YunPanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("正在上传" + localFiles2.get(progressIndex));
                        }
                    });
                    result = webDav.putMethod(URLUtil.encode(localFiles2.get(i),"UTF-8"),new File(localFiles2.get(i).replace(path+"iMoodNotes/assets",Environment.getExternalStorageDirectory()+"/notes")));
                    // The &= keeps uploaded true only if the database put and every media put
                    // returned true. If the third of five files fails, handler12 reports failure,
                    // although files four and five are still sent.
                    uploaded &= result;
                    Log.i("myloglocalFiles2", "请求结果为-->" + result+localFiles2.get(i));
                    Log.i("myloglocalFiles3", "请求结果为-->" + result+localFiles2.get(i).replace(path + "iMoodNotes/assets", Environment.getExternalStorageDirectory() + "/notes"));
                }
            }catch (Exception e){
                uploaded = false;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("value", uploaded);
            msg.setData(data);
            handler12.sendMessage(msg);
        }
    };
    /**
     * Ends every path of the media upload: it closes the progress dialog and shows a success or
     * failure dialog. The failure paths send empty messages with no "value" key, so getBoolean
     * returns false and they show the failure text.
     */
    Handler handler12 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            boolean val = msg.getData().getBoolean("value");

            Log.i("mylog", "请求结果为-->" + val);
            progressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme)
                    .setMessage(val ? "上传完成！\t\t\t\t\t\t" : "上传失败！\t\t\t\t\t\t")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        }

    };



    /**
     * If a cloud database exists and downloads, it goes to handler11 for a merge before upload. If
     * there is none, it uploads the local export directly. A failed download or an exception is
     * reported through handler12 as a failure, so the cloud copy is not overwritten unmerged.
     */
    Runnable networkTask11 = new Runnable() {

        @Override

        public void run() {
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            String path  = appPreferences.getString("webdavLoginAddress", "empty");
            String account = appPreferences.getString("webdavLoginaccount", "empty");
            String password = appPreferences.getString("webdavLoginpassword", "empty");

            try {
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);

                // result first holds the mkCol outcome and is only logged. The branch below
                // depends on the existence check, not on it.
                boolean result = webDav.mkCol(path+"iMoodNotes");
                webDav.mkCol(path+"iMoodNotes/database");
                // The existence check and the download both use the URL-encoded database address.
                if(webDav.exists(URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"))){
                    Log.i("mylog11111", "请求结果为-->" + "downCloudFile"+result);
                    String pathNamedownload = Environment.getExternalStorageDirectory() + "/"+"diarydownload.db";
                    result = downCloudFile(webDav, URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"),new File(pathNamedownload));
                    if(result){
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("value", "请求结果");
                        msg.setData(data);
                        handler11.sendMessage(msg);
                    }else{
                        handler12.sendEmptyMessage(0);
                    }
                }else{
                    Log.i("mylog2222", "请求结果为-->" + "downCloudFile"+result);
                    new Thread(networkTask12).start();
                }

                Log.i("mylog", "请求结果为-->" + "downCloudFile"+result);
            }catch (Exception e){
                handler12.sendEmptyMessage(0);
            }

        }
    };
    /**
     * Merges the downloaded database into the export. The upload starts only when the merge
     * reports true; otherwise handler12 reports the failure.
     */
    Handler handler11 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            String val = msg.getData().getString("value");

            Log.i("mylog", "请求结果为-->" + val);
            // The merge task is created and executed on the main thread, since this Handler is
            // bound to it; its listener picks the next step.
            new MergeDatabaseYunPanTask(YunPanActivity.this).registerListener(new IListener<Boolean>() {
                @Override
                public void onCall(Boolean aBoolean) {
                    if (aBoolean) {
                        new Thread(networkTask12).start();
                    } else {
                        handler12.sendEmptyMessage(0);
                    }
                }
            }).execute();

        }

    };

    /**
     * Same check as networkTask11, but for the database-only flow. A failed download or an
     * exception is reported through handler22 as a failure.
     */
    Runnable networkTask2 = new Runnable() {

        @Override

        public void run() {
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            String path = appPreferences.getString("webdavLoginAddress", "empty");
            String account = appPreferences.getString("webdavLoginaccount", "empty");
            String password = appPreferences.getString("webdavLoginpassword", "empty");
            try {
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);

                boolean result = webDav.mkCol(path+"iMoodNotes");
                webDav.mkCol(path+"iMoodNotes/database");
                // An existing cloud database is downloaded to diarydownload.db and passed to
                // handler2 for merging. Without one, networkTask22 uploads the export unchanged.
                if(webDav.exists(URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"))){
                    Log.i("mylog11111", "请求结果为-->" + "downCloudFile"+result);
                    String pathNamedownload = Environment.getExternalStorageDirectory() + "/"+"diarydownload.db";
                    result = downCloudFile(webDav, URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"),new File(pathNamedownload));


                    if(result){
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("value", "请求结果");
                        msg.setData(data);
                        handler2.sendMessage(msg);
                    }else{
                        handler22.sendEmptyMessage(0);
                    }
                }else{
                    Log.i("mylog2222", "请求结果为-->" + "downCloudFile"+result);
                    new Thread(networkTask22).start();
                }

                // This log runs once either branch has merely started the next step; the real
                // outcome arrives later in a handler.
                Log.i("mylog", "请求结果为-->" + "downCloudFile"+result);
            }catch (Exception e){
                handler22.sendEmptyMessage(0);
            }

        }
    };
    /**
     * Runs the merge on the UI side, then uploads through networkTask22 only on success;
     * otherwise handler22 reports the failure.
     */
    Handler handler2 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            String val = msg.getData().getString("value");

            Log.i("mylog", "请求结果为-->" + val);
            // The message changes before the merge starts, so the merge phase stays visible until
            // networkTask22 switches to the upload text.
            progressDialog.setMessage("正在合并数据库");
            new MergeDatabaseYunPanTask(YunPanActivity.this).registerListener(new IListener<Boolean>() {
                @Override
                public void onCall(Boolean aBoolean) {
                    if (aBoolean){
                        new Thread(networkTask22).start();
                    } else {
                        handler22.sendEmptyMessage(0);
                    }
                }
            }).execute();
        }

    };

    /**
     * Uploads the merged or exported <storage>/diary.db and always notifies handler22, with whether
     * the upload worked. Unlike networkTask12, it keeps the local export and sends no media.
     */
    Runnable networkTask22 = new Runnable() {

        @Override

        public void run() {
            YunPanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("正在上传数据库");
                }
            });
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            String path = appPreferences.getString("webdavLoginAddress", "empty");
            String account = appPreferences.getString("webdavLoginaccount", "empty");
            String password = appPreferences.getString("webdavLoginpassword", "empty");
            // result stays false if creating the client or the put throws, and handler22 then
            // reports failure.
            boolean result = false;
            try {
                String DATABASE_NAME,pathName;
                DATABASE_NAME = "diary.db";
                pathName = Environment.getExternalStorageDirectory() + "/" + DATABASE_NAME;
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                result = webDav.putMethod(path+ "iMoodNotes/database/diary.db",new File(pathName));
                Log.i("mylog", "请求结果为-->" + "putMethodputMethod"+result);

            }catch (Exception e){

            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("value", result);
            msg.setData(data);
            handler22.sendMessage(msg);
        }
    };
    /**
     * Last step of the database-only upload: it closes the progress dialog and shows the outcome.
     * Empty messages from the export, download or merge failures have no "value" key and read as
     * false, so they show the failure text.
     */
    Handler handler22 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            boolean val = msg.getData().getBoolean("value");

            Log.i("mylog", "请求结果为-->" + val);
            progressDialog.dismiss();
            AlertDialog dialog = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme)
                    .setMessage(val ? "上传完成！\t\t\t\t\t\t" : "上传失败！\t\t\t\t\t\t")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        }

    };

    /**
     * Fetches the cloud database into <storage>/diarydownload.db. It posts true when the remote
     * file exists and downloads whole, and false when it does not, the download fails or the
     * request throws.
     */
    Runnable networkTask3 = new Runnable() {

        @Override

        public void run() {
            AppPreferences appPreferences  = new AppPreferences(getApplicationContext());
            String path = appPreferences.getString("webdavLoginAddress", "empty");
            String account = appPreferences.getString("webdavLoginaccount", "empty");
            String password = appPreferences.getString("webdavLoginpassword", "empty");
            // The message is built before the try, so the success, missing-file and exception
            // paths each store one value and share the single post below.
            Message msg = new Message();
            Bundle data = new Bundle();
            try {

                WebDav webDav = WebDavFactory.withJackRabbitWebDav(account,password);
                webDav.mkCol(path+"iMoodNotes");
                webDav.mkCol(path+"iMoodNotes/database");
                String pathNamedownload = Environment.getExternalStorageDirectory() + "/"+"diarydownload.db";
                // The download target is <storage>/diarydownload.db, the same file the upload
                // flows merge from. Nothing is fetched when the cloud database is missing.
                if(webDav.exists(URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"))){
                    data.putBoolean("value", downCloudFile(webDav,URLUtil.encode(path+"iMoodNotes/database/diary.db", "UTF-8"),new File(pathNamedownload)));
                }else {
                    data.putBoolean("value", false);
                }

            } catch (Exception e1) {
                data.putBoolean("value", false);
            }
            msg.setData(data);
            handler3.sendMessage(msg);
        }
    };
    /**
     * On success the database viewer starts at once, and a non-cancelable dialog is also shown.
     * That dialog's positive button starts the viewer again, and its negative button only closes
     * it. On failure only a failure dialog appears.
     */
    Handler handler3 = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            boolean val = msg.getData().getBoolean("value");

            Log.i("mylog", "请求结果为-->" + val);
            progressDialog.dismiss();
            if (val) {
                Intent intentyunpan = new Intent(YunPanActivity.this, YunPanDatabaseActivity.class);
                startActivity(intentyunpan);
                YunPanActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                AlertDialog dialog = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme)
                        .setMessage("下载成功！\t\t\t\t\t\t")
                        .setCancelable(false)
                        .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intentyunpan = new Intent(YunPanActivity.this, YunPanDatabaseActivity.class);
                                startActivity(intentyunpan);
                                YunPanActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }
                        }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();

            } else {
                AlertDialog dialog = new AlertDialog.Builder(YunPanActivity.this, R.style.CustomTailDialogTheme)
                        .setMessage("下载失败！\t\t\t\t\t\t")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }

        }

    };
    /**
     * Copies ins into file in 8192-byte chunks, then closes both streams, also on failure. Returns
     * true once the stream ends, and false on any exception. In that case the file may be partly
     * written.
     */
    public static boolean inputstreamtofile(InputStream ins,File file) {
        // Both streams are resources of the try, so they close in reverse order on every exit. An
        // exception thrown while closing also lands in the catch and makes the method return
        // false.
        try (InputStream in = ins; OutputStream os = new FileOutputStream(file)) {
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // read may return fewer than 8192 bytes, so only bytesRead bytes are written, and -1
            // marks the end of the stream. A 20000-byte file can arrive, for example, as reads of
            // 8192, 8192 and 3616 bytes.
            while ((bytesRead = in.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Downloads from into to. Returns false when fetching the stream throws or the copy fails.
     */
    public static boolean downCloudFile(WebDav webDav, String from, File to){
        try {
            // If getMethodData returned null, the copy's read would throw, and inputstreamtofile
            // turns that into false.
            InputStream ins =  webDav.getMethodData(from);
            return inputstreamtofile(ins, to);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. Requiring the folder
     * path plus a separator as prefix rejects the folder itself and look-alike siblings. With base
     * /sdcard/notes, /sdcard/notes/a.png passes, while /sdcard/notesX/a.png and
     * /sdcard/notes/../a.png fail. If canonicalisation throws, the file counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Stored address that the media flows copy from preferences just before calling
     * getLocalDirectory, which uses it to map local paths into cloud form. It stays null until the
     * first such flow runs.
     */
    String pathYUNPAN = null;
    /*
         * 判断wifi网络状态
         * 当wifi是active
         * 的状态，说明有wifi连入
         */
    public static boolean isWiFiActive(Context inContext) {
        // Goes through every network the ConnectivityManager reports and returns true at the first
        // one whose type name is "WIFI" and which is connected. A missing service or a null array
        // gives false.
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if ("WIFI".equals(info[i].getTypeName())
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否有可用的网络
     * @param context
     * @return true or false
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only the active network counts: it must exist, report isConnected and be in state
        // CONNECTED. A null manager or no active network gives false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
