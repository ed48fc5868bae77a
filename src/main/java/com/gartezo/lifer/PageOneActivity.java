package com.gartezo.lifer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.fenbemex.ExampleAdapter;
import com.velvotor.test.myscrolllayout.MyCloudActivity;

import org.talbero.colorful.ColorfulActivity;

/**
 * The main screen: every normal note (mode = 0), newest first, and the way to the other screens.
 */
public class PageOneActivity extends ColorfulActivity {

    private RecyclerView notelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pageone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        notelist = (RecyclerView) findViewById(R.id.notelist);
        notelist.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The other screens change or delete notes without telling this one, so read them again.
        notelist.setAdapter(new ExampleAdapter(this, ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pageone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_pageone_yunpan:
                startActivity(new Intent(this, YunPanActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            case R.id.item_mycloud:
                startActivity(new Intent(this, MyCloudActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
