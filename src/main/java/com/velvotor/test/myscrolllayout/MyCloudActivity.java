/*
 * Sets up a screen with a themed toolbar, whose navigation icon works as back, and a ViewPager of
 * three tab fragments. The ViewPager's titles come from a string array, and it is linked to a
 * TabLayout. The page shown first comes from the intent and defaults to the first tab.
 */
package com.velvotor.test.myscrolllayout;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gartezo.lifer.R;
import com.velvotor.test.myscrolllayout.fragment.ListFragment1;
import com.velvotor.test.myscrolllayout.fragment.ListFragment2;
import com.velvotor.test.myscrolllayout.fragment.ListFragment3;

import org.talbero.colorful.ColorfulActivity;

/**
 * "My cloud": the cloud notes, local notes and cloud links tabs. The int extra "tab" picks the
 * tab shown first (TAB_LOCAL for the local notes).
 */
public class MyCloudActivity extends ColorfulActivity {

    /**
     * Index of ListFragment2 in the tab array below.
     */
    public static final int TAB_LOCAL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycloud);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("我的云");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        // The order here sets the tab order and must match the titles array. getPageTitle indexes
        // titles by the same position, so the array needs at least three entries.
        final Fragment[] tabs = {ListFragment1.newInstance(), ListFragment2.newInstance(), ListFragment3.newInstance()};
        final String[] titles = getResources().getStringArray(R.array.mycloud_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.mycloud_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.mycloud_tabs)).setupWithViewPager(pager);
        // Selected after the adapter and tabs are in place; a missing extra gives 0, the first
        // tab.
        pager.setCurrentItem(getIntent().getIntExtra("tab", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's navigation icon, which here acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
