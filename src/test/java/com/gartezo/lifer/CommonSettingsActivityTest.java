/*
 * Robolectric tests drive the settings screen the way a user reaches it: they open the main
 * screen, tap its settings menu item, then click rows, switches and dialog entries. Each test then
 * checks the stored preferences, the note table or the intents the screen starts. Choices that
 * restyle the main screen are checked on a newly built main screen, often through relaunchedMain,
 * which follows the task-clearing restart intent that settings issues. Where a result depends on
 * an AsyncTask, ShadowPausedAsyncTask runs it inline. The find helpers locate dialog views by
 * text, content description or class.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.BuildConfig;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.talbero.colorful.Colorful;

/** The settings screen, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class CommonSettingsActivityTest {

    /**
     * Reads the same store the screens write, so saved values can be checked without the UI; each
     * default passed to a get differs from the value the test expects, so a missing key fails the
     * assertion.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void switchesKeepTheirStateWhenReopened() {
        CommonSettingsActivity settings = openSettings();
        // Quick copy is toggled through its row, while the float-button and dynamic-background
        // switches are clicked directly; both routes must end in a stored false.
        settings.findViewById(R.id.setting_page_quickcopy_layout).performClick();
        settings.findViewById(R.id.setting_page_float_btn_switch).performClick();
        settings.findViewById(R.id.setting_page_dynamic_bg_switch).performClick();
        // One click turned dynamic background off, so shapemode is false here, before the shape
        // sheet switches it back on.
        assertFalse(prefs.getBoolean("shapemode", true));
        // Picking a shape turns the shape mode on again.
        settings.findViewById(R.id.setting_page_dynamic_bg_layout).performClick();
        // The third shape entry must store shapenumber 3 and show its shape name when the screen
        // is rebuilt.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_shape_3).performClick();
        // Finishing and rebuilding the screen proves switch states are read back from storage, not
        // kept in the old views.
        settings.finish();

        settings = openSettings();
        assertFalse(((SwitchView) settings.findViewById(R.id.setting_page_quickcopy_switch)).isOpened());
        assertEquals("已关闭", text(settings, R.id.setting_page_quickcopy_summary));
        assertFalse(((SwitchView) settings.findViewById(R.id.setting_page_float_btn_switch)).isOpened());
        assertTrue(((SwitchView) settings.findViewById(R.id.setting_page_dynamic_bg_switch)).isOpened());
        assertEquals("三角形", text(settings, R.id.setting_page_danymic_shape_tx));
        assertEquals(3, prefs.getInt("shapenumber", 1));
        assertFalse(prefs.getBoolean("quickcopymode", true));
        assertFalse(prefs.getBoolean("mdfloatbutton", true));
    }

    @Test
    public void nightModeDarkensTheNextScreens() {
        CommonSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_page_changenightmode_switch).performClick();
        // Idling the main looper runs any work the switch posted before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isnightmode", false));

        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        TypedValue light = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        // A data value of 0 for isLightTheme means the resolved theme is not light, so a main
        // screen built after the change takes the night theme.
        assertEquals(0, light.data);
        assertTrue(((SwitchView) openSettings().findViewById(R.id.setting_page_changenightmode_switch)).isOpened());
    }

    @Test
    public void themeColourShowsOnTheNextScreens() {
        openSettings().findViewById(R.id.setting_page_change_theme_layout).performClick();
        // The colour entry is found by the text or content description TEAL, because the dialog's
        // tree is searched instead of looked up by id.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TEAL").performClick();

        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        ColorDrawable toolbar = (ColorDrawable) main.findViewById(R.id.id_toolbar).getBackground();
        // The new main screen's toolbar must carry exactly the library's teal colour value.
        assertEquals(Colorful.ThemeColor.TEAL.getColor(), toolbar.getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAndCroppedImageBecomesTheMainBackgroundUntilCleared() throws Exception {
        // A 40 by 80 RGB PNG in external storage is later handed back as the gallery's result.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", picked);
        CommonSettingsActivity settings = openSettings();
        themeMenu(settings, 2);
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // A successful pick starts the uCrop screen, whose output URI must point at the fixed
        // background file under notes.
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File background = new File(Environment.getExternalStorageDirectory(), "notes/iMoodMainBG.png");
        assertEquals(background.getAbsolutePath(), output.getPath());
        // uCrop crops on an AsyncTask; the inline executor lets the crop finish during the looper
        // idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cropScreen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        shadowOf(Looper.getMainLooper()).idle();
        // The crop action has to write the output file before its result is passed back, so its
        // length must be above zero.
        assertTrue(background.length() > 0);
        // The crop screen's own result code and intent reach settings, which must set
        // isCustomMainBG and restart the main screen with the image as the list's background.
        shadowOf(settings).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertTrue(prefs.getBoolean("isCustomMainBG", false));
        assertNotNull(relaunchedMain(settings).findViewById(R.id.notelist).getBackground());

        settings = openSettings();
        // Entry 1 clears the custom background; the restarted list then has no background
        // drawable.
        themeMenu(settings, 1);
        assertFalse(prefs.getBoolean("isCustomMainBG", true));
        assertNull(relaunchedMain(settings).findViewById(R.id.notelist).getBackground());
    }

    @Test
    public void listTextTurnsWhiteOrBlackOnTheMainScreen() {
        // One note gives the list a first row whose title colour can be read.
        PageOneActivityTest.addNote("shown", 0);
        CommonSettingsActivity settings = openSettings();
        // Entry 0 opens a second list where position 0 makes titles white and position 1 black;
        // each choice restarts the main screen.
        themeMenu(settings, 0);
        listClick(0);
        assertEquals(0xffffffff, firstTitleColour(relaunchedMain(settings)));

        settings = openSettings();
        themeMenu(settings, 0);
        listClick(1);
        assertEquals(0xff000000, firstTitleColour(relaunchedMain(settings)));
    }

    @Test
    public void signatureIsSavedAndAnEmptyOneFallsBackToTheDefault() {
        CommonSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_page_change_custom_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_custom_tail_edit_from_lifernote);
        // With no saved signature the dialog starts with the default text.
        assertEquals("来自:优记", edit.getText().toString());
        edit.setText("来自:小明");
        // The confirm button is found by its label 确定 in the dialog's tree.
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals("来自:小明", prefs.getString("customtail", null));

        settings.findViewById(R.id.setting_page_change_custom_name).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_custom_tail_edit_from_lifernote)).setText("");
        // Confirming an empty text stores the default signature again rather than an empty string.
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals("来自:优记", prefs.getString("customtail", null));
    }

    @Test
    public void removingDuplicatesLeavesOneOfTwoIdenticalNotes() {
        // Duplicate removal runs on an AsyncTask; the inline executor makes it finish before the
        // table is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PageOneActivityTest.addNote("twice", 0);
        PageOneActivityTest.addNote("twice", 0);
        PageOneActivityTest.addNote("once", 0);
        CommonSettingsActivity settings = openSettings();
        removeDuplicates(settings);

        SQLiteDatabase db = new DBHelper(settings).getReadableDatabase();
        // Three notes go in and two remain: one of the two identical notes is deleted and the
        // distinct one stays.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "mynote", "subtitle = ?", new String[]{"twice"}));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "mynote"));
        db.close();
    }

    @Test
    public void removingDuplicatesKeepsUpdateTimesAndRunsAgainAfterAnEmptyTable() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CommonSettingsActivity settings = openSettings();
        // A first run on an empty table checks that removal still works on a second run
        // afterwards.
        removeDuplicates(settings);
        PageOneActivityTest.addNote("twice", 0);
        PageOneActivityTest.addNote("twice", 0);
        PageOneActivityTest.addNote("once", 0);
        SQLiteDatabase db = new DBHelper(settings).getWritableDatabase();
        // Every row gets the same updatetime so the check below can tell whether removal rewrote
        // the kept rows.
        db.execSQL("UPDATE mynote SET updatetime = '09:30  2026年12月18日'");
        removeDuplicates(settings);

        // Both survivors still hold the set updatetime, so removal deletes rows without rewriting
        // the ones it keeps.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "mynote", "updatetime = ?", new String[]{"09:30  2026年12月18日"}));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "mynote"));
        db.close();
    }

    @Test
    public void longPressOnTheThemeRowOpensOnlyItsMenu() {
        View row = openSettings().findViewById(R.id.setting_page_change_theme_layout);
        // A down event, two seconds of looper time and an up event make a real long press, unlike
        // performLongClick, which skips the touch path.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must hold the ListView that themeMenu uses for the long-press menu.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class));
    }

    @Test
    public void lazyTemplatesRowOpensTheTemplateList() {
        CommonSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_page_edit_lazytemplate).performClick();
        // The template row starts LazyTemplateManageActivity.
        assertEquals(LazyTemplateManageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsHandedToTheShareChooser() {
        CommonSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_page_feekback_layout).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("很好用");
        feedback.findViewById(R.id.feedback_send_btn).performClick();

        // Sending wraps the typed text in an intent carried inside a chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("很好用", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsNameVersionAndLinks() {
        CommonSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_page_aboutapp_layout).performClick();
        AuthorActivity about = Robolectric.buildActivity(AuthorActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("优记", text(about, R.id.author_app_name));
        assertEquals("版本 1.0", text(about, R.id.author_app_version));
        // The links text must contain the URL from the utils BuildConfig.
        assertTrue(text(about, R.id.author_links).contains(BuildConfig.ABOUT_APP_URL));
    }

    @Test
    public void rateOpensTheMarketPage() {
        CommonSettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_page_rateapp_layout).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI is built from the app's package name.
        assertEquals("market://details?id=com.gartezo.lifer", market.getDataString());
    }

    /**
     * Reaches settings through the main screen's menu and builds the activity from the intent that
     * menu started, so every test follows the real navigation path.
     */
    static CommonSettingsActivity openSettings() {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_settings);
        return Robolectric.buildActivity(CommonSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the delete-duplicates row, confirms by the button label and idles the looper so the
     * removal's posted result runs.
     */
    private static void removeDuplicates(CommonSettingsActivity settings) {
        settings.findViewById(R.id.setting_page_delete_repeat_data).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-press on the theme row and choose an entry of its menu. */
    private static void themeMenu(CommonSettingsActivity settings, int position) {
        settings.findViewById(R.id.setting_page_change_theme_layout).performLongClick();
        listClick(position);
    }

    /**
     * Clicks an entry of the list in the latest dialog; with a null view, position and id are both
     * the entry's index.
     */
    private static void listClick(int position) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, position, position);
    }

    /**
     * Takes the restart intent settings issued, checks that it clears the task and that settings
     * is finishing, then builds the main screen from it.
     */
    private static PageOneActivity relaunchedMain(Activity settings) {
        Intent launch = shadowOf(settings).getNextStartedActivity();
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        return Robolectric.buildActivity(PageOneActivity.class, launch).setup().get();
    }

    private static int firstTitleColour(PageOneActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notelist);
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create and bind its
        // rows, which it does not do before layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.lv_title)).getCurrentTextColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view showing this text or described by it. */
    static View find(View view, String text) {
        // String.valueOf turns a missing description into the text null, so a view without one
        // never matches unless null itself is searched for.
        if (text.equals(String.valueOf(view.getContentDescription()))
                || (view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // The search is depth-first in child order; the first match wins and null means none was
        // found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        // The root itself is returned when it has the type, so a search starting from a ListView
        // returns that list.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
