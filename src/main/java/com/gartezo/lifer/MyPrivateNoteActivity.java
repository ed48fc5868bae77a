/*
 * Shows the notes whose mode column is 1 behind one of three locks: a four-wheel numeric PIN, a
 * drawn gesture or a fingerprint. From the unlocked list the user can open, hide or delete a note.
 * Both secrets live in the "PrivateInfo" preferences, where the string "empty" marks an unset
 * secret. The needNextPin/needNextGesture flags and the firstnumberpassword/firstgesturepassword
 * keys drive a two-entry setup before a secret is saved. Every unlock path hides a lock layout,
 * shows the list and reveals menu item 0, so it depends on onCreateOptionsMenu having stored the
 * menu. showList rebuilds the adapter from the database, and toSaveListState/toRestoreList keep
 * the scroll position across each rebuild.
 */
package com.gartezo.lifer;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.ex.lockpatterview.LockPatterView;
import com.ex.swiperlistview.SwipeMenu;
import com.ex.swiperlistview.SwipeMenuCreator;
import com.ex.swiperlistview.SwipeMenuItem;
import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.imagetool.CircleButton;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.utils.ThemeUtils;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import org.talbero.colorful.ColorfulActivity;

public class MyPrivateNoteActivity extends ColorfulActivity {
    /**
     * Replaced by a new helper in onStart, onRestart and onResume. showList reads through it, so
     * the list can only be built once onStart has run.
     */
    private DBHelper dbHelper;
    private SwipeMenuListView notelist;
    private RelativeLayout private_layout_number_secret, private_layout_gesture_secret;
    /**
     * All preference writes in this class go through the single editor below. Each write is
     * followed by commit, so the new lock state is stored synchronously before the UI reacts to
     * it.
     */
    private SharedPreferences prefer;
    private SharedPreferences.Editor editor;
    private TextView number_pw_indica;
    private TextView gesture_pw_indica;
    /**
     * Filled in onCreateOptionsMenu. The unlock, mode-switch and reset handlers call getItem(0) to
     * show or hide the first item and getItem(1) to set the lock-mode icon, so they rely on that
     * inflated order.
     */
    private Menu menu;
    private LockPatterView lockPatterView;
    private DisplayMetrics dm = null;
    /**
     * True between onScrollingStarted and onScrollingFinished. While it is true, changedListener
     * skips the per-item updates, so updateStatus runs once when a wheel settles rather than on
     * every digit it passes.
     */
    private boolean wheelScrolled = false;
    ImageView gesture_pw_fingerprint, number_pw_fingerprint;
    private FingerprintIdentify mFingerprintIdentify;
    /**
     * Passed to startIdentify as the attempt limit for fingerprint matching.
     */
    private static final int MAX_AVAILABLE_TIMES = 10000;
    /**
     * Width of each swipe-menu button in pixels, computed once in onCreate from the display
     * metrics.
     */
    private int swiper_item_with;

    /**
     * Refreshes the status text on every direct item change. Changes that happen during a scroll
     * gesture are ignored here and handled by scrolledListener when the scroll ends.
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(AbstractWheel wheel, int oldValue,
                              int newValue) {
            if (!wheelScrolled) {
                updateStatus();
            }
        }
    };
    OnWheelScrollListener     scrolledListener    = new OnWheelScrollListener() {
        public void onScrollingStarted(AbstractWheel wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(AbstractWheel wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

        }
        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_private_mynotelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("私密笔记");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);
        notelist= (SwipeMenuListView) findViewById(R.id.notelist);
        notelist.setOnItemClickListener(new MyNoteListItemClick());
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A quarter of the screen width after removing 32dp. For example, a 1080 px screen at
        // density 3 gives (1080 - 96) / 4 = 246 px per button, so the two buttons take about half
        // the row.
        swiper_item_with=(dm.widthPixels-Util.dpToPx(getApplicationContext(),32))/4;
        notelist.setOpenInterpolator(new AccelerateInterpolator());
        // Builds the same two right-side buttons for every row. Id 1 moves the note out of the
        // private list and id 0 deletes it. onMenuItemClick switches on these ids, so the two must
        // stay in step.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "visible" item
                SwipeMenuItem visibleItem = new SwipeMenuItem(
                        getApplicationContext());

                visibleItem.setId(1);
        // set item background
        visibleItem.setBackground(new ColorDrawable(Color.parseColor("#00dfdfdf")));
                // set item width
                        visibleItem.setWidth(swiper_item_with);
                // set item title
                visibleItem.setTitle("可见");
                // set item title fontsize
                visibleItem.setTitleSize(17);
                // set item title font color
                visibleItem.setTitleColor(Color.parseColor("#ff999999"));
                // add to menu
                menu.addRightMenuItem(visibleItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                deleteItem.setId(0);

                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#00dfdfdf")));
                // set item width
                 deleteItem.setWidth(swiper_item_with);
                // set item title
                deleteItem.setTitle("彻底\n删除");
                // set item title fontsize
                deleteItem.setTitleSize(17);
                // set item title font color
                deleteItem.setTitleColor(Color.parseColor("#fffd5858"));
                // add to menu
                menu.addRightMenuItem(deleteItem);

                menu.setStrechMode(SwipeMenu.SwipeStrechMode.SWIPE_STRECH_MODE_BOTH);
            }
        };
        // set creator
        notelist.setMenuCreator(creator);
        // The scroll position is saved first because both actions end in showList, which installs
        // a new adapter and would otherwise reset the list to its top.
        notelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, boolean isRightIcon, SwipeMenu menu, SwipeMenuItem menuItem) {
                toSaveListState();
                switch (menuItem.getId()) {
                    case 0:
                        // delete
                        DBHelper dbHelper = new DBHelper(MyPrivateNoteActivity.this);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // The adapter's cursor is positioned on the tapped row, and its tid
                        // selects the mynote row to remove.
                        Cursor cursor = (Cursor) notelist.getItemAtPosition(position);
                        int uid = cursor.getInt(cursor.getColumnIndex("tid"));
                        db.execSQL("delete from mynote where tid='" + uid + "'");
                        cursor.close();
                        db.close();
                        showList();
                        toRestoreList();
                        break;
                    case 1:
                        // make visible
                        DBHelper dbHelper2 = new DBHelper(MyPrivateNoteActivity.this);
                        // Setting mode to "0" keeps the note in the database but drops it from
                        // showList, which selects only mode = 1.
                        SQLiteDatabase db2 = dbHelper2.getWritableDatabase();
                        Cursor cursor2 = (Cursor) notelist.getItemAtPosition(position);
                        int uid2 = cursor2.getInt(cursor2.getColumnIndex("tid"));
                        ContentValues values2 = new ContentValues();
                        values2.put("mode", "0");
                        db2.update("mynote", values2, "tid=?", new String[]{uid2 + ""});
                        cursor2.close();
                        db2.close();
                        showList();
                        toRestoreList();
                        break;
                }
                return false;
            }
        });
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

        /* 列表的LongClick*/
        notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning false leaves the long press unconsumed, so nothing is triggered by it
            // here.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        // The same "PrivateInfo" file holds the PIN, the gesture, both setup flags and
        // privateviewmode.
        prefer = this.getSharedPreferences("PrivateInfo", Context.MODE_PRIVATE);
        editor = prefer.edit();
        // Each of the four wheels gets its 0-9 adapter and its listeners before getPinString or
        // mixWheel can touch it.
        initWheel(R.id.passw_1);
        initWheel(R.id.passw_2);
        initWheel(R.id.passw_3);
        initWheel(R.id.passw_4);
        number_pw_indica =(TextView) findViewById(R.id.number_pw_indica);
        private_layout_number_secret= (RelativeLayout) findViewById(R.id.private_layout_number_secret);
        private_layout_gesture_secret= (RelativeLayout) findViewById(R.id.private_layout_gesture_secret);
        CircleButton mix = (CircleButton)findViewById(R.id.btn_mix);
        mix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the four wheel positions as a four-character string, e.g. "3071", used
                // both for setup and for unlocking.
                String currentnumberpin=getPinString();
                // A stored "empty", which is also the default when the key is absent, means no PIN
                // exists yet, so this press belongs to the setup flow.
                if (prefer.getString("numberpassword", "empty").equals("empty")) {
                    /*第一次设置数字密码*/
                    if (prefer.getBoolean("needNextPin", true)) {
                        /*第一次输入 */
                        editor.putString("firstnumberpassword", currentnumberpin);
                        // First setup entry. The digits are parked in firstnumberpassword, and
                        // needNextPin becomes false so the next press is treated as the
                        // confirmation.
                        editor.putBoolean("needNextPin", false);
                        editor.commit();
                        number_pw_indica.setText("请重复该数字密码");
                        Snackbar.make(findViewById(android.R.id.content).getRootView(), "重复该数字密码,即可完成数字密码的设置。", Snackbar.LENGTH_SHORT).show();
                        // Every outcome of a press spins all four wheels by random offsets, so the
                        // next entry starts from unrelated digits.
                        mixWheel(R.id.passw_1);
                        mixWheel(R.id.passw_2);
                        mixWheel(R.id.passw_3);
                        mixWheel(R.id.passw_4);
                    } else if (!prefer.getBoolean("needNextPin", true)) {/*第二次输入*/
                        // A matching confirmation saves numberpassword. From then on the outer
                        // check takes the unlock branch, so needNextPin is no longer consulted for
                        // the PIN.
                        if (currentnumberpin.equals(prefer.getString("firstnumberpassword", ""))) {/*两次密码码正确,设置密码码成功*/
                            editor.putString("numberpassword", currentnumberpin);
                            editor.putBoolean("needNextPin", false);
                            editor.commit();
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), "已完成数字密码的设置。", Snackbar.LENGTH_SHORT).show();
                            number_pw_indica.setText("请输入数字密码");
                            mixWheel(R.id.passw_1);
                            mixWheel(R.id.passw_2);
                            mixWheel(R.id.passw_3);
                            mixWheel(R.id.passw_4);

                        } else if (!currentnumberpin.equals(prefer.getString("firstnumberpassword", ""))) {/* 两次密码码输入不一样*/
                            // A mismatch discards the first entry and sets needNextPin back to
                            // true, so setup restarts from a fresh first entry.
                            editor.putString("firstnumberpassword", "");
                            editor.putBoolean("needNextPin", true);
                            editor.commit();
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), "两次数字密码不一致！请重新设置。", Snackbar.LENGTH_SHORT).show();
                            number_pw_indica.setText("两次数字密码不一致！请重新设置。");
                            mixWheel(R.id.passw_1);
                            mixWheel(R.id.passw_2);
                            mixWheel(R.id.passw_3);
                            mixWheel(R.id.passw_4);
                        }
                    }

                } else if (!prefer.getString("numberpassword", "empty").equals("empty")) {/*默认保留数字密码*/
                    // An exact string match against the stored PIN unlocks: it reveals menu item
                    // 0, hides the number layout and shows the list. A wrong PIN sets the list
                    // GONE instead.
                    if (currentnumberpin.equals(prefer.getString("numberpassword", "empty"))) {/*数字密码正确*/
                        Snackbar.make(findViewById(android.R.id.content).getRootView(), "数字密码正确。", Snackbar.LENGTH_SHORT).show();
                        number_pw_indica.setText("请输入数字密码");
                        menu.getItem(0).setVisible(true);
                        mixWheel(R.id.passw_1);
                        mixWheel(R.id.passw_2);
                        mixWheel(R.id.passw_3);
                        mixWheel(R.id.passw_4);
                        private_layout_number_secret.setVisibility(View.INVISIBLE);
                        notelist.setVisibility(View.VISIBLE);
                    } else {/*数字密码错误*/
                        Snackbar.make(findViewById(android.R.id.content).getRootView(), "数字密码不正确。", Snackbar.LENGTH_SHORT).show();
                        mixWheel(R.id.passw_1);
                        mixWheel(R.id.passw_2);
                        mixWheel(R.id.passw_3);
                        mixWheel(R.id.passw_4);
                        notelist.setVisibility(View.GONE);
                    }
                }
            }
        });

        // On creation, an unset PIN with needNextPin false means setup stopped after the first
        // entry. The flag is forced back to true so setup always restarts with a first entry.
        if (!prefer.getString("numberpassword", "empty").equals("empty")) {
            number_pw_indica.setText("请输入数字密码");
            mixWheel(R.id.passw_1);
            mixWheel(R.id.passw_2);
            mixWheel(R.id.passw_3);
            mixWheel(R.id.passw_4);
        } else if (prefer.getString("numberpassword", "empty").equals("empty")) {
            number_pw_indica.setText("请先设置数字密码");
            if (!prefer.getBoolean("needNextPin", true)) {/*第一次设置密码密码*/
                editor.putBoolean("needNextPin", true);
                editor.commit();
            }
        }
        gesture_pw_indica =(TextView) findViewById(R.id.gesture_pw_indica);
        lockPatterView=(LockPatterView) findViewById(R.id.private_lockview);
        lockPatterView.SetOnPatterChangeLister(new LockPatterView.OnPatterChangeLister() {
            @Override
            public void onPatterStart(boolean isStart) {

            }

            @Override
            public void onPatterChange(String pattern) {
                // Empty patterns are ignored. Otherwise the gesture path follows the same
                // set-confirm-unlock flow as the PIN, using its own keys.
                if (!TextUtils.isEmpty(pattern)) {
                    if (prefer.getString("gesturepassword", "empty").equals("empty")) {/*手势密码未设置*/
                        if (prefer.getBoolean("needNextGesture", true)) {/*第一次输入 */
                            editor.putString("firstgesturepassword", pattern);
                            editor.putBoolean("needNextGesture", false);
                            editor.commit();
                            gesture_pw_indica.setText("请重复该手势密码");
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), "重复该手势密码,即可完成手势密码的设置。", Snackbar.LENGTH_SHORT).show();
                        } else if (!prefer.getBoolean("needNextGesture", true)) {/*第二次输入*/
                            if (pattern.equals(prefer.getString("firstgesturepassword", ""))) {/*两次手势密码正确,设置手势密码成功*/
                                editor.putString("gesturepassword", pattern);
                                // Unlike the PIN path, a successful confirmation sets
                                // needNextGesture back to true.
                                editor.putBoolean("needNextGesture", true);
                                editor.commit();
                                Snackbar.make(findViewById(android.R.id.content).getRootView(), "已完成手势密码的设置。", Snackbar.LENGTH_SHORT).show();
                                gesture_pw_indica.setText("请输入手势密码");

                            } else if (!pattern.equals(prefer.getString("firstgesturepassword", ""))) {/* 两次手势密码输入不一样*/
                                // The two entries differed, so the first one is cleared and the
                                // flag is reset, making the next pattern a new first entry.
                                editor.putString("firstgesturepassword", "");
                                editor.putBoolean("needNextGesture", true);
                                editor.commit();
                                gesture_pw_indica.setText("两次手势密码不正确！请重新输入。");

                            }

                        }


                    } else if (!prefer.getString("gesturepassword", "empty").equals("empty")) {/*手势密码已设置*/
                        // Unlocking compares the raw pattern string with the stored one, so only
                        // an identical pattern string counts as a match.
                        if (pattern.equals(prefer.getString("gesturepassword", "empty"))) {/*手势密码正确*/
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), "手势密码正确。", Snackbar.LENGTH_SHORT).show();

                            gesture_pw_indica.setText("请输入手势密码");
                            menu.getItem(0).setVisible(true);
                            private_layout_gesture_secret.setVisibility(View.INVISIBLE);
                            notelist.setVisibility(View.VISIBLE);
                        } else {/*手势密码错误*/
                            Snackbar.make(findViewById(android.R.id.content).getRootView(), "手势密码不正确。", Snackbar.LENGTH_SHORT).show();
                            // A wrong gesture also scrambles the number wheels and hides the list.
                            mixWheel(R.id.passw_1);
                            mixWheel(R.id.passw_2);
                            mixWheel(R.id.passw_3);
                            mixWheel(R.id.passw_4);
                            notelist.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });

        // Same launch-time repair as for the PIN: an interrupted gesture setup is returned to its
        // first-entry state.
        if (!prefer.getString("gesturepassword", "empty").equals("empty")) {
            gesture_pw_indica.setText("请输入手势密码");
        } else if (prefer.getString("gesturepassword", "empty").equals("empty")) {
            gesture_pw_indica.setText("请先设置手势密码");
            if (!prefer.getBoolean("needNextGesture", true)) {/*第一次设置密码密码*/
                editor.putBoolean("needNextGesture", true);
                editor.commit();
            }
        }

        //指纹图标 UI set
        gesture_pw_fingerprint = (ImageView) findViewById(R.id.gesture_pw_fingerprint);
        number_pw_fingerprint = (ImageView) findViewById(R.id.number_pw_fingerprint);
        // create new alpha animation with our bounds
        AlphaAnimation aa = new AlphaAnimation(0.5f, 0f);
        aa.setDuration(4000);
        aa.setRepeatCount(Animation.INFINITE);
        aa.setRepeatMode(Animation.REVERSE);
        gesture_pw_fingerprint.setAnimation(aa);
        number_pw_fingerprint.setAnimation(aa);
        // Any exception the fingerprint library reports hides both icons. PIN and gesture
        // unlocking remain available.
        mFingerprintIdentify =   new FingerprintIdentify(getApplicationContext(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                hideFingerprintIcons();
            }
        });

        // Identification starts only when the library reports fingerprints as usable. Otherwise
        // the icons are hidden right away.
        if (!mFingerprintIdentify.isFingerprintEnable()) {//指纹功能不可用
            hideFingerprintIcons();

        } else {
            startFingerprintIdentify();
        }

    }
    /**
     * The shared animation is cleared before hiding. INVISIBLE keeps the icons' layout space, so
     * the surrounding layout does not shift.
     */
    private void hideFingerprintIcons() {
        gesture_pw_fingerprint.clearAnimation();
        number_pw_fingerprint.clearAnimation();
        gesture_pw_fingerprint.setVisibility(View.INVISIBLE);
        number_pw_fingerprint.setVisibility(View.INVISIBLE);
    }
    /**
     * A match unlocks whatever ViewMode is by hiding both lock layouts and revealing menu item 0.
     * A non-match only shows a message, and the two failure callbacks do nothing.
     */
    public void startFingerprintIdentify(){
        mFingerprintIdentify.startIdentify(MAX_AVAILABLE_TIMES, new BaseFingerprint.FingerprintIdentifyListener() {
            @Override
            public void onSucceed() {
                private_layout_number_secret.setVisibility(View.INVISIBLE);
                private_layout_gesture_secret.setVisibility(View.INVISIBLE);
                menu.getItem(0).setVisible(true);
                notelist.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "指纹验证成功！", Snackbar.LENGTH_SHORT).show();

            }

            @Override
            public void onNotMatch(int availableTimes) {
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "当前指纹不匹配！", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {

            }

            @Override
            public void onStartFailedByDeviceLocked() {

            }
        });
    }
    /**
     * Short-circuits at the first wheel whose current index differs from the expected digit.
     */
    private boolean testPin(int p0, int p1, int p2, int p3) {
        return testWheelValue(R.id.passw_1, p0)
                && testWheelValue(R.id.passw_2, p1)
                && testWheelValue(R.id.passw_3, p2)
                && testWheelValue(R.id.passw_4, p3);
    }
    /**
     * Joins the four wheel indices in wheel order. Each adapter spans 0 to 9, so every index is
     * one digit; for example, wheels at 3, 0, 7 and 1 give "3071". This is the string stored as
     * and compared against numberpassword.
     */
    private String getPinString(){
        String n0,n1,n2,n3;
        n0 =""+( (AbstractWheel) findViewById(R.id.passw_1)).getCurrentItem();
        n1 =""+( (AbstractWheel) findViewById(R.id.passw_2)).getCurrentItem();
        n2 =""+( (AbstractWheel) findViewById(R.id.passw_3)).getCurrentItem();
        n3 =""+( (AbstractWheel) findViewById(R.id.passw_4)).getCurrentItem();
        return n0+n1+n2+n3;
    }
    private boolean testWheelValue(int id, int value) {
        return ((AbstractWheel) findViewById(id)).getCurrentItem() == value;
    }
    /**
     * Writes one of two fixed texts into pwd_status, depending on whether the wheels show exactly
     * the digits passed to testPin. It never reads the stored PIN.
     */
    private void updateStatus() {
        TextView pwdStatus = (TextView) findViewById(R.id.pwd_status);
        if (testPin(2, 4, 6, 1)) {
            pwdStatus.setText("PIN accepted!");
        } else {
            pwdStatus.setText("Invalid PIN");
        }
    }
    /**
     * (int)(Math.random()*50) lies in 0..49, so the offset lies in -25..24 items. For example, a
     * random value of 0.1 gives 5 - 25 = -20, which scrolls twenty items back. Because the wheel
     * is cyclic, any offset still lands on a digit.
     */
    private void mixWheel(int wheelId){
        AbstractWheel wheel= (AbstractWheel) findViewById(wheelId);
        int itemsToScroll= (int) (Math.random()*50)-25;
        wheel.scroll(itemsToScroll,3000);
    }
    /**
     * Gives the wheel a 0-9 numeric adapter and a random start digit; (int)(Math.random()*10) is
     * 0..9. It also attaches both listeners and enables cyclic scrolling with an overshooting
     * interpolator.
     */
    private void initWheel(int id) {
        AbstractWheel wheel = (AbstractWheel) findViewById(id);
        // 数字
        wheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
        wheel.setCurrentItem((int) (Math.random() * 10));
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);//循环滚动，比如0-9-0
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }
    /**
     * ListView 位置及坐标记忆
     */
    int index_Position = 0;
    int top = 0;

    /**
     * Records the first visible adapter position and its child's pixel offset from the list top.
     * An empty list has no child, so the offset falls back to 0.
     */
    private void toSaveListState() {
        index_Position = notelist.getFirstVisiblePosition();
        View v = notelist.getChildAt(0);
        top = (v == null) ? 0 : v.getTop();
    }

    /**
     * Reapplies the saved position and offset. It is called after each showList, so a rebuilt
     * adapter reopens where the user left it.
     */
    private void toRestoreList() {
        notelist.setSelectionFromTop(index_Position, top);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A fresh helper for the showList calls that follow in onRestart and onResume.
        dbHelper = new DBHelper(this);

    }

    /**
     * Coming back from another activity, such as the note editor, re-queries the list so edits
     * appear, restores the scroll position and resumes fingerprint identification.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dbHelper = new DBHelper(this);
        showList();
        //restore ListView
        toRestoreList();
        mFingerprintIdentify.resumeIdentify();//回到本页，指纹处理恢复
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume rebuilds the list from the database and reapplies the saved scroll
        // position.
        dbHelper = new DBHelper(this);
        showList();
        toRestoreList();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels identification so the library stops listening once the activity is gone.
        mFingerprintIdentify.cancelIdentify();//页面销毁时取消指纹识别
    }


    /**
     * Stores the menu for the unlock handlers and restores ViewMode from privateviewmode,
     * defaulting to 1. It then shows the matching lock layout and icon and hides item 0 until some
     * unlock path reveals it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_write_private_note, menu);
        ViewMode = getSharedPreferences("PrivateInfo", Context.MODE_PRIVATE).getInt("privateviewmode", 1);
        if (ViewMode == 1) {
            //当前显示数字密码模式
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_actionbar_private_pin));
            private_layout_number_secret.setVisibility(View.VISIBLE);
            mixWheel(R.id.passw_1);
            mixWheel(R.id.passw_2);
            mixWheel(R.id.passw_3);
            mixWheel(R.id.passw_4);
            private_layout_gesture_secret.setVisibility(View.INVISIBLE);
        } else if (ViewMode == 2) {
            //当前显示手势密码模式
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_actionbar_private_gst));
            private_layout_number_secret.setVisibility(View.INVISIBLE);
            private_layout_gesture_secret.setVisibility(View.VISIBLE);
        }
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's back arrow returns true without calling the superclass. Every other item
        // falls through to the superclass result at the end.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        } else {
            // Opens the editor in "newAdd" mode with mode 1, the value showList filters on, so the
            // new note appears in this private list.
            if (item.getItemId() == R.id.item_privat_write) {
                toSaveListState();
                Intent intent = new Intent(this, EditMyNoteActivity.class);
                intent.putExtra("editModel", "newAdd");
                intent.putExtra("mode", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item.getItemId() == R.id.item_privat_view) {
                // Each switch persists the new ViewMode and swaps the visible lock layout. It also
                // hides the list, so switching modes relocks an open list, and then resumes
                // fingerprint identification.
                if (ViewMode == 1) {
                    //当前数字显示模式--切换到手势密码模式
                    ViewMode = 2;
                    this.editor.putInt("privateviewmode", ViewMode);
                    this.editor.commit();
                    menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_actionbar_private_gst));
                    private_layout_number_secret.setVisibility(View.INVISIBLE);
                    private_layout_gesture_secret.setVisibility(View.VISIBLE);
                    notelist.setVisibility(View.GONE);
                } else if (ViewMode == 2) {
                    //当前手势密码显示模式--切换到数字密码模式
                    ViewMode = 1;
                    this.editor.putInt("privateviewmode", ViewMode);
                    this.editor.commit();
                    menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_actionbar_private_pin));
                    private_layout_number_secret.setVisibility(View.VISIBLE);
                    mixWheel(R.id.passw_1);
                    mixWheel(R.id.passw_2);
                    mixWheel(R.id.passw_3);
                    mixWheel(R.id.passw_4);
                    private_layout_gesture_secret.setVisibility(View.INVISIBLE);
                    notelist.setVisibility(View.GONE);
                }
                mFingerprintIdentify.resumeIdentify();//手势密码和数字密码切换，切换时继续指纹认证
            } else if (item.getItemId() == R.id.item_reset_privat_secret
                    && notelist.getVisibility() == View.VISIBLE) {//只有已解锁(列表可见)时才能重置密码

                // The dialog is built only while the list is visible. Cancelling changes nothing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomTailDialogTheme);
                builder.setTitle("重置密码");
                builder.setMessage("点击确定，将清空设定的手势密码及数字密码！");
                // Confirming writes back exactly the values the code treats as unset: "empty"
                // secrets, blank first entries and true flags. Both locks therefore re-enter their
                // setup flows on the next input.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //确定将密码密码重置
                        editor.putBoolean("needNextGesture", true);
                        editor.putBoolean("needNextPin", true);
                        editor.putString("firstgesturepassword", "");
                        editor.putString("firstnumberpassword", "");
                        editor.putString("gesturepassword", "empty");
                        editor.putString("numberpassword", "empty");
                        editor.commit();
                        // Both layouts are made visible first; the ViewMode branch below then
                        // hides the one not in use and restores the icon.
                        private_layout_gesture_secret.setVisibility(View.VISIBLE);
                        private_layout_number_secret.setVisibility(View.VISIBLE);
                        notelist.setVisibility(View.GONE);
                        mFingerprintIdentify.resumeIdentify();//密码密码重置后，继续指纹认证
                        if (ViewMode == 1) {
                            //当前数字密码显示模式
                            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_actionbar_private_pin));
                            private_layout_number_secret.setVisibility(View.VISIBLE);
                            mixWheel(R.id.passw_1);
                            mixWheel(R.id.passw_2);
                            mixWheel(R.id.passw_3);
                            mixWheel(R.id.passw_4);
                            private_layout_gesture_secret.setVisibility(View.INVISIBLE);
                            notelist.setVisibility(View.GONE);
                        } else if (ViewMode == 2) {
                            //当前手势密码显示模式
                            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_actionbar_private_gst));
                            private_layout_number_secret.setVisibility(View.INVISIBLE);
                            private_layout_gesture_secret.setVisibility(View.VISIBLE);
                            notelist.setVisibility(View.GONE);
                        }

                        // Hiding item 0 again keeps it hidden until the newly set-up lock, or a
                        // fingerprint, unlocks the list.
                        menu.getItem(0).setVisible(false);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
            result = super.onOptionsItemSelected(item);
        }


        return result;
    }

    /**
     * 键盘的返回键 BACK
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scroll position is saved before finishing. The key event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toSaveListState();
            this.finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the tapped note in the editor by its tid, using "update" mode.
     */
    class MyNoteListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            toSaveListState();
            Cursor cursor = (Cursor) notelist.getItemAtPosition(position);
            // tid comes from the adapter's cursor at the tapped position. showList also exposes it
            // as _id, so the two values are the same number.
            int _id = cursor.getInt(cursor.getColumnIndex("tid"));
            toSaveListState();
            Intent intent = new Intent(MyPrivateNoteActivity.this,
                    EditMyNoteActivity.class);
            intent.putExtra("mynote_id", _id);
            intent.putExtra("editModel", "update");
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    void showList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // tid is aliased to _id because SimpleCursorAdapter requires an _id column. Only mode = 1
        // rows are selected, with the newest tid first.
        String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, category, mode, backgroundmusic, starstate from mynote " + " where mode = 1 ORDER BY tid DESC ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {

            cursor.moveToFirst();
            // Columns bind to views by index. preview feeds both lv_char_view and lv_content, and
            // each remaining column goes to the view at the same position in the second array.
            ListAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.notelist_itemformat,
                    cursor,
                    new String[]{"preview", "preview", "updatetime", "starstate", "subtitle", "category", "title"},
                    new int[]{R.id.lv_char_view, R.id.lv_content, R.id.lv_time, R.id.lv_like, R.id.lv_title, R.id.lv_category, R.id.lv_subtitle});//视图填充了
            notelist.setAdapter(adapter);
        }
        // This second cursor covers every mynote row and is the only one closed here. The first
        // cursor stays with the adapter, which keeps reading it while the list is shown.
        cursor = db.query("mynote", null, null, null, null,
                null, "tid desc");
        while (cursor.moveToNext()) {
            String starstate = cursor.getString(cursor.getColumnIndex("starstate"));
        }
        cursor.close();
    }

    int note_amount = 0;

    /**
     * Lists every note whatever its mode, showing content and mode in the platform two-line item
     * layout, and records the row count in note_amount. The cursor and database are closed right
     * after the adapter is set.
     */
    void showListX() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT tid as _id, tid, content, mode from mynote" + " ORDER BY tid DESC ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {

            note_amount = cursor.getCount();
            cursor.moveToFirst();
            ListAdapter adapter = new SimpleCursorAdapter(
                    this,
                    android.R.layout.simple_list_item_2,
                    cursor,
                    new String[]{"content", "mode"},
                    new int[]{android.R.id.text1, android.R.id.text2});
            notelist.setAdapter(adapter);
        }

        cursor.close();
        db.close();
    }
    /**
     * 1 shows the number lock and 2 shows the gesture lock. It is persisted as privateviewmode and
     * read back in onCreateOptionsMenu.
     */
    private int ViewMode = 1; //1,数字  2, 手势


}
