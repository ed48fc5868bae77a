/*
 * Tests the share-preview screen, which renders a note as a styled card and can save or share it
 * as a PNG image. The note comes from the "mynote_id" extra, or is the newest note when the id is
 * -1. Colors and text size come from shared preferences, and the footer text comes from
 * AppPreferences. Rendering and image writing finish asynchronously, so waitFor polls while
 * draining the main looper. Saving needs storage permission, which grantStorage gives at
 * application level. Share targets are recorded as started intents. A bottom settings sheet offers
 * four choices: background image, signature, date visibility and a CSS web view.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SharePreviewActivityTest {

    /**
     * Both storage permissions the save and share paths request; granted together by grantStorage.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Sets updatetime rather than createtime, and returns the new row id for the "mynote_id"
     * extra.
     */
    static int addNote(String subtitle, String title, String content) {
        ContentValues values = new ContentValues();
        values.put("subtitle", subtitle);
        values.put("title", title);
        values.put("content", content);
        values.put("mode", 0);
        values.put("updatetime", "09:30  2026年3月8日");
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        int tid = (int) db.insert("mynote", null, values);
        db.close();
        return tid;
    }

    /**
     * The "mynote_date" extra is the text shown in the date row when the screen is opened this
     * way.
     */
    static SharePreviewActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePreviewActivity.class);
        intent.putExtra("mynote_id", id);
        intent.putExtra("mynote_date", "2026-03-08");
        return Robolectric.buildActivity(SharePreviewActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, and idles the main looper
     * between checks so posted UI updates land; fails the test if the condition never holds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        fail();
    }

    static void grantStorage() {
        // Grants at application level, so any activity checking these permissions afterwards sees
        // them as granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static File[] savedImages() {
        // Saved images are recognized by the "iMoodNote" name prefix; listFiles returns null when
        // the folder does not exist yet, which becomes an empty array.
        File[] files = new File(Environment.getExternalStorageDirectory(), "notes").listFiles((d, n) -> n.startsWith("iMoodNote"));
        return files == null ? new File[0] : files;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; returns the
     * first match or null. Buttons are found this way because the dialog buttons are matched by
     * their label.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the settings sheet from the bottom button and taps row n. */
    static void chooseSetting(Activity activity, int n) {
        activity.findViewById(R.id.ic_sharepreview_botttom_btn_settings).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Index 0 is a placeholder, so n of 1 to 4 maps directly to the sheet's four rows.
        int[] rows = {0, R.id.actionsheet_sharesettings_1, R.id.actionsheet_sharesettings_2, R.id.actionsheet_sharesettings_3, R.id.actionsheet_sharesettings_4};
        sheet.findViewById(rows[n]).performClick();
        // Each choice must close the sheet before its own screen or dialog appears.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void previewShowsNewestNoteInSavedStyleWithoutCountingImages() throws Exception {
        // A real PNG from the app's drawables is copied in so the image marker decodes into an
        // ImageSpan.
        File picture = new File(Environment.getExternalStorageDirectory(), "notes/pic.png");
        picture.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_picture_empty.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // "older" is inserted first, so open(-1) must pick "My day" as the newest note.
        addNote("older", null, "old");
        addNote("My day", "the end", "hello world\n@img" + picture.getAbsolutePath() + "img@\n");
        // Text color, background color and text size (in sp) saved under these keys are applied to
        // the card.
        RuntimeEnvironment.getApplication().getSharedPreferences("ColorAndBackgroundInfo", 0).edit()
                .putInt("newcolorTx", Color.RED).putInt("newcolorBg", Color.YELLOW).putFloat("newtextSize", 21f).commit();
        new AppPreferences(RuntimeEnvironment.getApplication()).put("customtail", "by me");

        final SharePreviewActivity activity = open(-1);
        final TextView note = (TextView) activity.findViewById(R.id.preview_note);
        // Rendering is asynchronous; the test waits until the image span exists and the text color
        // has been applied.
        waitFor(() -> note.getText() instanceof Spanned
                && ((Spanned) note.getText()).getSpans(0, note.getText().length(), ImageSpan.class).length == 1
                && note.getCurrentTextColor() == Color.RED);

        assertTrue(note.getText().toString().contains("hello world"));
        assertEquals("My day", ((TextView) activity.findViewById(R.id.preview_title_head)).getText().toString());
        assertEquals("------the end", ((TextView) activity.findViewById(R.id.preview_title_end)).getText().toString());
        assertEquals("2026-03-08", ((TextView) activity.findViewById(R.id.preview_date)).getText().toString());
        // "hello world" without the space is 10 characters; the image marker and line breaks add
        // nothing.
        assertEquals("10", ((TextView) activity.findViewById(R.id.preview_text_count)).getText().toString());
        assertEquals("by me", ((TextView) activity.findViewById(R.id.share_preview_from_lifernote)).getText().toString());
        // The saved size is in sp, so the pixel size is 21 times the scaled density.
        assertEquals(21f * activity.getResources().getDisplayMetrics().scaledDensity, note.getTextSize(), 0.01f);
        assertEquals(Color.YELLOW, ((ColorDrawable) activity.findViewById(R.id.preview_linearll_bg).getBackground()).getColor());
    }

    @Test
    public void notesWithEmptyOrNoContentPreview() {
        // Empty content still renders, with a count of 0 and the subtitle as heading.
        SharePreviewActivity empty = open(addNote("empty", null, ""));
        assertEquals("0", ((TextView) empty.findViewById(R.id.preview_text_count)).getText().toString());
        assertEquals("empty", ((TextView) empty.findViewById(R.id.preview_title_head)).getText().toString());
        // A null content column also gives a count of 0 instead of failing.
        SharePreviewActivity none = open(addNote("none", null, null));
        assertEquals("0", ((TextView) none.findViewById(R.id.preview_text_count)).getText().toString());
    }

    @Test
    public void pictureBeforeARecordingKeepsTheTextBetween() throws Exception {
        // The text between a picture marker and a recording marker must survive rendering.
        final TextView note = (TextView) open(addNote("t", null, "a\n@img/n/p.pngimg@ kept @img/n/v.mp3img@\nb")).findViewById(R.id.preview_note);
        waitFor(() -> note.getText().toString().contains("kept"));
    }

    @Test
    public void saveWritesPngOnlyOnceStorageIsGranted() throws Exception {
        final SharePreviewActivity activity = open(addNote("t", null, "a long image"));
        ShadowActivity shadow = shadowOf(activity);

        // Saving first asks for storage permission; with both denied, no image file is written.
        activity.findViewById(R.id.ic_sharepreview_botttom_btn_savdfile).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, savedImages().length);

        // a second request from the same activity would be taken as cancelled, so ask from a new one
        final SharePreviewActivity second = open(addNote("t", null, "a long image"));
        second.findViewById(R.id.ic_sharepreview_botttom_btn_savdfile).performClick();
        request = shadowOf(second).getLastRequestedPermission();
        // Permissions are granted before the result is delivered, so any later check by the
        // activity also passes.
        grantStorage();
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final View loader = second.findViewById(R.id.preview_Loader);
        // Saving is done once the loader is hidden and exactly one image file exists.
        waitFor(() -> loader.getVisibility() == View.GONE && savedImages().length == 1);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(savedImages()[0])) {
            in.read(head);
        }
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 are
        // checked.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void shareSendsPngThroughChooserWithProviderUri() throws Exception {
        grantStorage();
        final SharePreviewActivity activity = open(addNote("t", null, "share me"));
        // Sharing renders the image in the background and then starts a chooser, so the test polls
        // for the started intent.
        activity.findViewById(R.id.ic_sharepreview_botttom_btn_sharepic).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadow.getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps a SEND intent whose stream is a content URI from the app's file
        // provider, not a file path.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.gartezo.lifer.provider", stream.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading through the provider yields the same bytes as the image saved in the notes
            // folder.
            assertArrayEquals(Files.readAllBytes(savedImages()[0].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void settingsSheetChoicesChangeThePreview() throws Exception {
        grantStorage();
        SharePreviewActivity activity = open(addNote("t", null, "text for css"));
        ShadowActivity shadow = shadowOf(activity);

        // 1: pick an image, then crop it
        chooseSetting(activity, 1);
        // Choice 1 starts a GET_CONTENT picker for an image.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivering a picked image URI makes the activity start a crop activity with request code
        // 2.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);

        // 2: signature
        chooseSetting(activity, 2);
        // Choice 2 opens a dialog for the signature text shown in the footer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_via_info)).setText("mine");
        ((Button) findByText(dialog.getWindow().getDecorView(), "确定")).performClick();
        // The main looper is idled twice with a short sleep in between, so work posted back from
        // another thread also reaches the footer.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mine", ((TextView) activity.findViewById(R.id.share_preview_from_lifernote)).getText().toString());
        // The signature is stored in AppPreferences under "customtail", which the first test also
        // relies on.
        assertEquals("mine", new AppPreferences(activity).getString("customtail", null));

        // 3: hide the date
        chooseSetting(activity, 3);
        // Choice 3 opens a dialog whose "time" box controls the date row; one click clears the
        // box.
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.share_preview_smcb_time)).performClick();
        ((Button) findByText(dialog.getWindow().getDecorView(), "确定")).performClick();
        // Confirming hides the date and saves false under "time" in the "sharemodule" preferences.
        assertEquals(View.GONE, activity.findViewById(R.id.preview_date).getVisibility());
        assertFalse(activity.getSharedPreferences("sharemodule", 0).getBoolean("time", true));

        // 4: the CSS web view with the note text
        chooseSetting(activity, 4);
        // Choice 4 opens the CSS web view screen and passes the raw note content as the HTML text.
        Intent css = shadow.getNextStartedActivity();
        assertEquals(WebviewCustomCSSActivity.class.getName(), css.getComponent().getClassName());
        assertEquals("text for css", css.getStringExtra("contentWebviewHTML"));
    }

    @Test
    public void sharePictureOfEditorSheetPreviewsTheNote() {
        int tid = addNote("from the editor", null, "shared text");
        // The editor is opened in update mode for an existing note, as it would be from the note
        // list.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditMyNoteActivity.class)
                .putExtra("editModel", "update").putExtra("mynote_id", tid);
        EditMyNoteActivity editor = Robolectric.buildActivity(EditMyNoteActivity.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(R.id.item_edit_more);
        // The more-actions sheet is reached through the static dlgeditPage field; its
        // share-picture row starts the preview.
        ActionSheetEditMyNote.dlgeditPage.findViewById(R.id.actionsheet_edit_share_pic).performClick();

        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        SharePreviewActivity activity = Robolectric.buildActivity(SharePreviewActivity.class, preview).setup().get();
        assertEquals("from the editor", ((TextView) activity.findViewById(R.id.preview_title_head)).getText().toString());
        // Opened from the editor, the date row shows the note's stored updatetime text.
        assertEquals("09:30  2026年3月8日", ((TextView) activity.findViewById(R.id.preview_date)).getText().toString());
    }
}
