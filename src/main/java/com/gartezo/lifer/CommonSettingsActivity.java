/*
 * Runs the general settings screen. In onCreate it reads each toggle from AppPreferences into a
 * SwitchView and a summary label, and each row tap or switch change writes the new value back
 * under the same key. The shape, backup and restore action sheets are all opened with this
 * activity as their listener, so every choice they offer arrives in the single onClick(int); the
 * button number there picks a shape, a database backup, an export mode or a file picker. Pickers,
 * the gallery and UCrop report back through onActivityResult, keyed by request code. Theme and
 * night-mode changes rewrite the "ColorAndBackgroundInfo" colours and then recreate the activity,
 * while main-screen text or background changes restart the app's launch task.
 */
package com.gartezo.lifer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ajts.androidmads.library.ExcelToSQLite;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.DeleteRepeatDatabaseTask;
import com.gartezo.utils.ImportTxtIntoTask;
import com.gartezo.utils.utils.ThemeUtils;
import com.yalantis.ucrop.UCrop;
import com.zxy.recovery.core.ExportDatabaseTask;
import com.zxy.recovery.core.IListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.grandcentrix.tray.AppPreferences;

import org.talbero.colorful.ColorPickerDialog;
import org.talbero.colorful.Colorful;
import org.talbero.colorful.ColorfulActivity;

/**
 * Every handler is wired up in onCreate. The action-sheet interfaces are served by onClick(int),
 * and results from other activities come back through onActivityResult.
 */
public class CommonSettingsActivity extends ColorfulActivity  implements ActionSheetDynamicShapechoose.OnEditActionSheetSelected, ActionSheetBackup.OnBackupActionSheetSelected ,ActionSheetRestore.OnRestoreActionSheetSelected {
    LinearLayout setting_page_quickcopy_layout;
    LinearLayout setting_page_feekback_layout;
    LinearLayout setting_page_dynamic_bg_layout;
    LinearLayout setting_page_aboutapp_layout;
    LinearLayout setting_page_rateapp_layout;
    LinearLayout setting_page_change_theme_layout;
    LinearLayout setting_page_change_float_btn;
    LinearLayout setting_page_change_custom_name;
    LinearLayout setting_page_delete_repeat_data;
    LinearLayout setting_page_edit_lazytemplate;
    LinearLayout setting_page_backup_layout;
    LinearLayout setting_page_restore_layout;
    TextView setting_page_quickcopy_summary;
    TextView setting_page_danymic_shape_tx;
    TextView setting_page_danymic_summary;
    TextView setting_page_float_btn_summary;
    ImageView setting_page_delete_repeat_data_summary_img;
    SwitchView setting_page_quickcopy_switch;
    SwitchView setting_page_dynamic_bg_switch;
    SwitchView setting_page_float_btn_switch;
    SwitchView setting_page_changenightmode_switch;
    /**
     * Index 0 is left empty so that the stored shape number, 1 to 4, can index the label directly.
     * onClick(int) only stores values in that range, which keeps the lookup in onCreate within
     * bounds.
     */
    String[] shape={"","圆形","方形","三角形","星形"};
    /**
     * Progress overlay. It is shown before each long task (backup, txt import, xls conversion,
     * de-duplication) and hidden in that task's callback.
     */
    private RelativeLayout preview_Loader;
    /**
     * mWebView and jobName are only set and read by doWebViewPrint.
     */
    WebView mWebView;
    String jobName;
    /**
     * Set in onDestroy. The backup and txt-import callbacks read it so that a success message is
     * not shown after the screen has gone.
     */
    boolean isFinished = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_commonsettings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("通用设置");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        // One instance is captured by all the listeners below, so row taps and switch changes
        // write to the same store.
        final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        setting_page_quickcopy_layout=(LinearLayout) findViewById(R.id.setting_page_quickcopy_layout);
        setting_page_dynamic_bg_layout=(LinearLayout) findViewById(R.id.setting_page_dynamic_bg_layout);
        setting_page_feekback_layout=(LinearLayout) findViewById(R.id.setting_page_feekback_layout);
        setting_page_aboutapp_layout=(LinearLayout) findViewById(R.id.setting_page_aboutapp_layout);
        setting_page_rateapp_layout=(LinearLayout) findViewById(R.id.setting_page_rateapp_layout);
        setting_page_backup_layout=(LinearLayout) findViewById(R.id.setting_page_backup_layout);
        setting_page_restore_layout=(LinearLayout) findViewById(R.id.setting_page_restore_layout);
        setting_page_change_theme_layout=(LinearLayout) findViewById(R.id.setting_page_change_theme_layout);
        setting_page_change_float_btn=(LinearLayout) findViewById(R.id.setting_page_change_float_btn);
        setting_page_change_custom_name=(LinearLayout) findViewById(R.id.setting_page_change_custom_name);
        setting_page_delete_repeat_data=(LinearLayout)findViewById(R.id.setting_page_delete_repeat_data);
        setting_page_edit_lazytemplate=(LinearLayout)findViewById(R.id.setting_page_edit_lazytemplate);
        setting_page_quickcopy_summary=(TextView) findViewById(R.id.setting_page_quickcopy_summary);
        setting_page_danymic_shape_tx=(TextView) findViewById(R.id.setting_page_danymic_shape_tx);
        setting_page_danymic_summary=(TextView) findViewById(R.id.setting_page_danymic_summary);
        setting_page_float_btn_summary=(TextView) findViewById(R.id.setting_page_float_btn_summary);
        setting_page_quickcopy_switch=(SwitchView) findViewById(R.id.setting_page_quickcopy_switch);
        setting_page_dynamic_bg_switch=(SwitchView) findViewById(R.id.setting_page_dynamic_bg_switch);
        setting_page_float_btn_switch=(SwitchView) findViewById(R.id.setting_page_float_btn_switch);
        setting_page_changenightmode_switch=(SwitchView)findViewById(R.id.setting_page_changenightmode_switch);
        preview_Loader = (RelativeLayout) findViewById(R.id.setting_page_preview_Loader);
        setting_page_delete_repeat_data_summary_img=(ImageView)findViewById(R.id.setting_page_delete_repeat_data_summary_img);
        setting_page_delete_repeat_data_summary_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog alertDialog=
                        new AlertDialog.Builder(CommonSettingsActivity.this,R.style.BaseDialogTheme)
                        .setMessage(" ")
                        .create();
                alertDialog.show();
            }
        });
        // Defaults when the key has never been written: quick copy, dynamic background and the
        // floating button start on, and night mode starts off.
        if(appPreferences.getBoolean("quickcopymode",true)){
            setting_page_quickcopy_switch.setOpened(true);
            setting_page_quickcopy_summary.setText("已开启");
        }else{
            setting_page_quickcopy_switch.setOpened(false);
            setting_page_quickcopy_summary.setText("已关闭");
        }
        if(appPreferences.getBoolean("shapemode",true)){
            setting_page_dynamic_bg_switch.setOpened(true);
            setting_page_danymic_summary.setText("已开启");
        }else{
            setting_page_dynamic_bg_switch.setOpened(false);
            setting_page_danymic_summary.setText("已关闭");
        }
        if(appPreferences.getBoolean("mdfloatbutton",true)){
            setting_page_float_btn_switch.setOpened(true);
            setting_page_float_btn_summary.setText("已开启");
        }else{
            setting_page_float_btn_switch.setOpened(false);
            setting_page_float_btn_summary.setText("已关闭");
        }
        // Each time the screen opens, the list colours are rewritten to match the stored
        // night-mode flag: white text on black when it is on, black on white when it is off. The
        // background image index is reset to 0 in both cases. commit() writes synchronously, so
        // the values are already saved when the next screen reads them.
        if(appPreferences.getBoolean("isnightmode",false)){
            setting_page_changenightmode_switch.setOpened(true);
            SharedPreferences preColorAndBackground=getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor  editor=preColorAndBackground.edit();
            editor.putInt("newcolorTx",Color.parseColor("#ffffff"));
            editor.putInt("newcolorBg",Color.parseColor("#000000"));
            editor.putInt("newimgBg",0);
            editor.commit();
        }else{
            setting_page_changenightmode_switch.setOpened(false);
            SharedPreferences preColorAndBackground=getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor  editor=preColorAndBackground.edit();
            editor.putInt("newcolorTx",Color.parseColor("#000000"));
            editor.putInt("newcolorBg",Color.parseColor("#ffffff"));
            editor.putInt("newimgBg",0);
            editor.commit();
        }

        // Falls back to shape 1 when nothing has been chosen yet.
        int shapenumber=appPreferences.getInt("shapenumber", 1);
        setting_page_danymic_shape_tx.setText(""+shape[shapenumber]);
        // A tap anywhere on the row flips the quick-copy state. It writes the same key and text as
        // the switch listener further down, so the two controls cannot disagree.
        setting_page_quickcopy_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(setting_page_quickcopy_switch.isOpened()){
                    appPreferences.put("quickcopymode",false);
                    setting_page_quickcopy_switch.setOpened(false);
                    setting_page_quickcopy_summary.setText("已关闭");
                }else{
                    appPreferences.put("quickcopymode",true);
                    setting_page_quickcopy_switch.setOpened(true);
                    setting_page_quickcopy_summary.setText("已开启");
                }
            }

        });
        // Opens the shape sheet. A pick comes back to onClick(int) as a number from 1 to 4.
        setting_page_dynamic_bg_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ActionSheetDynamicShapechoose.showSheet(CommonSettingsActivity.this, CommonSettingsActivity.this);
            }

        });
        setting_page_feekback_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intentfb = new Intent(CommonSettingsActivity.this, FeedBackActivity.class);
                startActivity(intentfb);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        });
        setting_page_aboutapp_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intentau = new Intent(CommonSettingsActivity.this, AuthorActivity.class);
                startActivity(intentau);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        });
        setting_page_rateapp_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Uses the market: scheme with this app's package name. If nothing on the device
                // handles it, startActivity throws, and the catch shows a snackbar instead of
                // crashing.
                Uri uri = Uri.parse("market://details?id="+getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                            "无法打开应用市场", Snackbar.LENGTH_SHORT).show();
                }
            }

        });
        // The backup sheet reports its choice to onClick(int), which handles values from 5 upward.
        setting_page_backup_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ActionSheetBackup.showSheet(CommonSettingsActivity.this, CommonSettingsActivity.this);
            }

        });
        // The restore sheet also reports to onClick(int), for example 9 to 11 for the .db, .xls
        // and .txt pickers.
        setting_page_restore_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ActionSheetRestore.showSheet(CommonSettingsActivity.this, CommonSettingsActivity.this);
            }

        });
        // A plain tap opens the colour picker. A long press, handled next, opens the main-screen
        // appearance menu instead.
        setting_page_change_theme_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showThemeChooseDialog();
            }
        });
        setting_page_change_theme_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(CommonSettingsActivity.this,R.style.BaseDialogTheme);
                // The inflated layout root is a ListView, and it becomes the dialog's whole
                // content. Rows map to positions: 0 opens the text-colour submenu, 1 clears the
                // custom background, and 2 picks a new background image.
                final ListView listView = (ListView) LayoutInflater.from(CommonSettingsActivity.this).inflate(R.layout.alertdialog_txt_pdf_export, null);
                final String[] name_list = new String[]{"前景文字异常?","清除主页背景","设置主页背景"};
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                final SimpleAdapter adapter = new SimpleAdapter(CommonSettingsActivity.this, list, R.layout.drawer_list_item_format_textsimple
                        , new String[]{"text"}, new int[]{R.id.tx_drawer_text});
                // Rows are added to the same list object the adapter holds, so they appear without
                // calling notifyDataSetChanged.
                for (int i = 0; i < name_list.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("text", name_list[i]);
                    list.add(map);
                }
                listView.setAdapter(adapter);
                builder.setView(listView);
                // show() returns the dialog, and that handle is used to dismiss the menu once a
                // row is chosen.
                final AlertDialog dialog = builder.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: {
                                // The submenu reuses the outer names in a nested scope. Its own
                                // dialog is dialog2, and the outer menu is dismissed right after
                                // the submenu appears.
                                AlertDialog.Builder builder=new AlertDialog.Builder(CommonSettingsActivity.this,R.style.BaseDialogTheme);
                                final ListView listView = (ListView) LayoutInflater.from(CommonSettingsActivity.this).inflate(R.layout.alertdialog_txt_pdf_export, null);
                                final String[] name_list = new String[]{"设置为白色列表文字","设置为黑色列表文字"};
                                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                                final SimpleAdapter adapter = new SimpleAdapter(CommonSettingsActivity.this, list, R.layout.drawer_list_item_format_textsimple
                                        , new String[]{"text"}, new int[]{R.id.tx_drawer_text});
                                for (int i = 0; i < name_list.length; i++) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("text", name_list[i]);
                                    list.add(map);
                                }
                                listView.setAdapter(adapter);
                                builder.setView(listView);
                                final AlertDialog dialog2 = builder.show();
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        switch (position) {
                                            case 0: {
                                                // Stores the chosen main-screen text colour (true
                                                // means white). It then relaunches the app's entry
                                                // activity, because the main screen only reads this
                                                // value when it is built.
                                                AppPreferences appPreferences=new AppPreferences(getApplicationContext());
                                                appPreferences.put("isCustomMainTextWhite", true);
                                                dialog2.dismiss();
                                                // getLaunchIntentForPackage can return null. In that
                                                // case the flag is still saved and this screen
                                                // simply finishes.
                                                Intent launchIntent =  getApplication().getPackageManager().getLaunchIntentForPackage("com.gartezo.lifer");
                                                if (launchIntent != null) {
                                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空任务栈后重新启动应用
                                                    startActivity(launchIntent);
                                                    // Passing 0 for both animations suppresses the
                                                    // transition, so the relaunch looks like an in-place
                                                    // refresh.
                                                    overridePendingTransition(0, 0);
                                                }
                                                finish();
                                            }
                                            break;
                                            case 1:{
                                                AppPreferences appPreferences=new AppPreferences(getApplicationContext());
                                                appPreferences.put("isCustomMainTextWhite", false);
                                                dialog2.dismiss();
                                                Intent launchIntent =  getApplication().getPackageManager().getLaunchIntentForPackage("com.gartezo.lifer");
                                                if (launchIntent != null) {
                                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空任务栈后重新启动应用
                                                    startActivity(launchIntent);
                                                    overridePendingTransition(0, 0);
                                                }
                                                finish();
                                            }
                                            break;
                                            default:
                                            break;
                                        }
                                    }
                                });
                                dialog.dismiss();
                            }
                                break;
                            case 1: {
                                // Turns off the custom main background and restarts the app the
                                // same way the text-colour options do, so the main screen is built
                                // without the image.
                                AppPreferences appPreferences=new AppPreferences(getApplicationContext());
                                appPreferences.put("isCustomMainBG", false);
                                Intent launchIntent =  getApplication().getPackageManager().getLaunchIntentForPackage("com.gartezo.lifer");
                                if (launchIntent != null) {
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空任务栈后重新启动应用
                                    startActivity(launchIntent);
                                    overridePendingTransition(0, 0);
                                }
                                finish();
                                dialog.dismiss();
                            }
                            break;
                            case 2:
                            {
                                // Any image picker can answer. Request code 4 sends the chosen
                                // image to UCrop in onActivityResult.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                startActivityForResult(intent, 4);
                                dialog.dismiss();
                            }
                                break;
                            default:break;
                        }
                    }
                });
                // Returning true consumes the long press, so releasing the finger does not also
                // click the row and open the colour picker.
                return true;
            }
        });
        // Mirrors the floating-button switch listener below, writing the same "mdfloatbutton" key.
        setting_page_change_float_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(setting_page_float_btn_switch.isOpened()){
                    appPreferences.put("mdfloatbutton",false);
                    setting_page_float_btn_switch.setOpened(false);
                    setting_page_float_btn_summary.setText("已关闭");
                }else{
                    appPreferences.put("mdfloatbutton",true);
                    setting_page_float_btn_switch.setOpened(true);
                    setting_page_float_btn_summary.setText("已开启");
                }
            }

        });
        // Opens the editor for the signature text stored under "customtail".
        setting_page_change_custom_name.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showCustomTailDialog();
            }

        });
        // Asks for confirmation and then removes duplicate records in the background.
        setting_page_delete_repeat_data.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showClearRepeatDataDialog();
            }

        });
        setting_page_edit_lazytemplate.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent templateIntent = new Intent(CommonSettingsActivity.this, LazyTemplateManageActivity.class);
                startActivity(templateIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        });

        // The switch listeners write the same keys and summary text as the row taps above.
        // setOpened keeps the switch drawn in the state that was just stored.
        setting_page_quickcopy_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                appPreferences.put("quickcopymode",true);
                setting_page_quickcopy_switch.setOpened(true);
                setting_page_quickcopy_summary.setText("已开启");
            }

            @Override
            public void toggleToOff(View view) {
                appPreferences.put("quickcopymode",false);
                setting_page_quickcopy_switch.setOpened(false);
                setting_page_quickcopy_summary.setText("已关闭");
            }
        });
        setting_page_dynamic_bg_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // Only toggles the dynamic-background flag. The chosen shape number is kept, so
                // switching back on restores the previous shape.
                appPreferences.put("shapemode",true);
                setting_page_dynamic_bg_switch.setOpened(true);
                setting_page_danymic_summary.setText("已开启");
            }

            @Override
            public void toggleToOff(View view) {
                appPreferences.put("shapemode",false);
                setting_page_dynamic_bg_switch.setOpened(false);
                setting_page_danymic_summary.setText("已关闭");
            }
        });
        setting_page_float_btn_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                appPreferences.put("mdfloatbutton",true);
                setting_page_float_btn_switch.setOpened(true);
                setting_page_float_btn_summary.setText("已开启");
            }

            @Override
            public void toggleToOff(View view) {
                appPreferences.put("mdfloatbutton",false);
                setting_page_float_btn_switch.setOpened(false);
                setting_page_float_btn_summary.setText("已关闭");
            }
        });
        // Night mode changes three things together: the list colours in SharedPreferences, the
        // AppPreferences flag and the Colorful theme. recreate() then rebuilds the screen, and
        // onCreate reads the flag again to set this switch.
        setting_page_changenightmode_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                SharedPreferences preColorAndBackground=getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor  editor=preColorAndBackground.edit();
                editor.putInt("newcolorTx",Color.parseColor("#ffffff"));
                editor.putInt("newcolorBg",Color.parseColor("#000000"));
                editor.putInt("newimgBg",0);
                editor.commit();
                appPreferences.put("isnightmode",true);
                setting_page_changenightmode_switch.setOpened(true);
                // On is a dark Colorful theme with a black primary colour and a blue-grey accent.
                // The off branch keeps the same colours and only turns dark off.
                Colorful.config(CommonSettingsActivity.this)
                        .primaryColor(Colorful.ThemeColor.BLACK)
                        .accentColor(Colorful.ThemeColor.BLUE_GREY)
                        .translucent(false)
                        .dark(true)
                        .apply();
                recreate();
            }

            @Override
            public void toggleToOff(View view) {
                SharedPreferences preColorAndBackground=getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor  editor=preColorAndBackground.edit();
                editor.putInt("newcolorTx",Color.parseColor("#000000"));
                editor.putInt("newcolorBg",Color.parseColor("#ffffff"));
                editor.putInt("newimgBg",0);
                editor.commit();
                appPreferences.put("isnightmode",false);
                setting_page_changenightmode_switch.setOpened(false);
                Colorful.config(CommonSettingsActivity.this)
                        .primaryColor(Colorful.ThemeColor.BLACK)
                        .accentColor(Colorful.ThemeColor.BLUE_GREY)
                        .translucent(false)
                        .dark(false)
                        .apply();
                recreate();
            }
        });
    }

    /**
     * Shared handler for all three action sheets, keyed by button number. 1 to 4 pick a shape. 5
     * backs up the database. 6, 7 and 13 open the export screen in modes 1, 2 and 4, and 8 opens
     * mode 3 after a confirmation. 9, 10 and 11 open file pickers for .db, .xls and .txt files
     * with request codes 1, 3 and 2. Any other number, such as 12, does nothing.
     */
    @Override
    public void onClick(int whichButton) {
        // For example, choosing the fourth shape arrives as 4: the label shows shape[4], 4 is
        // stored as "shapenumber", and the dynamic background is switched on.
        if((1<=whichButton)&&(whichButton<=4)) {
            setting_page_danymic_shape_tx.setText("" + shape[whichButton]);
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            appPreferences.put("shapenumber", whichButton);
            // Choosing a shape implies the user wants the effect, so a switched-off dynamic
            // background is turned on as well.
            if(!setting_page_dynamic_bg_switch.isOpened()){
                appPreferences.put("shapemode",true);
                setting_page_dynamic_bg_switch.toggleSwitch(true);
            }
        }
        else if (whichButton==5){
            // The overlay stays up until the export task's listener runs on completion.
            preview_Loader.setVisibility(View.VISIBLE);
            new ExportDatabaseTask(this).registerListener(new IListener<Boolean>() {
                @Override
                public void onCall(Boolean aBoolean) {
                    // A success message appears only when the task reports true and the activity
                    // is still alive. Every other outcome takes the else branch, which hides the
                    // overlay and shows the failure message.
                    if(aBoolean&&(!isFinished)) {
                        Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                "数据库备份成功", Snackbar.LENGTH_SHORT).show();
                        preview_Loader.setVisibility(View.GONE);
                    } else {
                        preview_Loader.setVisibility(View.GONE);
                        Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                "数据库备份失败", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }).execute();

        }
        else if(whichButton==6){
            Intent exportIntent = new Intent(this, ExportPDFTXTSDataActivity.class);
            exportIntent.putExtra("exportmode",1);
            startActivity(exportIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(whichButton==7){
            Intent exportIntent = new Intent(this, ExportPDFTXTSDataActivity.class);
            exportIntent.putExtra("exportmode",2);
            startActivity(exportIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(whichButton==8){
            // Mode 3 merges every note into one PDF, so the user has to confirm first. Cancel only
            // closes the dialog.
            AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.CustomTailDialogTheme);
            builder.setMessage("全部笔记合成一篇图文PDF可能较为耗时，请耐心等候。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent exportIntent = new Intent(CommonSettingsActivity.this, ExportPDFTXTSDataActivity.class);
                    exportIntent.putExtra("exportmode",3);
                    startActivity(exportIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
        }
        else if(whichButton==9){
            // The picker opens in, and cannot leave, the notes folder on external storage, and it
            // lists only names ending in .db. The chosen path returns to onActivityResult under
            // request code 1.
            new MaterialFilePicker()
                    .withActivity(CommonSettingsActivity.this)
                    .withRequestCode(1)
                    .withPath(Environment.getExternalStorageDirectory() + "/notes/")
                    .withRootPath(Environment.getExternalStorageDirectory() + "/notes/")
                    .withFilter(Pattern.compile(".*\\.db$")) // Filtering files and directories by file name using regexp
                    .withFilterDirectories(false) // Set directories filterable
                    .withHiddenFiles(true) // Show hidden files and folders
                    .start();
        }
        else if (whichButton==10){
            Toast.makeText(getApplicationContext(),"10",Toast.LENGTH_SHORT).show();
            // Request code 3 routes the chosen spreadsheet to the ExcelToSQLite conversion in
            // onActivityResult.
            new MaterialFilePicker()
                    .withActivity(CommonSettingsActivity.this)
                    .withRequestCode(3)
                    .withPath(Environment.getExternalStorageDirectory() + "/notes/")
                    .withRootPath(Environment.getExternalStorageDirectory() + "/notes/")
                    .withFilter(Pattern.compile(".*\\.xls")) // Filtering files and directories by file name using regexp
                    .withFilterDirectories(false) // Set directories filterable
                    .withHiddenFiles(true) // Show hidden files and folders
                    .start();
        }
        else if(whichButton==11){
            // Request code 2 routes the chosen text file to the size check and ImportTxtIntoTask
            // in onActivityResult.
            new MaterialFilePicker()
                    .withActivity(CommonSettingsActivity.this)
                    .withRequestCode(2)
                    .withPath(Environment.getExternalStorageDirectory() + "/notes/")
                    .withRootPath(Environment.getExternalStorageDirectory() + "/notes/")
                    .withFilter(Pattern.compile(".*\\.txt$")) // Filtering files and directories by file name using regexp
                    .withFilterDirectories(false) // Set directories filterable
                    .withHiddenFiles(true) // Show hidden files and folders
                    .start();
        }
        else if(whichButton==13){
            Intent exportIntent = new Intent(this, ExportPDFTXTSDataActivity.class);
            exportIntent.putExtra("exportmode",4);
            startActivity(exportIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Builds a compact timestamp. Hour, minute and second are zero-padded to two digits, while
     * year, month (1-based after the +1) and day are added as plain numbers. For example, month 3,
     * day 5 at 09:07:03 gives the year followed by "35090703".
     */
    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        String temSECOND = ""+calendar.get(Calendar.SECOND);
        String temMINUTE = ""+calendar.get(Calendar.MINUTE);
        String temHOUR = ""+calendar.get(Calendar.HOUR_OF_DAY);
        if (calendar.get(Calendar.SECOND) <= 9) {
            temSECOND = "0" + calendar.get(Calendar.SECOND);
        }
        if (calendar.get(Calendar.MINUTE) <= 9) {
            temMINUTE = "0" + calendar.get(Calendar.MINUTE);
        }
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            temHOUR = "0" + calendar.get(Calendar.HOUR_OF_DAY);
        }
        // The leading "" turns the year into a string, so the numbers after it are concatenated
        // rather than added.
        return calendar.get(Calendar.YEAR) + ""
                + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH) + temHOUR+temMINUTE+
                temSECOND;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The file picker returns the chosen path under "result_file_path". The import screen
            // receives it as "filePath" and takes over from there.
            String filePath = data.getStringExtra("result_file_path");
            Intent importIntent = new Intent(this, CommonSettingImportDatabaseActivity.class);
            importIntent.putExtra("filePath",filePath);
            startActivity(importIntent);
            overridePendingTransition(R.anim
                            .slide_in_right,
                    R.anim.slide_out_left);
        } else if(requestCode ==2&&resultCode==RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            preview_Loader.setVisibility(View.VISIBLE);
            // Opened before the size check, then handed to the import task, which writes the text
            // into it.
            SQLiteDatabase sqLiteDatabase = new DBHelper(this).getWritableDatabase();
            // 此处为查询文件大小
            long length = 0;
            try {
                FileInputStream fis = new FileInputStream(filePath);
                // available() is used as the file length. If opening or reading fails, length
                // stays 0 and the import still goes ahead, so the task itself has to deal with a
                // bad path.
                length = fis.available();
                fis.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The limit is 160*1024 = 163840 bytes. A 200 KB file (204800 bytes) is rejected with
            // a snackbar, while a 150 KB file (153600 bytes) is imported.
            if(length<=160*1024) {
                new ImportTxtIntoTask(this, filePath, sqLiteDatabase)
                        .registerListener(new com.gartezo.utils.IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean aBoolean) {
                                // As with the backup, success is shown only while the activity is
                                // alive. Any other case hides the overlay and reports failure.
                                if (aBoolean && (!isFinished)) {
                                    preview_Loader.setVisibility(View.GONE);
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导入成功", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    preview_Loader.setVisibility(View.GONE);
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "导入失败", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }).execute();
            } else{
                preview_Loader.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content).getRootView(),
                        "导入文本过大!(建议小于150KB)", Snackbar.LENGTH_SHORT).show();
            }
        } else if(requestCode ==3&&resultCode==RESULT_OK){
            preview_Loader.setVisibility(View.VISIBLE);
            String filePath =data.getStringExtra("result_file_path");
            // The spreadsheet is converted into a fixed database file in the notes folder. That
            // same path is then passed to the database import screen.
            final String pathName =Environment.getExternalStorageDirectory()+"/notes/"+"DBXLS"+".db";
            File filedb = new File(pathName);
            // Any earlier conversion output is deleted first, so the import screen sees only the
            // tables from this spreadsheet.
            if(filedb.exists()){
                filedb.delete();
            }
            ExcelToSQLite excelToSQLite =
                    new ExcelToSQLite(CommonSettingsActivity.this, pathName, true);
            excelToSQLite.importFromFile(filePath, new ExcelToSQLite.ImportListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted(String dbName) {
                    // The import screen is opened with pathName on completion and on error alike,
                    // so a failed conversion still lands on that screen.
                    preview_Loader.setVisibility(View.GONE);
                    Intent importIntent = new Intent(CommonSettingsActivity.this, CommonSettingImportDatabaseActivity.class);
                    importIntent.putExtra("filePath",pathName);
                    startActivity(importIntent);
                    overridePendingTransition(R.anim
                                    .slide_in_right,
                            R.anim.slide_out_left);
                }

                @Override
                public void onError(Exception e) {
                    preview_Loader.setVisibility(View.GONE);
                    Intent importIntent = new Intent(CommonSettingsActivity.this, CommonSettingImportDatabaseActivity.class);
                    importIntent.putExtra("filePath",pathName);
                    startActivity(importIntent);
                    overridePendingTransition(R.anim
                                    .slide_in_right,
                            R.anim.slide_out_left);
                }
            });

        } else if(requestCode ==4&&resultCode==RESULT_OK) {
            // Screen metrics set both the crop ratio and the maximum output size. On a 1080x1920
            // display, for example, the crop is fixed at 9:16 and the result is capped at
            // 1080x1920 pixels.
            DisplayMetrics dm = null;
            if (dm == null) {
                dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            // mkdir creates only this last folder, so the crop output path exists before UCrop
            // writes to it.
            File notesDir = new File(Environment.getExternalStorageDirectory() + "/notes/");
            if (!notesDir.exists()) {
                notesDir.mkdir();
            }
            // The output name is fixed, so each new background overwrites the previous image file.
            final String PHOTO_NAME = Environment.getExternalStorageDirectory() + "/notes/" + "iMoodMainBG" + ".png";
            UCrop.of(data.getData(), Uri.fromFile(new File(PHOTO_NAME)))
                    .withAspectRatio(dm.widthPixels, dm.heightPixels)
                    .withMaxResultSize(dm.widthPixels, dm.heightPixels)
                    .start(this);
        }
        //uCrop成功
        else if(requestCode == UCrop.REQUEST_CROP&&resultCode == RESULT_OK&&UCrop.getOutput(data) != null){
            // The cropped image is now saved. The flag tells the main screen to use it, and the
            // relaunch makes the main screen rebuild and load it.
            final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            appPreferences.put("isCustomMainBG", true);
            Intent launchIntent =  getApplication().getPackageManager().getLaunchIntentForPackage("com.gartezo.lifer");
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空任务栈后重新启动应用
                startActivity(launchIntent);
                overridePendingTransition(0, 0);
            }
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a slide animation. The event still goes on to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as the home item and is handled as a back
            // press.
            case android.R.id.home:
                    onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy. Task callbacks that arrive later see true and skip their
        // success message.
        isFinished = true;
    }
    /**
     * Picking a colour always returns to a light theme: black-on-white list colours, night mode
     * cleared, the night switch turned off, and the chosen colour used for both primary and
     * accent. recreate() then applies it.
     */
    void showThemeChooseDialog() {
        final ColorPickerDialog dialog = new ColorPickerDialog(CommonSettingsActivity.this);
        dialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(Colorful.ThemeColor color) {
                SharedPreferences preColorAndBackground=getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor  editor=preColorAndBackground.edit();
                editor.putInt("newcolorTx",Color.parseColor("#000000"));
                editor.putInt("newcolorBg",Color.parseColor("#ffffff"));
                editor.putInt("newimgBg",0);
                editor.commit();
                AppPreferences appPreferences=new AppPreferences(getApplicationContext());
                appPreferences.put("isnightmode",false);
                setting_page_changenightmode_switch.setOpened(false);
                Colorful.config(CommonSettingsActivity.this)
                        .primaryColor(color)
                        .accentColor(color)
                        .translucent(false)
                        .dark(false)
                        .apply();
                recreate();
            }
        });
        dialog.show();
    }
    /**
     * Holds the signature text as it is being edited. It is seeded from the stored value when the
     * dialog opens and updated on every keystroke, and the OK callback reads it.
     */
    String mytail="";
    void showCustomTailDialog(){
        final AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        final MaterialDialog dialog = new MaterialDialog.Builder(CommonSettingsActivity.this)
                .title("长图签名")
                .customView(R.layout.dialog_custom_tail_name)
                .negativeText("取消")
                .positiveText("确定")
                .negativeColor(Color.parseColor("#99000000"))
                .positiveColor(Color.parseColor("#99000000"))
                .callback(new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // An empty entry stores the default signature instead of blank text. This
                        // is the same string used as the read default when the dialog opens.
                        if(!mytail.equals("")){
                            appPreferences.put("customtail",mytail);
                            dialog.dismiss();
                        }else{
                            appPreferences.put("customtail","来自:优记");
                            dialog.dismiss();
                        }
                    }
                })
                .build();
        dialog.show();
        // The custom view is read after show(), so the field is filled with the stored signature
        // and mytail starts with that value. Pressing OK without typing keeps the signature
        // unchanged.
        final EditText dialog_custom_tail_edit_from_lifernote= (EditText)dialog.getCustomView().findViewById(R.id.dialog_custom_tail_edit_from_lifernote);
        dialog_custom_tail_edit_from_lifernote.setText(appPreferences.getString("customtail","来自:优记"));
        mytail=dialog_custom_tail_edit_from_lifernote.getText().toString();
        dialog_custom_tail_edit_from_lifernote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself, not the CharSequence parameter. Either way mytail ends
                // up with the full current text.
                mytail=dialog_custom_tail_edit_from_lifernote.getText().toString();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    void showClearRepeatDataDialog(){
        new AppPreferences(getApplicationContext());
        // Nothing happens until the user presses OK. Cancel only closes the dialog.
        final MaterialDialog dialog = new MaterialDialog.Builder(CommonSettingsActivity.this)
                .title("去重")
                .customView(R.layout.dialog_clear_repeat_data_dialog)
                .negativeText("取消")
                .positiveText("确定")
                .negativeColor(Color.parseColor("#99000000"))
                .positiveColor(Color.parseColor("#99000000"))
                .callback(new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The overlay stays visible until the de-duplication task reports. This
                        // callback does not check isFinished, so it runs even after the screen is
                        // destroyed.
                        preview_Loader.setVisibility(View.VISIBLE);
                        new DeleteRepeatDatabaseTask(CommonSettingsActivity.this).registerListener(new com.gartezo.utils.IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean aBoolean) {
                                if(aBoolean) {
                                    preview_Loader.setVisibility(View.GONE);
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "去重完毕！", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    preview_Loader.setVisibility(View.GONE);
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(),
                                            "去重失败！", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }).execute();
                    }
                })
                .build();
        dialog.show();
    }
    /**
     * Loads a local file into an off-screen WebView and sends it to the system print service once
     * it has rendered. The WebView is held in a field so it stays referenced until onPageFinished
     * runs.
     */
    void doWebViewPrint(String pathString) {
        mWebView = new WebView(this);
        mWebView.loadUrl("file://"
                + pathString);
        jobName = "WebViewBasicTextDocument";
        // The client is attached right after loadUrl. That still works because the page loads
        // asynchronously and the finish callback fires later on the main thread.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any followed link itself.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager)CommonSettingsActivity.this.getSystemService(Context.PRINT_SERVICE);
                // The print adapter comes from the fully loaded page. Default print attributes are
                // used, so the system print dialog lets the user choose paper and printer.
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
            }
        });
    }
}
