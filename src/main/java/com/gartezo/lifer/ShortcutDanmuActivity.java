/*
 * Shows the newest note as floating comments and then closes. onCreate reads content and
 * backgroundmusic from the highest-tid note with mode 0 and checks the overlay permission through
 * Settings.canDrawOverlays. It then shows the ADToast overlay, or a dialog asking for that
 * permission. The content becomes one Danmu per line and the JSON in backgroundmusic one Danmu per
 * task, completed tasks first. A background thread hands the list to ADToast and finishes unless
 * the dialog is waiting; the dialog buttons and the back key finish instead, after hiding the
 * app's tasks from recents.
 */
package com.gartezo.lifer;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartezo.mydatabase.DBHelper;
import com.thefinestartist.utils.log.LogUtil;

import danmudemo.model.Danmu;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import materialist.TaskArrayList;

import org.talbero.colorful.ColorfulActivity;

import dalbelor.ADToast;

public class ShortcutDanmuActivity extends ColorfulActivity {

    ADToast adToast;
    List<Danmu> danmus;
    private DBHelper dbHelper;
    final Handler handler = new Handler();
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            adToast.setData(danmus);
            finish();
        }
    };
    /**
     * Both keep "[]" when no note has mode 0. The task JSON then parses to an empty list, while
     * the content yields one Danmu whose text is "[]".
     */
    String danmuContent = "[]";
    String backgroundmusic = "[]";
    // Set while the permission dialog waits for an answer; its buttons finish the activity then.
    boolean dialogShown;

    @Override
    protected void onApplyThemeResource(android.content.res.Resources.Theme theme, int resid, boolean first) {
        // ColorfulActivity sets the app theme; the shortcut keeps its windowless look over it.
        super.onApplyThemeResource(theme, resid, first);
        theme.applyStyle(R.style.DanmuShortcutTheme, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        setContentView(R.layout.activity_shortcut_danmu);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("东半球中会弹幕的笔记安卓软件\n正在读取第一条笔记...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });


        dbHelper = new DBHelper(this.getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query  = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
        Cursor cursor = db.rawQuery(query, null);


        // Only the newest note is read
        if (cursor.moveToFirst()) {
            do {
                danmuContent = cursor.getString(
                        cursor.getColumnIndex("content")
                );

                backgroundmusic = cursor.getString(
                        cursor.getColumnIndex("backgroundmusic")
                );
                // Leaves after the first row; the DESC order makes that the highest tid.
                break;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        adToast = ADToast.getInstance(getApplicationContext());

        try {
            Class clazz = Settings.class;
            // Looked up by reflection. Where Settings has no canDrawOverlays, the lookup throws
            // and the exception is only logged, so neither the overlay nor the dialog appears.
            Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
            if ((boolean) canDrawOverlays.invoke(null, this))
                adToast.show();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        adToast.setmDanmugone();
        adToast.setmDanmuVisible();

        try {
            Class clazz = Settings.class;
            Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
            if ((boolean) canDrawOverlays.invoke(null, this)) {
                adToast.show();
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                android.support.v7.app.AlertDialog dialogdm = new android.support.v7.app.AlertDialog.Builder(this).create();
                dialogdm.setTitle("距离弹幕还差一步");
                dialogdm.setMessage("开启弹幕功能，请给予悬浮窗权限或允许显示在顶部");
                dialogdm.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogdm.dismiss();
                        // Opens the system screen where the user can grant overlay drawing to this
                        // package, named by its package: URI.
                        startActivity(new android.content.Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + getPackageName())));
                        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.AppTask> recentTasks = am.getAppTasks();
                        // finish() sits inside the loop, so it runs once per task from getAppTasks
                        // and not at all when that list is empty.
                        for (ActivityManager.AppTask rt : recentTasks) {
                            if (am != null) {
                                rt.setExcludeFromRecents(true);
                            }
                            finish();
                        }
                    }
                });
                dialogdm.setButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogdm.dismiss();
                        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.AppTask> recentTasks = am.getAppTasks();
                        for (ActivityManager.AppTask rt : recentTasks) {
                            if (am != null) {
                                rt.setExcludeFromRecents(true);
                            }
                            finish();
                        }
                    }
                });
                // Set before show() and before the thread below starts, so that thread always sees
                // it and leaves finishing to these buttons.
                dialogShown = true;
                dialogdm.show();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        danmus = new ArrayList<>();

        String tasksJson = backgroundmusic == null ? "[]" : backgroundmusic;
        // A null content column becomes "", as an empty note's content.
        String content = danmuContent == null ? "" : danmuContent;
        content = content.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)", "[音频]");
        content = content.replaceAll("(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]");

        // The full stop 。 also ends a line: "Hi。Bye\nEnd" gives three lines. Trailing empty pieces
        // are dropped by split, but empty content still gives one empty line.
        String[] lines = content.replace("。", "\n").split("\n");

        for (int i = 0; i < lines.length; i++) {
            // The second argument is the index within its group; it restarts at 0 for each task
            // group.
            Danmu danmu = new Danmu(0, i, "Comment", R.drawable.ic_noti_danmu, lines[i]);
            danmus.add(danmu);
        }


        Type typeTaskArrayList = new TypeToken<TaskArrayList>() {
        }.getType();
        Gson gson = new Gson();
        // The "[]" fallback parses to an empty list and adds no task comments.
        TaskArrayList tasks = gson.fromJson(tasksJson, typeTaskArrayList);

        TaskArrayList completedTasks = tasks.getCompletedTasks();
        for (int i = 0; i < completedTasks.size(); i++) {
            Danmu danmu = new Danmu(0, i, "Comment", R.drawable.ic_noti_danmu_completed, completedTasks.get(i).getText());
            danmus.add(danmu);
        }
        // The last loop reads tasks after removeCompletedTasks, and uses the plain icon where the
        // loop above used the completed icon.
        tasks.removeCompletedTasks();

        for (int i = 0; i < tasks.size(); i++) {
            Danmu danmu = new Danmu(0, i, "Comment", R.drawable.ic_noti_danmu, tasks.get(i).getText());
            danmus.add(danmu);
        }

        // The data is handed over and the activity finishes on a background thread, so finish() is
        // called off the main thread; while the permission dialog waits, its buttons finish instead.
        new Thread() {
            @Override
            public void run() {
                // setData runs before the dialogShown check, so the list is handed over even while
                // the permission dialog is open.
                adToast.setData(danmus);
                if (dialogShown) return;

                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> recentTasks = am.getAppTasks();
                for (ActivityManager.AppTask rt : recentTasks) {
                    if (am != null) {
                        rt.setExcludeFromRecents(true);
                    }
                    finish();
                }
            }

        }.start();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> recentTasks = am.getAppTasks();
            for (ActivityManager.AppTask rt : recentTasks) {
                if (am != null) {
                    rt.setExcludeFromRecents(true);
                }
                finish();
            }

            // Returning true consumes the back press, so super never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
