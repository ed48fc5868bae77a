/*
 * Robolectric tests for WebviewCustomCSSActivity, which turns the note text passed as an intent
 * extra into an HTML page under notes on external storage and loads it in its WebView. One test
 * changes the page's stylesheet through the settings list. The other saves and shares an image of
 * the page, under the LoadedPage shadow, which gives the WebView a width, a content height and a
 * scale that Robolectric's WebView lacks. FileProvider's root cache is cleared before and after
 * each test, because each test runs against its own external storage directory.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebviewCustomCSSActivityTest {

    /**
     * Reads the whole file as UTF-8.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A loaded, laid-out page, which Robolectric's WebView (no renderer) never becomes. */
    @Implements(WebView.class)
    public static class LoadedPage extends ShadowWebView {
        /**
         * Robolectric injects the WebView that this shadow stands for, so its fields can be
         * written.
         */
        @RealObject
        WebView page;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Only mRight is written, to the width; with mLeft left at 0, getWidth() gives right -
            // left, 480 for the layout the test applies.
            ReflectionHelpers.setField(page, "mRight", right - left);
            return true;
        }

        @Implementation
        protected int getContentHeight() {
            // Fixed at 300, the same height the test lays the view out to.
            return 300;
        }

        @Implementation
        protected float getScale() {
            // A fixed scale of 1, alongside the fixed content height.
            return 1f;
        }
    }

    /** FileProvider keeps its roots per sandbox; each test has its own external storage. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    @Config(shadows = LoadedPage.class)
    public void savesAndSharesASnapshotOfThePage() throws Exception {
        // The page content comes only from the contentWebviewHTML extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewCustomCSSActivity.class)
                .putExtra("contentWebviewHTML", "snapshot me");
        WebviewCustomCSSActivity activity = Robolectric.buildActivity(WebviewCustomCSSActivity.class, intent).setup().get();
        // The explicit layout passes through the shadow's setFrame, which gives the page its
        // 480-pixel width.
        activity.findViewById(R.id.display_webView).layout(0, 0, 480, 300);

        activity.findViewById(R.id.ic_sharepreview_botttom_btn_savdfile).performClick();
        // savedImages lists the images saved by the app; exactly one non-empty file is expected
        // after one tap.
        File[] saved = SharePreviewActivityTest.savedImages();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // The first image is deleted so that, after sharing, the only saved file is the one the
        // share wrote, which the last assert looks up.
        saved[0].delete();
        activity.findViewById(R.id.ic_sharepreview_botttom_btn_sharepic).performClick();
        // The started activity carries the real send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is exposed through the app's FileProvider authority, not a file: URI.
        assertEquals("com.gartezo.lifer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(SharePreviewActivityTest.savedImages()[0].getName()));
    }

    @Test
    public void rendersNoteWithDefaultCssThenWithAChosenOne() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes");
        File html = new File(notes, "iMoodTextshare.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewCustomCSSActivity.class)
                .putExtra("contentWebviewHTML", "# My day\nhello **world**");
        WebviewCustomCSSActivity activity = Robolectric.buildActivity(WebviewCustomCSSActivity.class, intent).setup().get();

        WebView web = (WebView) activity.findViewById(R.id.display_webView);
        // The page is written to notes/iMoodTextshare.html on external storage and loaded from
        // that file: URL.
        assertEquals("file://" + html.getPath(), shadowOf(web).getLastLoadedUrl());
        String page = read(html);
        // The Markdown is converted: "# My day" becomes an h1 and **world** becomes strong.
        assertTrue(page.contains("My day</h1>"));
        assertTrue(page.contains("<strong>world</strong>"));
        // With no choice saved, the default stylesheet notes/css/githubLifer.css is copied into
        // the page.
        assertTrue(page.contains(read(new File(notes, "css/githubLifer.css"))));

        // Adding a second file to notes/css makes the chooser list two sheets, the default and
        // this one.
        Files.write(new File(notes, "css/dark.css").toPath(), "body{background:#000000}".getBytes());
        activity.findViewById(R.id.ic_sharepreview_botttom_btn_settings).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_custom_css_listview_choose);
        assertEquals(2, list.getCount());
        // The list order is not fixed, so the dark entry is found by its "text" value rather than
        // by position.
        int dark = "dark".equals(((Map<?, ?>) list.getItemAtPosition(0)).get("text")) ? 0 : 1;
        list.performItemClick(null, dark, dark);

        // Choosing the sheet rewrites the page with its contents and stores its absolute path
        // under cssPaht in the cssStyleInfo preferences.
        assertTrue(read(html).contains("body{background:#000000}"));
        assertEquals(new File(notes, "css/dark.css").getAbsolutePath(),
                activity.getSharedPreferences("cssStyleInfo", 0).getString("cssPaht", null));
    }
}
