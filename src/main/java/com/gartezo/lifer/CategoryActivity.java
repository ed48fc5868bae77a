/*
 * Shows note categories as a tag cloud and lists the notes of a chosen category from the mynote
 * SQLite table. The user can also rename, merge, delete and add categories. The category list is
 * stored in the "SpinnerInfo" preferences under "dataset" as one comma-joined string. Every change
 * to the cloud rewrites that string and then recounts notes per tag through
 * getAllTagsCategorySize. A tag tap either filters the list or opens a rename dialog, depending on
 * isEdit, which the toolbar edit item toggles. Swipe actions change a note's mode column, and only
 * mode 0 notes are ever listed or counted.
 */
package com.gartezo.lifer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ex.swiperlistview.SwipeMenu;
import com.ex.swiperlistview.SwipeMenuCreator;
import com.ex.swiperlistview.SwipeMenuItem;
import com.ex.swiperlistview.SwipeMenuListView;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.utils.ThemeUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talbero.colorful.ColorfulActivity;

import tagview.entity.Tag;
import tagview.widget.TagCloudLinkView;

public class CategoryActivity extends ColorfulActivity {

    /**
     * Used by changColumnCategory, showSearchList and searchCount; the swipe actions build their
     * own DBHelper instead.
     */
    private DBHelper dbHelper;

    private SwipeMenuListView notelist;

    /**
     * Holds the "dataset" category string; editor writes it back with commit, which saves it
     * synchronously before the callback goes on.
     */
    private SharedPreferences prefer;
    private SharedPreferences.Editor editor;

    /**
     * The tag last tapped in browse mode. The swipe actions reload the list with it, so it stays
     * null until a tag has been tapped.
     */
    private String searchCategory;

    /**
     * Filled by the dialog's text watchers with the cleaned input and read by the matching
     * positive callback. Each callback resets it to null, so confirming a dialog without typing
     * changes nothing.
     */
    private String editCurrentString = null;
    private String editPlusString = null;

    private TagCloudLinkView tagCloud;

    private DisplayMetrics dm = null;
    /**
     * Width in pixels of each swipe button. It is computed once in onCreate from the screen width.
     */
    private int swiper_item_with;

    private int isEdit = 1;//控制是否开启编辑模式，0开启  1不开启
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can retitle the edit item at index 0.
     */
    private Menu menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar)findViewById(R.id.id_toolbar);
        toolbar.setTitle("标签分类");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);
        dbHelper = new DBHelper(getApplicationContext());

        notelist = (SwipeMenuListView) findViewById(R.id.notelist);
        notelist.setOnItemClickListener(new MyNoteListItemClick());

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width minus a 32dp margin, split into four. If dpToPx returns 96 on a
        // 1080-pixel-wide screen, each button is (1080 - 96) / 4 = 246 pixels.
        swiper_item_with = (dm.widthPixels - Util.dpToPx(getApplicationContext(), 16*2))/4;
        notelist.setOpenInterpolator(new AccelerateInterpolator());
        notelist.setOpenInterpolator(new AccelerateInterpolator());

        // Builds two right-side buttons per row: id 1 hides a note and id 0 deletes it. The ids
        // are what onMenuItemClick switches on, so they must stay in step with the cases there.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //隐藏
                SwipeMenuItem hideItem = new SwipeMenuItem(
                        CategoryActivity.this.getApplicationContext());
                hideItem.setId(1);
                hideItem.setBackground(new ColorDrawable(Color.parseColor("#00dfdfdf")));
                hideItem.setWidth(swiper_item_with);
                hideItem.setTitle("隐藏");
                hideItem.setTitleSize(17);
                hideItem.setTitleColor(Color.parseColor("#ff317ef3"));
                menu.addRightMenuItem(hideItem);

                //删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        CategoryActivity.this.getApplicationContext());
                deleteItem.setId(0);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#00dfdfdf")));
                deleteItem.setWidth(swiper_item_with);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(17);
                deleteItem.setTitleColor(Color.parseColor("#fffd5858"));
                menu.addRightMenuItem(deleteItem);

                menu.setStrechMode(SwipeMenu.SwipeStrechMode.SWIPE_STRECH_MODE_BOTH);
            }
        };

        notelist.setMenuCreator(creator);
        notelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, boolean isRightMenu, SwipeMenu menu,
                                           SwipeMenuItem mSwipeMenuItem) {
                // Both branches read the row's tid, rewrite only its mode column and reload the
                // list. Delete sets mode 3 and hide sets mode 1 rather than removing the row;
                // either way the note drops out, because every query here filters on mode = 0.
                switch (mSwipeMenuItem.getId()) {
                    case 0:
                        // delete
                        DBHelper dbhelperRe = new DBHelper(CategoryActivity.this);
                        SQLiteDatabase dbRe = dbhelperRe.getWritableDatabase();
                        // The returned cursor is the adapter's own, positioned on the row. Closing
                        // it is why showSearchList must rebuild the adapter straight after.
                        Cursor cursorRe = (Cursor) notelist.getItemAtPosition(position);
                        int uidRe = cursorRe.getInt(cursorRe.getColumnIndex("tid"));
                        ContentValues valuesRe = new ContentValues();
                        valuesRe.put("mode", "3");
                        dbRe.update("mynote", valuesRe, "tid=?", new String[]{"" + uidRe});
                        cursorRe.close();
                        dbRe.close();
                        showSearchList(searchCategory);
                        break;
                    case 1:
                        // hide
                        DBHelper dbhelperHide = new DBHelper(CategoryActivity.this);
                        SQLiteDatabase dbHide = dbhelperHide.getWritableDatabase();
                        Cursor cursorHide = (Cursor) notelist.getItemAtPosition(position);
                        int uidHide = cursorHide.getInt(cursorHide.getColumnIndex("tid"));
                        ContentValues valuesHide = new ContentValues();
                        valuesHide.put("mode", "1");
                        dbHide.update("mynote", valuesHide, "tid=?", new String[]{"" + uidHide});
                        cursorHide.close();
                        dbHide.close();
                        showSearchList(searchCategory);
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
        // Returning false leaves the long press unconsumed, so it has no effect of its own.
        notelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final
            int itemPosition, long id) {


                return false;
            }
        });



        prefer = getSharedPreferences("SpinnerInfo", Context.MODE_PRIVATE);//分类下拉列表值被记录
        editor = prefer.edit();

        tagCloud = (TagCloudLinkView) findViewById(R.id.tagCloud);
        // "empty" is the default when the key is missing, which means first launch. In that case a
        // fixed starter set is shown. The last entry, 添加更多分类, is the add-more tag; the plus
        // handler and the duplicate check both assume it stays last.
        if (prefer.getString("dataset", "empty").equals("empty")){
            tagCloud.add(new Tag(1, "生活"));
            tagCloud.add(new Tag(1, "工作"));
            tagCloud.add(new Tag(1, "个人"));
            tagCloud.add(new Tag(1, "学习"));
            tagCloud.add(new Tag(1, "旅行"));
            tagCloud.add(new Tag(1, "健康"));
            tagCloud.add(new Tag(1, "创意"));
            tagCloud.add(new Tag(1, "考试"));

            tagCloud.add(new Tag(1, "添加更多分类"));
            tagCloud.drawTags();
        }else if (!prefer.getString("dataset", "empty").equals("empty")){
            // Saved strings always end with a comma, and String.split drops trailing empty
            // strings. For example, "生活,工作,添加更多分类," splits into three tags.
            String[] tags= (prefer.getString("dataset", "empty")).split(",");
            for(int i=0;i<tags.length;i++){
                tagCloud.add(new Tag(1, tags[i]));
            }
            tagCloud.drawTags();
        }

        // Counts must follow the tags just drawn, because listDataFull is indexed in the same
        // order as the tag list.
        getAllTagsCategorySize();

        tagCloud.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int index) {
                // The index is copied into a final local so the dialog callback can use it after
                // this method returns.
                final int position = index;
                // With isEdit at 1 a tap filters the list; with isEdit at 0 the same tap opens a
                // rename dialog for that tag.
                if (isEdit == 1) {
                    searchCategory = tag.getText();
                    showSearchList(searchCategory);
                }else if(isEdit == 0){
                    final String oldName = tag.getText();
                    editCurrentString = null; // input left by a cancelled dialog must not carry over
                    MaterialDialog dialog = new MaterialDialog.Builder(CategoryActivity.this)
                            .title("编辑："+tag.getText())
                            .customView(R.layout.edit_category_sort)
                            .negativeText("取消")
                            .positiveText("确定")
                            .negativeColor(Color.parseColor("#2196F3"))
                            .positiveColor(Color.parseColor("#2196F3"))
                            .callback(new MaterialDialog.SimpleCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                    // Null or empty cleaned input skips all work; the field is
                                    // still reset at the end.
                                    if(editCurrentString!=null&&!editCurrentString.isEmpty()){
                                        boolean noRepreat = true;
                                        List<Tag> currentTags = tagCloud.getTags();
                                        // Looks for another tag that already has the new name. The
                                        // flag ends false only when a match triggers the break.
                                        // Example: tags [生活, 工作, 添加更多分类] and renaming index 0 to
                                        // 工作 matches at i = 1. Tag 0 is removed, its notes move to
                                        // 工作, and the counts are redone, which merges the two
                                        // categories.
                                        for(int i=0;i<=currentTags.size()-1;i++) {
                                            Tag tag = currentTags.get(i);
                                            if (tag.getText().equals(editCurrentString)) {
                                                // The new name equals this tag's own name, so
                                                // nothing is renamed or moved.
                                                if(position==i){//新名字与当前标签相同，不做更改
                                                    noRepreat = false;
                                                }else {//新名字与其他标签重复，删除当前标签并把其记事归入该标签
                                                    noRepreat = false;
                                                    tagCloud.remove(position);
                                                    changColumnCategory(oldName,editCurrentString);
                                                    getAllTagsCategorySize();
                                                    tagCloud.drawTags();
                                                }
                                                break;
                                            } else {
                                                noRepreat = true;
                                                continue;
                                            }
                                        }
                                        // A fresh name replaces the tag in place. It is removed
                                        // and a new Tag is inserted at the same index of the
                                        // getTags list, so the order and the add tag's last place
                                        // are kept; the notes are then relabelled.
                                        if (noRepreat){
                                            tagCloud.remove(position);
                                            tagCloud.getTags().add(position,new Tag(1,editCurrentString));
                                            changColumnCategory(oldName,editCurrentString);
                                            getAllTagsCategorySize();
                                            tagCloud.drawTags();
                                        }
                                        // Every outcome rewrites the stored dataset, with each tag
                                        // followed by a comma and the add tag included, so the
                                        // next launch rebuilds the same order.
                                        List<Tag> mTags = tagCloud.getTags();
                                        String savedataset = "";
                                        for(int i=0;i<mTags.size();i++) {
                                            Tag tag = mTags.get(i);
                                            savedataset += tag.getText()+",";
                                        }
                                        editor.putString("dataset",savedataset);
                                        editor.commit();
                                    }
                                    // Cleared so the next dialog cannot reuse this input.
                                    editCurrentString = null;
                                }
                            })
                            .build();

                    // The watcher recomputes the cleaned name on every keystroke. The positive
                    // callback only reads the latest value.
                    EditText edittext_category_sort = (EditText) dialog.getCustomView().findViewById(R.id.edittext_category_sort);
                    edittext_category_sort.addTextChangedListener(new TextWatcher() {
                                                                      @Override
                                                                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                                      }

                                                                      @Override
                                                                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                                          // Removes commas, which would split the name apart
                                                                          // in the comma-joined dataset, plus runs of ASCII
                                                                          // punctuation and whitespace.
                                                                          editCurrentString = s.toString().replace(",", "").replaceAll("[\\p{Punct}\\p{Space}]+", "");

                                                                          // 去除空白字符
                                                                          // This pattern can match the empty string, and
                                                                          // replaceAll then removes any whitespace still left
                                                                          // between characters.
                                                                          Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                                                                          Matcher m = p.matcher(editCurrentString);
                                                                          editCurrentString = m.replaceAll("");
                                                                          // The name passes through sqliteEscape and is then
                                                                          // trimmed at both ends.
                                                                          editCurrentString = sqliteEscape(editCurrentString);

                                                                          editCurrentString = lTrim(editCurrentString).trim();
                                                                      }

                                                                      @Override
                                                                      public void afterTextChanged(Editable s) {

                                                                      }
                                                                  }
                    );
                    dialog.show();
                }
            }
        });



        // Deleting a category moves its notes into whichever tag is first after the removal.
        tagCloud.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int index) {
                final int position = index;
                final String oldName = tag.getText();
                MaterialDialog dialog = new MaterialDialog.Builder(CategoryActivity.this)
                        .title("删除："+tag.getText())
                        .content("点击确定将删除该分类，但该分类下的记事将归类到#"+tagCloud.getTags().get(position==0?1:0).getText()+"#类别中。")
                        .negativeText("取消")
                        .positiveText("确定")
                        .negativeColor(Color.parseColor("#2196F3"))
                        .positiveColor(Color.parseColor("#2196F3"))
                        .callback(new MaterialDialog.SimpleCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The tag is removed and saved before notes are moved. That way
                                // get(0) below is the new first tag: deleting index 0 of [生活, 工作,
                                // …] sends 生活's notes to 工作.
                                tagCloud.remove(position);
                                tagCloud.drawTags();
                                List<Tag> mTags = tagCloud.getTags();
                                String savedataset = "";
                                for(int i=0;i<mTags.size();i++) {
                                    Tag tag = mTags.get(i);
                                    savedataset += tag.getText()+",";
                                }
                                editor.putString("dataset",savedataset);
                                editor.commit();
                                changColumnCategory(oldName,tagCloud.getTags().get(0).getText());
                                getAllTagsCategorySize();
                                tagCloud.drawTags();
                            }
                        })
                        .build();
                dialog.show();
            }
        });


        // index is the position of the add tag that was tapped.
        tagCloud.setOnTagPlusListener(new TagCloudLinkView.OnTagPlusListener() {
            @Override
            public void onTagPlus(Tag tag, int index) {
                final int position = index;
                editPlusString = null; // input left by a cancelled dialog must not carry over
                MaterialDialog dialog = new MaterialDialog.Builder(CategoryActivity.this)
                        .title("添加一个分类")
                        .customView(R.layout.edit_category_sort)
                        .negativeText("取消")
                        .positiveText("确定")
                        .negativeColor(Color.parseColor("#2196F3"))
                        .positiveColor(Color.parseColor("#2196F3"))
                        .callback(new MaterialDialog.SimpleCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if(editPlusString!=null&&!editPlusString.isEmpty()){
                                    boolean noRepreat = true;
                                    List<Tag> currentTags = tagCloud.getTags();
                                    // Stops at size - 2 so the trailing add tag is never compared.
                                    // With nine tags, indices 0 to 7 are checked.
                                    for(int i=0;i<=currentTags.size()-2;i++) {
                                        Tag tag = currentTags.get(i);
                                        if (tag.getText().equals(editPlusString)){
                                            noRepreat = false;
                                            break;
                                        }else {
                                            noRepreat = true;
                                            continue;
                                        }
                                    }
                                    // Removes the add tag, appends the new name and re-appends the
                                    // add tag, so the add entry always stays last. A name that
                                    // already exists is dropped silently.
                                    if (noRepreat){
                                        tagCloud.remove(position);
                                        tagCloud.add(new Tag(1, editPlusString));
                                        tagCloud.add(new Tag(1, "添加更多分类"));
                                        tagCloud.drawTags();
                                        List<Tag> mTags = tagCloud.getTags();
                                        String savedataset = "";
                                        for(int i=0;i<mTags.size();i++) {
                                            Tag tag = mTags.get(i);
                                            savedataset += tag.getText()+",";
                                        }
                                        editor.putString("dataset",savedataset);
                                        editor.commit();

                                        getAllTagsCategorySize();
                                        tagCloud.drawTags();
                                    }
                                }
                                editPlusString = null;
                            }
                        })
                        .build();

                EditText edittext_plus = (EditText) dialog.getCustomView().findViewById(R.id.edittext_category_sort);
                // Clears the hint that the shared edit_category_sort layout would show.
                edittext_plus.setHint("");
                edittext_plus.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int
                                after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                            editPlusString = s.toString().replace(",","").replaceAll("[\\p{Punct}\\p{Space}]+","");

                            // 去除空白字符
                            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                            Matcher m = p.matcher(editPlusString);
                            editPlusString = m.replaceAll("");

                            editPlusString = sqliteEscape(editPlusString);

                            editPlusString = lTrim(editPlusString).trim();
                        }
                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    }
        );
                dialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        getMenuInflater().inflate(
                R.menu.menu_tag_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else{
            // Entering edit mode saves the current tags and makes them editable. Leaving it only
            // flips the state back, because each rename, delete or add has already saved the
            // dataset.
            if(item.getItemId() == R.id.item_tag_edit){
                if (isEdit == 1) {
                    menu.getItem(0).setTitle("完成");
                    tagCloud.setTagEdittable(true);
                    List<Tag> mTags = tagCloud.getTags();
                    String savedataset = "";
                    for(int i=0;i<mTags.size();i++) {
                        Tag tag = mTags.get(i);
                        savedataset += tag.getText()+",";
                    }
                    editor.putString("dataset",savedataset);
                    editor.commit();
                    isEdit = 0;
                }else if (isEdit == 0) {
                    menu.getItem(0).setTitle("编辑");
                    tagCloud.setTagEdittable(false);
                    isEdit = 1;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity with a slide animation, then still passes the key on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();// 结束当前的活动
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the tapped note in EditMyNoteActivity. It passes the row's tid as "mynote_id" and
     * "update" as "editModel".
     */
    class MyNoteListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) notelist.getItemAtPosition(position);
            int uid = cursor.getInt(cursor.getColumnIndex("tid"));
            Intent editmynoteactivity = new Intent(CategoryActivity.this, EditMyNoteActivity.class);
            editmynoteactivity.putExtra("mynote_id", uid);
            editmynoteactivity.putExtra("editModel","update");
            startActivity(editmynoteactivity);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

        }
    }

    /**
     * 查找某个标签下的所有日记，然后将其类别改为其他类别
     * @param oldName  被更改的旧名字
     * @param newName  更改后的新名字
     */
    void changColumnCategory(String oldName,String newName) {
        // The cursor only counts visible notes in category oldName. The update inside has no mode
        // filter, so it relabels every row in oldName, hidden and deleted ones too. It runs once per
        // visible match, and a category with no visible notes gets no update.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String searchString = "SELECT tid as _id, tid, title, subtitle, content, preview, category," +
                " updatetime, createtime, mode, backgroundmusic, starstate" +
                " from mynote  where mode = 0  and category = ? ORDER BY tid DESC ";
        Cursor cursor = database.rawQuery(searchString, new String[]{oldName});
        while (cursor.moveToNext()) {// 遍历出表里的所有数据
            ContentValues values = new ContentValues();
            values.put("category",newName);
            database.update("mynote", values, "category=?",
                    new String[]{oldName});
        }
        cursor.close();
        database.close();
    }


    /**
     * 显示某个类别下的记事列表
     * @param search 要显示的类别名
     */
    void showSearchList(String search) {
        // Loads the visible notes of one category, newest tid first, into the swipe list.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // tid is aliased to _id because SimpleCursorAdapter needs a column with that name.
        String searchString = "SELECT tid as _id, tid, title, subtitle, content, preview, category," +
                " updatetime, createtime, mode, backgroundmusic, starstate" +
                " from mynote  where mode = 0 and category = ? ORDER BY tid DESC ";
        Cursor cursor = database.rawQuery(searchString, new String[]{search});
        if (cursor != null) {
            cursor.moveToFirst();
            // Columns map to views by position. "preview" feeds two views, "subtitle" goes to
            // lv_title and "title" goes to lv_subtitle.
            SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
                    R.layout.notelist_itemformat,
                    cursor,
                    new String[]{"preview", "preview", "createtime", "starstate", "subtitle", "category", "title"},
                    new int[]{R.id.lv_char_view, R.id.lv_content, R.id.lv_time,
                            R.id.lv_like, R.id.lv_title, R.id.lv_category,
                            R.id.lv_subtitle});
            notelist.setAdapter(cursorAdapter);

        }
        cursor = database.query("mynote", null, null, null, null, null, "tid desc");
        while (cursor.moveToNext()) {// 遍历出表里的所有数据
            cursor.getString(cursor.getColumnIndex("starstate"));
        }
        cursor.close();
    }
    /**
     * Per-tag note counts, parallel to the tag list; it is rebuilt whenever the tags change.
     */
    int[] listDataFull;
    /**
     * 根据名字类别搜索，然后返回搜到的数量大小
     * @param search 搜索的类别名
     * @return 搜索到结果的大小
     */
    int searchCount(String search) {
        // Runs the same visible-notes query as showSearchList but only returns the row count. It
        // closes both the cursor and the database.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String searchString = "SELECT tid as _id, tid, title, subtitle, content, preview, category," +
                " updatetime, createtime, mode, backgroundmusic, starstate" +
                " from mynote  where mode = 0 and category = ? ORDER BY tid DESC ";
        Cursor cursor = database.rawQuery(searchString, new String[]{search});

        int count = cursor.getCount();

        cursor.close();

        database.close();
        return count;
    }

    /**
     * 每当tagcloudview数据变化时就需要重新获取各tag下的记事数量
     */
    void getAllTagsCategorySize(){
        // The array is sized to every tag, including the add tag, which is counted by its text
        // like any other.
        listDataFull = new int[tagCloud.getTags().size()];
        List<Tag> mTags = tagCloud.getTags();
        for(int i=0;i<mTags.size();i++) {
            Tag tag = mTags.get(i);
            listDataFull[i] = searchCount(tag.getText());
        }
        tagCloud.setTagsCountList(listDataFull);
    }

    /**
     * Skips leading characters whose code is at most a space, which covers control characters as
     * well. For example, "  ab" gives st = 2 and returns "ab". When nothing is skipped, s itself
     * is returned.
     */
    public String lTrim(String s) {
        int len = s.length();
        int st = 0;
        int off = 0;
        char val[] = s.toCharArray();
        while (st < len && val[off + st] <= ' ') {
            st++;
        }

        return (st > 0 || len < s.length()) ? s.substring(st, len) : s;

    }

    /**
     * 数据库转义
     * @param keyWord 需要转义的字符串
     * @return 转义后的字符串
     */
    public String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }
}
