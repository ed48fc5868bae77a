/*
 * Robolectric tests for the cloud screen and its three tabs: ListFragment1 for cloud notes,
 * ListFragment2 for local notes and ListFragment3 for published links. Before each test, a system
 * property points CloudFolder at a JUnit temp folder; rows saved through the cloud library are
 * then read back as one JSON array file per row class. Tests open the screen from the main menu,
 * tap a row to open an action dialog, click an action id and idle the main looper. pull imitates
 * pull-to-refresh gestures, both to reload a tab and to load further pages. The property is
 * cleared after each test.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.CloudFolder;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gartezo.mydatabase.DBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.velvotor.test.CloudPreviewActivity;
import com.velvotor.test.clouddata.MyUser;
import com.velvotor.test.clouddata.OpenWebPage;
import com.velvotor.test.clouddata.PrivateCloudNote;
import com.velvotor.test.clouddata.UserBuy;
import com.velvotor.test.myscrolllayout.MyCloudActivity;
import com.velvotor.test.myscrolllayout.fragment.ListFragment1;
import com.velvotor.test.myscrolllayout.fragment.ListFragment2;
import com.velvotor.test.myscrolllayout.fragment.ListFragment3;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cloud screen ("我的云") over a cloud folder in a temp dir. */
@RunWith(RobolectricTestRunner.class)
public class CloudTabsTest {

    /**
     * A fresh temp folder for each test, removed afterwards, so cloud rows and files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    @Before
    public void pointCloudAtTempDir() {
        // The tests then find stored rows and uploaded files under this temp folder through
        // CloudFolder.dir() and the folder root.
        System.setProperty(CloudFolder.PROPERTY, cloud.getRoot().getAbsolutePath());
    }

    @After
    public void clearCloud() {
        // Cleared so that later tests in the same JVM do not point at a deleted folder.
        System.clearProperty(CloudFolder.PROPERTY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start screen's menu item "我的云". */
    private static MyCloudActivity openCloud() {
        return cloudScreen().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle with
     * pause, stop and destroy.
     */
    private static ActivityController<MyCloudActivity> cloudScreen() {
        PageOneActivity start = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(start).clickMenuItem(R.id.item_mycloud);
        // Built from the intent the menu item started; the idle lets the tabs' first loads finish.
        ActivityController<MyCloudActivity> host = Robolectric.buildActivity(MyCloudActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        idle();
        return host;
    }

    /**
     * Finds the tab's fragment among those attached and unwraps the pull-to-refresh view to its
     * inner ListView; fails if that tab has not been created.
     */
    private static ListView list(MyCloudActivity host, Class<? extends Fragment> tab) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /** Taps row i and gives the action dialog that opens. */
    private static View tapRow(ListView list, int i) {
        // getView builds a row for the click; the dialog's custom view is returned so action ids
        // can be found in it.
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, i);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /**
     * Idles after every click so saves, deletes and reloads are done before the test asserts.
     */
    private static void action(View dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pull gestures need real sizes, so the whole window is measured and laid out at 320x470.
     */
    private static void layout(MyCloudActivity host) {
        View decor = host.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
    }

    /** Drags the list's pull-to-refresh down from the top or up from the bottom and lets go. */
    private static void pull(MyCloudActivity host, ListView list, boolean down) {
        // Laid out, scrolled to the end the gesture starts from, and laid out again so the new
        // selection is in place before touching.
        layout(host);
        list.setSelection(down ? 0 : list.getCount() - 1);
        layout(host);
        // The list's grandparent is the pull-to-refresh container that handles the drag.
        ViewGroup ptr = (ViewGroup) list.getParent().getParent();
        long t = SystemClock.uptimeMillis();
        // Starts 10 px from the top edge for a pull down or 10 px from the bottom for a pull up;
        // 20 moves of 30 px make a 600 px drag.
        float y = down ? 10 : ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            y += down ? 30 : -30;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y, 0));
        idle();
    }

    /**
     * Reads <SimpleName>.json from the cloud folder as a JSON array and maps each element to the
     * row class with Gson.
     */
    private static <T> List<T> cloudRows(Class<T> table) throws Exception {
        List<T> rows = new ArrayList<>();
        File file = new File(CloudFolder.dir(), table.getSimpleName() + ".json");
        for (JsonElement row : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonArray()) {
            rows.add(new Gson().fromJson(row, table));
        }
        return rows;
    }

    /**
     * The save result is ignored; the idle lets the save complete before the test goes on.
     */
    private static void saveToCloud(cn.bmob.v3.BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        idle();
    }

    @Test
    public void backUpListPreviewDownloadAndDeleteCloudNotes() throws Exception {
        PageOneActivityTest.addNote("first", 0);
        PageOneActivityTest.addNote("second", 0);
        MyCloudActivity host = openCloud();
        ListView local = list(host, ListFragment2.class);
        // action_3_local on the local tab backs that note up to the cloud; doing it for both rows
        // gives two stored rows.
        action(tapRow(local, 0), R.id.dialog_show_item_click_action_3_local);
        action(tapRow(local, 1), R.id.dialog_show_item_click_action_3_local);
        assertEquals(2, cloudRows(PrivateCloudNote.class).size());

        ListView cloudNotes = list(host, ListFragment1.class);
        // The cloud tab stays empty until a pull down reloads it.
        assertEquals(0, cloudNotes.getCount());
        pull(host, cloudNotes, true);
        assertEquals(2, cloudNotes.getCount());
        View row = cloudNotes.getAdapter().getView(0, null, cloudNotes);
        assertEquals("first", text(row, R.id.listfragment_1_tv_title));

        action(tapRow(cloudNotes, 0), R.id.dialog_show_item_click_action_2);
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(CloudPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the row's content and object id as extras.
        assertEquals("first body", preview.getStringExtra("cloudnotecontent"));
        assertEquals(text(row, R.id.listfragment_1_tv_objectid), preview.getStringExtra("cloudnoteobjectid"));
        CloudPreviewActivity shown = Robolectric.buildActivity(CloudPreviewActivity.class, preview).setup().get();
        assertEquals("first", text(shown.findViewById(android.R.id.content), R.id.cloud_preview_title_head_md));
        // The same intent is reused with content holding an image marker and a .mp3 marker around
        // plain text, and the preview must keep that text.
        preview.putExtra("cloudnotecontent", "@img/n/p.pngimg@ kept @img/n/v.mp3img@");
        shown = Robolectric.buildActivity(CloudPreviewActivity.class, preview).setup().get();
        assertTrue(text(shown.findViewById(android.R.id.content), R.id.cloud_preview_note_md).contains("kept"));

        // action_3 downloads the cloud note, so the local table now holds the original first note
        // and its downloaded copy.
        action(tapRow(cloudNotes, 0), R.id.dialog_show_item_click_action_3);
        Cursor c = new DBHelper(host).getReadableDatabase().rawQuery("select content from mynote where mode = 0 and subtitle = ?", new String[]{"first"});
        assertEquals(2, c.getCount());
        c.close();

        // action_1 deletes row 1 (second), leaving only first in the cloud.
        action(tapRow(cloudNotes, 1), R.id.dialog_show_item_click_action_1);
        List<PrivateCloudNote> left = cloudRows(PrivateCloudNote.class);
        assertEquals(1, left.size());
        assertEquals("first", left.get(0).getTitle());

        action(tapRow(cloudNotes, 0), R.id.dialog_show_item_click_action_1);
        // The emptied list shows up only after a pull down reloads it.
        pull(host, cloudNotes, true);
        assertEquals(0, cloudNotes.getCount());
    }

    @Test
    public void leavingBeforeDeletesFinishStillDeletesTheNoteAndTheLink() throws Exception {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        PrivateCloudNote note = new PrivateCloudNote();
        note.setAuthor(user);
        saveToCloud(note);
        File page = cloud.newFile("page.html");
        OpenWebPage link = new OpenWebPage();
        link.setAuthor(user);
        // The link's delete URL points at a real file in the cloud folder, so its removal can be
        // checked.
        link.setDeleteUrl(CloudFolder.url(page));
        saveToCloud(link);

        ActivityController<MyCloudActivity> screen = cloudScreen();
        MyCloudActivity host = screen.get();
        ((ViewPager) host.findViewById(R.id.mycloud_pager)).setCurrentItem(1);
        idle();
        // Both deletes are clicked without idling, and the screen is destroyed before they can
        // run; the asserts then show the work still completes.
        tapRow(list(host, ListFragment1.class), 0).findViewById(R.id.dialog_show_item_click_action_1).performClick();
        tapRow(list(host, ListFragment3.class), 0).findViewById(R.id.dialog_show_item_click_action_1_link).performClick();
        screen.pause().stop().destroy();
        idle();
        assertEquals(0, cloudRows(PrivateCloudNote.class).size());
        assertEquals(0, cloudRows(OpenWebPage.class).size());
        assertFalse(page.exists());
    }

    @Test
    public void localNoteOpensItsSharePreviewAndGoesToTheRecycleBin() {
        PageOneActivityTest.addNote("first", 0);
        MyCloudActivity host = openCloud();
        ListView local = list(host, ListFragment2.class);
        // action_2_local opens the share preview for the note's id; the only note inserted has id
        // 1.
        action(tapRow(local, 0), R.id.dialog_show_item_click_action_2_local);
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("mynote_id", 0));

        // action_1_local sends the note to the recycle bin: the row stays, with mode 3.
        action(tapRow(local, 0), R.id.dialog_show_item_click_action_1_local);
        assertEquals(0, local.getCount());
        Cursor c = new DBHelper(host).getReadableDatabase().rawQuery("select mode from mynote", null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void pullUpLoadsEveryCloudNotePastTheFirstFifty() {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        // 120 notes with distinct titles; the first load shows 50, and two pulls up add 50 and
        // then 20 more, for 120 in total.
        for (int i = 0; i < 120; i++) {
            PrivateCloudNote note = new PrivateCloudNote();
            note.setAuthor(user);
            note.setTitle("n" + i);
            saveToCloud(note);
        }
        MyCloudActivity host = openCloud();
        ListView cloudNotes = list(host, ListFragment1.class);
        assertEquals(50, cloudNotes.getCount());
        pull(host, cloudNotes, false);
        pull(host, cloudNotes, false);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < cloudNotes.getCount(); i++) {
            titles.add(((PrivateCloudNote) cloudNotes.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(120, cloudNotes.getCount());
        // 120 distinct titles show that no page repeated or skipped notes.
        assertEquals(120, titles.size());
    }

    @Test
    public void cloudLinkActionIsHiddenFromTheUnpaidUser() {
        PageOneActivityTest.addNote("first", 0);
        MyCloudActivity host = openCloud();
        ListView local = list(host, ListFragment2.class);
        // Backing up the note gives the cloud tab a row to tap; with no purchase row saved, the
        // link action is hidden on both tabs.
        action(tapRow(local, 0), R.id.dialog_show_item_click_action_3_local);
        assertEquals(View.GONE, tapRow(local, 0).findViewById(R.id.dialog_show_item_click_action_4_local).getVisibility());
        ListView cloudNotes = list(host, ListFragment1.class);
        pull(host, cloudNotes, true);
        assertEquals(View.GONE, tapRow(cloudNotes, 0).findViewById(R.id.dialog_show_item_click_action_4).getVisibility());
    }

    @Test
    public void paidUserPublishesOpensCopiesSharesAndDeletesALink() throws Exception {
        // A purchase row with grade "2" for the current user is what this test adds to make the
        // link action visible.
        UserBuy buy = new UserBuy();
        buy.setAuthor(BmobUser.getCurrentUser(MyUser.class));
        buy.setGrade("2");
        saveToCloud(buy);
        File picture = new File(Environment.getExternalStorageDirectory(), "notes/pic.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        PageOneActivityTest.addNote("first", 0);
        // The note's content embeds a markdown image link to the three-byte picture file.
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update mynote set content = ?", new Object[]{"hello ![图片](file://" + picture.getAbsolutePath() + "/1000$1000)"});

        MyCloudActivity host = openCloud();
        View dialog = tapRow(list(host, ListFragment2.class), 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_show_item_click_action_4_local).getVisibility());
        // Publishing creates one link row whose page file, found from its URL, holds the note
        // text.
        action(dialog, R.id.dialog_show_item_click_action_4_local);
        List<OpenWebPage> pages = cloudRows(OpenWebPage.class);
        assertEquals(1, pages.size());
        String url = pages.get(0).getPageUrl();
        String page = new String(Files.readAllBytes(CloudFolder.resolve(url).toPath()), "UTF-8");
        assertTrue(page.contains("hello"));
        // The picture is copied into the cloud folder as a .png, and the page's src points at a
        // local HTTP address that must serve the same three bytes.
        File[] uploadedPictures = cloud.getRoot().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, uploadedPictures.length);
        Matcher src = Pattern.compile("src=\"(http://127\\.0\\.0\\.1:\\d+/" + uploadedPictures[0].getName() + ")\"").matcher(page);
        assertTrue(page, src.find());
        try (InputStream served = new URL(src.group(1)).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, served.readAllBytes());
        }

        ((ViewPager) host.findViewById(R.id.mycloud_pager)).setCurrentItem(2);
        idle();
        ListView links = list(host, ListFragment3.class);
        assertEquals(1, links.getCount());

        // action_2_link opens a web view screen, which must load the link's URL.
        action(tapRow(links, 0), R.id.dialog_show_item_click_action_2_link);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), browser.getComponent().getClassName());
        FinestWebViewActivity screen = Robolectric.buildActivity(FinestWebViewActivity.class, browser).setup().get();
        assertEquals(url, shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl());

        // action_3_link copies the URL to the clipboard, and action_4_link opens a share chooser
        // whose text contains it.
        action(tapRow(links, 0), R.id.dialog_show_item_click_action_3_link);
        assertEquals(url, ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        action(tapRow(links, 0), R.id.dialog_show_item_click_action_4_link);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(url));

        // action_1_link deletes both the link row and its page file.
        action(tapRow(links, 0), R.id.dialog_show_item_click_action_1_link);
        assertEquals(0, cloudRows(OpenWebPage.class).size());
        assertFalse(CloudFolder.resolve(url).exists());
    }

    /**
     * Opens a new-note editor through the main screen's add button, the way a user would.
     */
    private static EditMyNoteActivity newNoteFromMainScreen() {
        PageOneActivity start = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        start.findViewById(R.id.fab_add_note).performClick();
        return Robolectric.buildActivity(EditMyNoteActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editSheetCloudItemsOpenTheLocalNotesTab() {
        EditMyNoteActivity editor = newNoteFromMainScreen();
        // The menu is reopened for each row; both rows must open the cloud screen on page 1, the
        // local notes tab.
        for (int row : new int[]{R.id.actionsheet_edit_share_open_cloud, R.id.actionsheet_edit_share_local_cloud}) {
            shadowOf(editor).clickMenuItem(R.id.item_edit_more);
            ActionSheetEditMyNote.dlgeditPage.findViewById(row).performClick();
            MyCloudActivity host = Robolectric.buildActivity(MyCloudActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            assertEquals(1, ((ViewPager) host.findViewById(R.id.mycloud_pager)).getCurrentItem());
        }
    }

    @Test
    public void fontMissingLocallyDownloadsFromTheCloudAndApplies() throws Exception {
        // Made-up font bytes, placed in the cloud folder under a fixed name, stand in for the font
        // the editor lists first.
        byte[] font = {0, 1, 0, 0, 42};
        Files.write(new File(cloud.getRoot(), "2b29ccb44076843f8055a686e38e06a5.ttf").toPath(), font);
        EditMyNoteActivity editor = newNoteFromMainScreen();
        shadowOf(editor).clickMenuItem(R.id.item_edit_font);
        Button first = (Button) ActionSheetFontColor.listView.getAdapter().getView(0, null, ActionSheetFontColor.listView).findViewById(R.id.fontList_item_font_btn);
        // The button reads 下载 while the font is missing locally; after the click and idle, the
        // bytes must be saved under notes/font.
        assertEquals("下载", first.getText().toString());
        first.performClick();
        idle();
        File local = new File(Environment.getExternalStorageDirectory(), "notes/font/DroidSansFallbackFull.ttf");
        assertArrayEquals(font, Files.readAllBytes(local.toPath()));

        // A fresh row view is built to see the updated label; applying it stores the font path in
        // preferences and gives the editor a non-default typeface.
        first = (Button) ActionSheetFontColor.listView.getAdapter().getView(0, null, ActionSheetFontColor.listView).findViewById(R.id.fontList_item_font_btn);
        assertEquals("应用", first.getText().toString());
        first.performClick();
        assertEquals(local.getPath(), editor.getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE).getString("newtextTypeface", null));
        assertNotSame(Typeface.DEFAULT, editor.contentEdit.getTypeface());
    }

    /**
     * Depth-first search for the first WebView in the view tree; returns null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
