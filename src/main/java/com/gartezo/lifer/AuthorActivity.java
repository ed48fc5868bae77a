package com.gartezo.lifer;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.gartezo.utils.BuildConfig;

import org.talbero.colorful.ColorfulActivity;

/**
 * About page: the app's name and version and the links kept in {@link BuildConfig}.
 */
public class AuthorActivity extends ColorfulActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("关于");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.author_app_version)).setText("版本 " + version);
        ((TextView) findViewById(R.id.author_links)).setText(
                "关于页面: " + BuildConfig.ABOUT_APP_URL
                        + "\n项目介绍: " + BuildConfig.PROJECT_URL
                        + "\n开发者博客: " + BuildConfig.BLOG_URL
                        + "\n下载地址: " + BuildConfig.APP_DOWNLOAD_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
