/*
 * Builds a screen with a toolbar, a text box and a send button. The button wraps the box's current
 * text in a plain-text send intent, and the toolbar's back arrow finishes the activity with a
 * slide animation.
 */
package com.gartezo.lifer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.talbero.colorful.ColorfulActivity;

/**
 * Feedback: the text typed here is handed to the system share chooser (mail, chat...).
 */
public class FeedBackActivity extends ColorfulActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("意见反馈");
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));
        // Because the toolbar is installed as the support action bar, a tap on this icon arrives
        // in onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_ab_back_white_comeback));
        setSupportActionBar(toolbar);

        final EditText feedback_edit_text = (EditText) findViewById(R.id.feedback_edit_text);
        findViewById(R.id.feedback_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
                // The text is read when the button is clicked, so the send includes everything
                // typed up to then.
                intent.putExtra(Intent.EXTRA_TEXT, feedback_edit_text.getText().toString());
                // createChooser shows the app picker every time, even when a default handler for
                // this intent exists.
                startActivity(Intent.createChooser(intent, "发送反馈"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // This runs right after finish(), so the slide pair replaces the default exit
            // animation.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
