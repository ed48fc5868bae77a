/*
 * Searches saved notes as the user types and lists the matches. Each change in the toolbar search
 * field stores the text in searchText and calls toQueryList. That method escapes the text, runs a
 * LIKE query over the mynote table and shows the rows through HighlightSimpleAdapter, or hides the
 * list when the text is null or empty. The lifecycle callbacks rerun the same query with the
 * stored text. Tapping a row reads its tid and opens EditMyNoteActivity to update that note.
 */
package com.gartezo.lifer;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talbero.colorful.ColorfulActivity;

public class SearchMyNoteActivity extends ColorfulActivity implements AdapterView.OnItemClickListener {

    private EditText edt_tool_search;

    /**
     * The field's current text, queried again by this instance's lifecycle callbacks.
     */
    private String searchText;
    private ListView myList;
    /**
     * Created in a field initializer with the activity as context; every query method below asks
     * this one helper for a readable database.
     */
    private DBHelper dbHelper = new DBHelper(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // Kept ahead of setContentView, so the layout is inflated after it runs.
        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_search);


        Toolbar toolbar = (Toolbar) this.findViewById(R.id.id_toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        // Making the toolbar the action bar routes taps on its navigation icon to
        // onOptionsItemSelected as android.R.id.home.
        this.setSupportActionBar(toolbar);

        edt_tool_search = (EditText) this.findViewById(R.id.edt_tool_search);

        edt_tool_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s, so searchText always holds the full current
                // text. Typing "a" and then deleting it runs one query, then hides the list.
                searchText = edt_tool_search.getText().toString();

                toQueryList(searchText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myList = (ListView) findViewById(R.id.search_list);
        myList.setOnItemClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 返回键关闭页面并播放切换动画
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // The back event still reaches super after finish(), so the default back handling runs as
        // well.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // searchText stays null until the first keystroke, so on a first start this only hides the
        // list.
        toQueryList(searchText);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        toQueryList(searchText);

    }

    @Override
    protected void onResume() {
        super.onResume();
        toQueryList(searchText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        toQueryList(searchText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toQueryList(searchText);
    }

    /**
     * Builds the same search as toQueryList but binds the cursor straight to a SimpleCursorAdapter
     * instead of copying rows into maps. The cursor is not closed here, because the adapter reads
     * from it while the list is shown.
     */
    private void toRefreshSearchList(String str) {

        str = (str == null || str.length() == 0 || str.equals(""))
                ? str
                : sqliteEscape(str);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        if (!(str == null || str.length() == 0 || str.equals(""))) {

            // tid is selected a second time as _id because cursor adapters need a column named
            // _id. temperature is matched but not selected. Each LIKE wraps the escaped text in %
            // and names / as the escape character, matching what sqliteEscape inserts.
            String query = "SELECT tid as _id, tid, content, backgroundmusic, preview, updatetime, createtime, starstate, category, subtitle, title, mode from mynote  WHERE  "
                    + "mode"
                    + " = 0 AND ( "
                    + "content"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR  "
                    + "backgroundmusic"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR  "
                    + "temperature"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR  "
                    + "category"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR "
                    + "title"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/') ORDER BY "
                    + "tid" + " DESC";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                cursor.moveToFirst();

                // Column names and view ids pair by position, so both arrays must stay the same
                // length. preview fills both lv_char_view and lv_content.
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                        R.layout.notelist_itemformat, cursor, new String[]{
                        "preview", "preview", "createtime", "starstate", "subtitle", "category", "title"},
                        new int[]{R.id.lv_char_view,R.id.lv_content, R.id.lv_time, R.id.lv_like, R.id.lv_title,R.id.lv_category, R.id.lv_subtitle});
                myList.setAdapter(adapter);

                myList.setVisibility(View.VISIBLE);
            }

        } else {
            // Hiding leaves the previous adapter in place until the next non-empty search replaces
            // it.
            myList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * sqlite查询时一些特定字符要加 "/" 转义
     */
    public static String sqliteEscape(String keyWord) {
        // The slash is replaced first because it is the ESCAPE character; doubling it last would
        // also double the slashes the other lines add. Example: "a/b" becomes "a//b" and "50%_x"
        // becomes "50/%/_x", so LIKE matches them literally.
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("*", "/*");
        // A quote becomes two quotes, SQL's way to write ' inside a literal: "it's" turns into
        // "it''s", which keeps the literal closed.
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

    // ListView onItemclick事件的处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Relies on the list items being the HashMap rows that toQueryList builds; tid was stored
        // as an int and comes back boxed as an Integer.
        Map<String, Object> row = (Map<String, Object>) parent
                .getItemAtPosition(position);
        int tid = (Integer) row.get("tid");

        Intent listintent = new Intent(
                SearchMyNoteActivity.this, EditMyNoteActivity.class);
        listintent.putExtra("mynote_id", tid);
        listintent.putExtra("editModel", "update");
        startActivity(listintent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Copies each matching row into a HashMap of display strings, so the cursor can be closed once
     * the copy is done and no cursor stays tied to the list.
     */
    void toQueryList(String str) {

        // Null or empty text is left as it is and reaches the else branch, which hides the list.
        // Any other text is escaped before it enters the SQL.
        str = (str == null || str.length() == 0 || str.equals(""))
                ? str
                : sqliteEscape(str);

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        // The adapter receives the escaped text, not the typed text, together with the list that
        // the loop below fills; setAdapter runs only after the loop.
        final HighlightSimpleAdapter adapter = new HighlightSimpleAdapter(
                this, list, str);


        SQLiteDatabase db = dbHelper.getReadableDatabase();

        if (!(str == null || str.length() == 0 || str.equals(""))) {
            String query = "SELECT tid as _id, tid, content, backgroundmusic, preview, updatetime, createtime, starstate, category, subtitle, title, mode from mynote  WHERE  "
                    + "mode"
                    + " = 0 AND ( "
                    + "content"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR  "
                    + "backgroundmusic"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR  "
                    + "temperature"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR  "
                    + "category"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/' OR "
                    + "title"
                    + " LIKE '%"
                    + str
                    + "%' ESCAPE '/') ORDER BY "
                    + "tid" + " DESC";

            Cursor cursor = db.rawQuery(query, null);


            if (cursor != null) {
                // On an empty result moveToFirst returns false, so the list is shown with no rows.
                if (cursor.moveToFirst()) {
                    do {
                        int tid = cursor
                                .getInt(cursor
                                        .getColumnIndex("tid"));

                        // The "preview" entry is filled from the content column, not from the
                        // preview column.
                        String preview = cursor
                                .getString(cursor
                                        .getColumnIndex("content"));
                        // Null and "" both become a single space, so every value put in the row is
                        // a non-empty string; star state falls back to ☆ instead.
                        preview = (preview == null) ? " " : preview;
                        preview = (preview.equals("")) ? " " : preview;

                        String createTime = cursor
                                .getString(cursor
                                        .getColumnIndex("createtime"));
                        createTime = (createTime == null) ? " " : createTime;
                        createTime = (createTime.equals("")) ? " " : createTime;


                        String starState = cursor
                                .getString(cursor
                                        .getColumnIndex("starstate"));
                        starState = (starState == null) ? "☆" : starState;
                        starState = (starState.equals("")) ? "☆" : starState;

                        String subtitle = cursor
                                .getString(cursor
                                        .getColumnIndex("subtitle"));
                        subtitle = (subtitle == null) ? " " : subtitle;
                        subtitle = (subtitle.equals("")) ? " " : subtitle;

                        String category = cursor
                                .getString(cursor
                                        .getColumnIndex("category"));
                        category = (category == null) ? " " : category;
                        category = (category.equals("")) ? " " : category;

                        String title = cursor
                                .getString(cursor
                                        .getColumnIndex("title"));
                        title = (title == null) ? " " : title;
                        title = (title.equals("")) ? " " : title;

                        HashMap<String, Object> row = new HashMap<>();
                        row.put("tid",tid);
                        row.put("preview",preview);
                        row.put("createtime",createTime);
                        row.put("starstate",starState);
                        row.put("subtitle",subtitle);
                        row.put("category",category);
                        row.put("title",title);
                        list.add(row);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            myList.setAdapter(adapter);
            myList.setVisibility(View.VISIBLE);

        } else {
            myList.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow goes through onBackPressed, not onKeyDown, so the slide transition
            // set there is not played.
            onBackPressed();
            retVal = true;
        } else {
            if (item.getItemId() == R.id.item_clear_search_note) {
                // Setting "" fires onTextChanged, which stores the empty text and hides the list.
                edt_tool_search.setText("");
            }
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

}
