package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebviewCustomCSSActivityTest {

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void rendersNoteWithDefaultCssThenWithAChosenOne() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes");
        File html = new File(notes, "iMoodTextshare.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewCustomCSSActivity.class)
                .putExtra("contentWebviewHTML", "# My day\nhello **world**");
        WebviewCustomCSSActivity activity = Robolectric.buildActivity(WebviewCustomCSSActivity.class, intent).setup().get();

        WebView web = (WebView) activity.findViewById(R.id.display_webView);
        assertEquals("file://" + html.getPath(), shadowOf(web).getLastLoadedUrl());
        String page = read(html);
        assertTrue(page.contains("My day</h1>"));
        assertTrue(page.contains("<strong>world</strong>"));
        assertTrue(page.contains(read(new File(notes, "css/githubLifer.css"))));

        Files.write(new File(notes, "css/dark.css").toPath(), "body{background:#000000}".getBytes());
        activity.findViewById(R.id.ic_sharepreview_botttom_btn_settings).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_custom_css_listview_choose);
        assertEquals(2, list.getCount());
        int dark = "dark".equals(((Map<?, ?>) list.getItemAtPosition(0)).get("text")) ? 0 : 1;
        list.performItemClick(null, dark, dark);

        assertTrue(read(html).contains("body{background:#000000}"));
        assertEquals(new File(notes, "css/dark.css").getAbsolutePath(),
                activity.getSharedPreferences("cssStyleInfo", 0).getString("cssPaht", null));
    }
}
