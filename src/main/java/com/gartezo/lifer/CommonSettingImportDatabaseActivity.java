/*
 * Lists the notes of an external SQLite database file as checkable rows and imports the checked
 * ones into the local database. onCreate reads the "filePath" extra and, if that file exists,
 * calls showList. showList queries the mynote table for rows with mode 0, newest tid first, copies
 * each row into a HashMap with a "checkstate" flag, and binds the list to MyAdapter. The
 * select-all, select-none and invert buttons and the adapter's check and delete callbacks all edit
 * that shared resultList in place. getListChecked turns it into the tid list that the import menu
 * item hands to ImportDbMultiItemsIntoLocalDatabaseTask, and listviewIsVisible controls both the
 * import and the back key.
 */
package com.gartezo.lifer;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.IListener;
import com.gartezo.utils.ImportDbMultiItemsIntoLocalDatabaseTask;
import com.gartezo.utils.utils.ThemeUtils;
import com.velvotor.test.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talbero.colorful.ColorfulActivity;

/**
 * Screen for picking notes from a database file and importing them; all selection state lives in
 * resultList.
 */
public class CommonSettingImportDatabaseActivity extends ColorfulActivity {
    private  DBHelper dbHelper;
    private SwipeMenuListView notelist;
    Button cloud_database_notelist_item_btn_selectall;
    Button cloud_database_notelist_item_btn_selectreverse;
    Button cloud_database_notelist_item_btn_selectno;
    private RelativeLayout preview_Loader;
    /**
     * Set true at the end of showList, false while an import task runs; onKeyDown and the import
     * menu item branch on it.
     */
    boolean listviewIsVisible = false;
    /**
     * Scroll position saved by toSaveListState: the index of the first visible row, paired with
     * top below for setSelectionFromTop.
     */
    int index_Position = 0;
    /**
     * Pixel offset of the first visible row's top edge, 0 when the list has no child views.
     */
    int top = 0;
    MyAdapter adapter;
    /**
     * Path of the source database, taken from the "filePath" extra; it is also forwarded to the
     * preview screen.
     */
    String filePath;
    String bmobFileDeleteUrl;
    /**
     * One map per note row, keyed by column name plus a Boolean "checkstate"; positions match
     * adapter rows, so every callback index i addresses this list directly.
     */
    ArrayList<HashMap<String, Object>> resultList;
    private DisplayMetrics dm = null;
    private int swiper_item_with;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_clouddatabase_mynotelist);
        Toolbar toolbar = findViewById(R.id.id_toolbar);

        //设置标题
        toolbar.setTitle("导入");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        //设置返回键图标
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        preview_Loader = findViewById(R.id.setting_page_preview_Loader);
        preview_Loader.setVisibility(View.GONE);

        notelist=findViewById(R.id.notelist);
        cloud_database_notelist_item_btn_selectall=findViewById(R.id.cloud_database_notelist_item_btn_selectall);
        cloud_database_notelist_item_btn_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelectAllList();
            }
        });
        cloud_database_notelist_item_btn_selectreverse=findViewById(R.id.cloud_database_notelist_item_btn_selectreverse);
        cloud_database_notelist_item_btn_selectreverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFanxuanList();
            }
        });
        cloud_database_notelist_item_btn_selectno=findViewById(R.id.cloud_database_notelist_item_btn_selectno);
        cloud_database_notelist_item_btn_selectno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelectNoList();
            }
        });

        // The selection buttons stay hidden until showList has filled the list, so they never
        // appear when the file does not exist.
        cloud_database_notelist_item_btn_selectall.setVisibility(View.INVISIBLE);
        cloud_database_notelist_item_btn_selectreverse.setVisibility(View.INVISIBLE);
        cloud_database_notelist_item_btn_selectno.setVisibility(View.INVISIBLE);
        notelist.setVisibility(View.VISIBLE);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width per swipe-menu button, four per row: on a 1080-pixel screen where 32dp is 64
        // pixels, (1080 - 64) / 4 = 254; integer division drops any remainder.
        swiper_item_with=((dm.widthPixels-Util.dpToPx(getApplicationContext(),32))/4);//菜单按钮项占4个

        notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning false reports the long press as not handled, so this listener takes no
                // action of its own.
                return false;
            }
        });
        // A new DBHelper is also created in onStart, onRestart and onResume, each time replacing
        // this field's reference.
        dbHelper =new DBHelper(CommonSettingImportDatabaseActivity.this);

        // When there are no extras or no "filePath" key, filePath keeps its default of null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("filePath")){
                filePath=bundle.getString("filePath");
            }
        }
        File notesPathFile=new File(filePath);
        // openOrCreateDatabase creates a new empty database for a missing path, so this existence
        // check is what keeps a wrong path from producing a fresh file.
        if (notesPathFile.exists()){
            SQLiteDatabase sourceDatabase=SQLiteDatabase.openOrCreateDatabase(notesPathFile,null);
            String noteQuery="SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate from mynote  where mode = 0 "+
                    "ORDER BY tid DESC ";
            Cursor sourceCursor = sourceDatabase.rawQuery(noteQuery,null);
            // This cursor is never read: it only serves as the test that the file opened and the
            // query ran; showList opens its own connection and repeats the same query.
            if (sourceDatabase!=null&&sourceCursor!=null){
                showList();

            }
            sourceCursor.close();
            sourceDatabase.close();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        dbHelper =new DBHelper(CommonSettingImportDatabaseActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dbHelper =new DBHelper(CommonSettingImportDatabaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dbHelper =new DBHelper(CommonSettingImportDatabaseActivity.this);
    }

    /**
     * Rebuilds resultList from the source file, binds it to a new MyAdapter and wires the item
     * click, delete and check callbacks, then reveals the selection buttons. Calling it again
     * replaces the list, which clears every check mark.
     */
    void showList() {

        File notesPathFile = new File(filePath);
        SQLiteDatabase sourceDatabase = SQLiteDatabase.openOrCreateDatabase(notesPathFile, null);
        String noteQuery = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate from mynote  where mode = 0 " +
                "ORDER BY tid DESC ";
        Cursor sourceCursor = sourceDatabase.rawQuery(noteQuery, null);
        resultList = new ArrayList<HashMap<String, Object>>();
        if (sourceCursor != null) {
            // moveToFirst returns false on an empty result, so a file with no mode-0 notes yields
            // an empty list, yet the buttons below still become visible.
            if (sourceCursor.moveToFirst()) {
                do {
                    // 获得每一列的值
                    // 循环将每列值加入map
                    HashMap hashMap = new HashMap<String, Object>();
                    // tid is stored as an Integer and every other column as a String;
                    // getListChecked and the check callback cast tid back to Integer and int, so
                    // this type must stay in step with them.
                    hashMap.put("tid", sourceCursor.getInt(sourceCursor.getColumnIndex("tid")));
                    hashMap.put("textcount", sourceCursor.getString(sourceCursor.getColumnIndex("textcount")));
                    hashMap.put("preview", sourceCursor.getString(sourceCursor.getColumnIndex("preview")));
                    hashMap.put("backgroundhead", sourceCursor.getString(sourceCursor.getColumnIndex("backgroundhead")));
                    hashMap.put("preview", sourceCursor.getString(sourceCursor.getColumnIndex("preview")));
                    hashMap.put("createtime", sourceCursor.getString(sourceCursor.getColumnIndex("createtime")));
                    hashMap.put("createtime", sourceCursor.getString(sourceCursor.getColumnIndex("createtime")));
                    hashMap.put("weather", sourceCursor.getString(sourceCursor.getColumnIndex("weather")));
                    hashMap.put("backgroundmusic", sourceCursor.getString(sourceCursor.getColumnIndex("backgroundmusic")));

                    hashMap.put("starstate", sourceCursor.getString(sourceCursor.getColumnIndex("starstate")));
                    hashMap.put("subtitle", sourceCursor.getString(sourceCursor.getColumnIndex("subtitle")));
                    hashMap.put("category", sourceCursor.getString(sourceCursor.getColumnIndex("category")));
                    hashMap.put("title", sourceCursor.getString(sourceCursor.getColumnIndex("title")));
                    // Every row starts unchecked; checkstate is the only value the selection
                    // buttons change.
                    hashMap.put("checkstate", false);
                    // 将map存入list
                    resultList.add(hashMap);
                } while (sourceCursor.moveToNext());
            }
        }


        // 创建相关的Adapter并和ListView关联
        adapter = new MyAdapter(CommonSettingImportDatabaseActivity.this, resultList);
        notelist.setAdapter(adapter);

        //点击笔记项进行预览
        notelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("mynote_id1", "" + Integer.parseInt("" + resultList.get(position).get("tid")));

                Intent intent = new Intent(CommonSettingImportDatabaseActivity.this, CommonSettingImportDatabasePreviewNoteActivity.class);
                // The tid goes out as "mynote_id" together with filePath, so the preview screen
                // reads the same note from the same source file. Integer.parseInt of "" + value
                // turns the stored Integer into an int by way of its text.
                intent.putExtra("mynote_id", Integer.parseInt("" + resultList.get(position).get("tid")));
                intent.putExtra("filePath", filePath);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        adapter.setOnItemDeleteClickListener(new MyAdapter.onItemDeleteListener() {
            @Override

            public void onDeleteClick(int i) {
                // Removes the row only from the in-memory list, leaving the source file untouched;
                // rows after i shift down by one position.
                toSaveListState();
                resultList.remove(i);
                adapter.notifyDataSetChanged();
            }
        });


        adapter.setOnItemCheckChangeListener(new MyAdapter.onItemCheckChangeListener() {
            @Override
            public void onCheckChangeClick(int i, boolean isCheck) {
                toSaveListState();
                // Builds a replacement map with the copied column values and the new isCheck and
                // puts it back at index i. Only the keys copied here survive, so any key added in
                // showList must also be copied here or it is lost on the first check change.
                HashMap NoteMap = new HashMap<String, Object>();

                NoteMap.put("tid", (int) (resultList.get(i).get("tid")));
                NoteMap.put("textcount", (String) (resultList.get(i).get("textcount")));
                NoteMap.put("preview", (String) (resultList.get(i).get("preview")));
                NoteMap.put("backgroundhead", (String) (resultList.get(i).get("backgroundhead")));
                NoteMap.put("preview", (String) (resultList.get(i).get("preview")));
                NoteMap.put("createtime", (String) (resultList.get(i).get("createtime")));
                NoteMap.put("createtime", (String) (resultList.get(i).get("createtime")));
                NoteMap.put("weather", (String) (resultList.get(i).get("weather")));
                NoteMap.put("backgroundmusic", (String) (resultList.get(i).get("backgroundmusic")));

                NoteMap.put("starstate", (String) (resultList.get(i).get("starstate")));
                NoteMap.put("subtitle", (String) (resultList.get(i).get("subtitle")));
                NoteMap.put("category", (String) (resultList.get(i).get("category")));
                NoteMap.put("title", (String) (resultList.get(i).get("title")));
                NoteMap.put("checkstate", isCheck);


                resultList.remove(i);
                resultList.add(i, NoteMap);
                adapter.notifyDataSetChanged();

            }
        });

        // The cursor is closed only after every value has been copied into maps, so nothing reads
        // it afterwards.
        sourceCursor.close();
        sourceDatabase.close();
        cloud_database_notelist_item_btn_selectall.setVisibility(View.VISIBLE);
        cloud_database_notelist_item_btn_selectreverse.setVisibility(View.VISIBLE);
        cloud_database_notelist_item_btn_selectno.setVisibility(View.VISIBLE);
        listviewIsVisible=true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press with notes checked only clears the selection; a back press with
        // nothing checked closes the screen. Returning true consumes the key so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listviewIsVisible) {
                List<Integer> listchecked = getListChecked();
                if (listchecked.size()>0) {

                    btnSelectNoList();
                }else if (listchecked.size() == 0) {

                    finish();

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {

                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives here as android.R.id.home and is routed to
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            // Handle the back button
            onBackPressed();
        } else if (item.getItemId() == R.id.item_download_cloud_database) {
            toSaveListState();
            if (listviewIsVisible) {
                final List<Integer> listchecked = getListChecked();
                // With nothing checked, or with the source file gone, the menu item does nothing
                // and still returns true.
                if (listchecked.size() > 0) {
                    File notesPath = new File(filePath);
                    if (notesPath.exists()) {
                        // Hides the list state and shows the loader for the length of the task;
                        // both callback branches undo this before showing their message.
                        listviewIsVisible = false;
                        preview_Loader.setVisibility(View.VISIBLE);
                        // The task receives the whole resultList, the checked tids and the source
                        // file, and reports success or failure through the listener.
                        new ImportDbMultiItemsIntoLocalDatabaseTask(this,resultList, listchecked, notesPath).registerListener(new IListener<Boolean>() {
                            @Override
                            public void onCall(Boolean isSuccess) {

                                if (isSuccess) {
                                    preview_Loader.setVisibility(View.GONE);
                                    listviewIsVisible = true;
                                    // The count reported is the number of tids requested, read
                                    // from the final list captured before the task started.
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(), "成功下载" + listchecked.size() + "条笔记，\n" + "并导入本地数据库。", Snackbar.LENGTH_SHORT).show();
                                } else {
                                    listviewIsVisible = true;
                                    preview_Loader.setVisibility(View.GONE);
                                    Snackbar.make(findViewById(android.R.id.content).getRootView(), "导入本地数据库失败。", Snackbar.LENGTH_SHORT).show();
                                }
                            }

                        }).execute();


                    }


                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*
    * 创建导航栏按钮
    * */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clocal_database_import, menu);

        // Inflates the menu that holds the import item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Collects the tid of each checked row in list order: for rows with tids 9, 7 and 4 where the
     * first and last are checked, it returns [9, 4]. insertIntListNum always equals the list's
     * size, so add at that index appends.
     */
    public List<Integer> getListChecked() {
        List<Integer> selectIntList = new ArrayList<>();
        int[] selectNoIntList = new int[resultList.size()];
        int insertIntListNum = 0;
        for (int i = 0; i < resultList.size(); i++) {
            // checkstate is read through toString and parseBoolean, which gives true only for a
            // Boolean true, or a string "true" in any case.
            if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()) == true) {
                selectIntList.add(insertIntListNum,(Integer) resultList.get(i).get("tid"));
                insertIntListNum++;
            }
        }
        return selectIntList;
    }
    /**
     * Returns the same tids as getListChecked, but as an int array built in two passes. The first
     * pass fills a buffer with one slot per row and counts the checked tids; the second copies
     * that many into an array of exact size. With 5 rows and 2 checked, the buffer has 5 slots and
     * the result has 2.
     */
    public int[] getListChecked2() {
        int[] selectNoIntList = new int[resultList.size()];
        int insertIntListNum = 0;
        int[] selectIntList=null;
        int i,j;
        for (i = 0; i < resultList.size(); i++) {
            if (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()) == true) {
                selectNoIntList[insertIntListNum] = (Integer) resultList.get(i).get("tid");
                insertIntListNum++;
            }
        }
       selectIntList = new int[insertIntListNum];
        for ( j = 0; j < insertIntListNum; j++) {
            selectIntList[j] = selectNoIntList[j];
        }
        return selectIntList;
    }

    /**
     * Marks every row checked in place, then notifyDataSetChanged redraws the rows.
     */
    public void btnSelectAllList() {

        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every check mark; the back key also uses this as its first step when notes are
     * checked.
     */
    public void btnSelectNoList() {

        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips each row's flag, so [true, false, false] becomes [false, true, true].
     */
    public void btnFanxuanList() {

        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).put("checkstate", (Boolean.parseBoolean(resultList.get(i).get("checkstate").toString()) == true) ? false : true);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Records the first visible row and its top offset before the list is changed. getTop is 0 or
     * negative when that row is partly scrolled off, and getChildAt returns null when no rows are
     * shown.
     */
    private void toSaveListState() {
        index_Position = notelist.getFirstVisiblePosition();
        View view = notelist.getChildAt(0);
        top = (view == null ? 0 : view.getTop());
    }

    /**
     * Scrolls back to the row and pixel offset last saved by toSaveListState.
     */
    private void toRestoreList() {
        notelist.setSelectionFromTop(index_Position, top);
    }

}
