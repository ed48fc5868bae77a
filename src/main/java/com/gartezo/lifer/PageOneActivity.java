/*
 * Shows the note list in a RecyclerView whose ExampleAdapter is rebuilt on every onResume, so
 * edits made on other screens appear on return. onCreate runs once per activity instance: it sets
 * the toolbar, the optional custom background and the optional backup task, and installs a
 * listener that recolours each row's text as it attaches. New notes come from the floating button
 * and existing ones from a row tap, both opening EditMyNoteActivity with an "editModel" extra.
 * Menu items lead to the other screens through open().
 */
package com.gartezo.lifer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.fenbemex.ExampleAdapter;
import com.gartezo.utils.ExportDatabaseEveryDayTask;
import com.velvotor.test.myscrolllayout.MyCloudActivity;

import net.grandcentrix.tray.AppPreferences;

import org.talbero.colorful.Colorful;
import org.talbero.colorful.ColorfulActivity;

/**
 * The main screen: every normal note (mode = 0), newest first, and the way to the other screens.
 */
public class PageOneActivity extends ColorfulActivity {

    /**
     * Set up once in onCreate; its adapter is replaced on each onResume.
     */
    private RecyclerView notelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pageone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        notelist = (RecyclerView) findViewById(R.id.notelist);
        // LinearLayoutManager with no orientation argument lays the rows out as a vertical list.
        notelist.setLayoutManager(new LinearLayoutManager(this));
        // The main background and list text colour chosen on the settings screen.
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        if (appPreferences.getBoolean("isCustomMainBG", false)) {
            // The image is read from a fixed file under /notes/ on external storage; if it cannot
            // be decoded, createFromPath returns null and setBackground(null) leaves the list with
            // no background.
            notelist.setBackground(Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/notes/iMoodMainBG.png"));
        }
        // The cloud-disk screen's 自动备份 switch: a dated copy of the database at each start.
        if (appPreferences.getBoolean("yunpan_auto_backup", false)) {
            // Started from onCreate, so a recreated activity, for instance after rotation, starts
            // the task again.
            new ExportDatabaseEveryDayTask(this).execute();
        }
        // When "isCustomMainTextWhite" was never saved, the default follows the theme: a dark
        // Colorful theme gives white text, a light one black. It is final so that the listener
        // below can capture it.
        final int listTextColor = appPreferences.getBoolean("isCustomMainTextWhite", Colorful.isDark(this)) ? Color.WHITE : Color.BLACK;
        notelist.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Colouring on attach covers recycled rows and rows from each new adapter alike.
                // Each id in this array must exist in the row layout, because a missing view makes
                // findViewById return null and setTextColor then throws.
                for (int id : new int[]{R.id.lv_title, R.id.lv_content, R.id.lv_subtitle, R.id.lv_time, R.id.lv_category, R.id.lv_weather, R.id.lv_textcount, R.id.lv_like}) {
                    ((TextView) view.findViewById(id)).setTextColor(listTextColor);
                }
            }

            // Nothing needs undoing on detach, because the colour is set again every time a row
            // attaches.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        findViewById(R.id.fab_add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PageOneActivity.this, EditMyNoteActivity.class);
                // "newAdd" is sent without a "mynote_id" extra; the update path below sends both.
                intent.putExtra("editModel", "newAdd");
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The other screens change or delete notes without telling this one, so read them again.
        ExampleAdapter adapter = new ExampleAdapter(this, "");
        adapter.setOnItemClickListener(new ExampleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int tid) {
                Intent intent = new Intent(PageOneActivity.this, EditMyNoteActivity.class);
                // The tid of the tapped row identifies the note that the editor opens in "update"
                // mode.
                intent.putExtra("mynote_id", tid);
                intent.putExtra("editModel", "update");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        notelist.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pageone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns the result of open(); ids not listed here fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.item_pageone_category:
                return open(CategoryActivity.class);
            case R.id.item_pageone_search:
                return open(SearchMyNoteActivity.class);
            case R.id.item_pageone_recovery:
                return open(RecoveryActivity.class);
            case R.id.item_pageone_yunpan:
                return open(YunPanActivity.class);
            case R.id.item_pageone_settings:
                return open(CommonSettingsActivity.class);
            case R.id.item_pageone_private:
                return open(MyPrivateNoteActivity.class);
            case R.id.item_pageone_multichoice:
                return open(PageOneMultiChoiceActivity.class);
            case R.id.item_mycloud:
                return open(MyCloudActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens a screen that only the main screen reaches, with the app's slide animation. */
    private boolean open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Always true, so each case above can return the call directly as "item handled".
        return true;
    }
}
