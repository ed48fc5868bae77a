/*
 * Drives the note editor under Robolectric and checks what each media sheet leaves in the note
 * body. newEditor opens the editor from the main screen's add button. tap shows a sheet from the
 * editor's menu, clicks one row and returns the intent that row started. The test then feeds a
 * fake result back through receiveResult and reads the body. Pictures, photos, recordings and
 * drawings appear as @img…img@ markers whose paths markedFiles extracts, while decoded QR text,
 * printed text and speech results appear as plain text. Because tap reads the sheets through
 * static Dialog fields, a sheet's field is only filled once the menu click has shown that sheet.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The editor's picture, voice, paint/write, emoji and share-text sheets, from the main screen's new note. */
@RunWith(RobolectricTestRunner.class)
public class EditorMediaSheetsTest {

    /** FileProvider keeps the storage root of the first test that used it, but each test has its own. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static map, so it is reached by reflection; emptying it makes
        // FileProvider rebuild its roots from the current test's storage on next use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The editor is built from the exact intent the main screen started, so it gets the same
     * extras a real tap on the add button would give it.
     */
    private static EditMyNoteActivity newEditor() {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        main.findViewById(R.id.fab_add_note).performClick();
        return Robolectric.buildActivity(EditMyNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens a sheet from the editor's menu, taps one row and returns the intent started for a result, if any. */
    private static Intent tap(EditMyNoteActivity editor, int menuItem, int row) {
        shadowOf(editor).clickMenuItem(menuItem);
        // The sheet is picked by menu item: the picture item maps to the picture sheet, the voice
        // item to the voice sheet, and any other id falls through to the paint/write sheet.
        Dialog sheet = menuItem == R.id.item_edit_picture ? ActionSheetPicture.dlgPic
                : menuItem == R.id.item_edit_voice ? ActionSheetVoiceRecord.dlgRec : ActionSheetPaintAndWrite.dlgWrite;
        sheet.findViewById(row).performClick();
        // Returns null when the row started nothing; otherwise it removes the oldest queued
        // intent, so each call yields the next one.
        return shadowOf(editor).getNextStartedActivity();
    }

    private static String content(EditMyNoteActivity editor) {
        return ((EditText) editor.findViewById(R.id.edit_mynote_content)).getText().toString();
    }

    /** The files named by the body's @img…img@ markers. */
    private static ArrayList<File> markedFiles(EditMyNoteActivity editor) {
        ArrayList<File> files = new ArrayList<>();
        // The lazy group keeps back-to-back markers apart. For example,
        // "@img/a.pngimg@@img/b.pngimg@" yields "/a.png" and "/b.png" in body order, not one path
        // spanning both.
        Matcher marker = Pattern.compile("@img(.*?)img@").matcher(content(editor));
        while (marker.find()) {
            files.add(new File(marker.group(1)));
        }
        return files;
    }

    private static File png(String name, BufferedImage image) throws Exception {
        // The files go in the emulated external storage root so the editor can open them through
        // file URIs.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void photoAndPickedPicturesGoInAsMarkersAndCancellingInsertsNothing() throws Exception {
        EditMyNoteActivity editor = newEditor();
        // The two images have different sizes, so their PNG lengths differ and each copy can later
        // be matched to its source by length.
        File a = png("a.png", new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        File b = png("b.png", new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));

        Intent camera = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Both cancelled results must leave the body empty, which the assert below checks.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Intent pick = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_tuku);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("", content(editor));

        camera = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_cam);
        // The camera's output URI is kept so its file name can be compared with the first marker's
        // file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // RESULT_OK with no data intent: the photo is expected at EXTRA_OUTPUT rather than in the
        // result.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        pick = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_tuku);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(a)));
        Intent pickSeveral = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_tuku_multi_12piece);
        assertTrue(pickSeveral.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A ClipData holding two URIs stands in for a multi-select pick, with a before b.
        ClipData two = ClipData.newRawUri(null, Uri.fromFile(a));
        two.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent picked = new Intent();
        picked.setClipData(two);
        shadowOf(editor).receiveResult(pickSeveral, Activity.RESULT_OK, picked);

        ArrayList<File> files = markedFiles(editor);
        // Four markers in order: the photo, the single pick of a, then a and b from the
        // multi-pick.
        assertEquals(4, files.size());
        assertEquals(output.getLastPathSegment(), files.get(0).getName());
        File notes = new File(Environment.getExternalStorageDirectory(), "notes");
        for (int i = 0; i < 4; i++) {
            // Each marker points into the notes folder rather than at the picked source file, so
            // the picks were copied there.
            assertEquals(notes, files.get(i).getParentFile());
        }
        // Equal lengths tie markers 1 and 2 to a and marker 3 to b.
        assertEquals(a.length(), files.get(1).length());
        assertEquals(a.length(), files.get(2).length());
        assertEquals(b.length(), files.get(3).length());
    }

    @Test
    public void qrCodeAndPrintedLineInPickedPicturesAreInsertedAsText() throws Exception {
        EditMyNoteActivity editor = newEditor();
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/list", BarcodeFormat.QR_CODE, 120, 120);
        BufferedImage qr = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                // Set modules become black and the rest white, one pixel per matrix cell across
                // the 120×120 image.
                qr.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        Intent pick = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_erweima);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("qr.png", qr))));
        // The decoded text alone forms the body; no marker is added for a QR pick.
        assertEquals("https://example.org/list", content(editor));

        pick = tap(editor, R.id.item_edit_picture, R.id.actionsheet_pic_ocr_insert_text);
        File line = new File(getClass().getResource("/printed_line.png").toURI());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(line)));
        // The recognised line is appended directly after the existing text with no separator
        // between them.
        assertEquals("https://example.org/listBuy milk at noon", content(editor));
    }

    @Test
    public void recordingGoesInAndPlaysSpeechIsInsertedAndTheNoteIsReadAloud() throws Exception {
        EditMyNoteActivity editor = newEditor();
        Intent record = tap(editor, R.id.item_edit_voice, R.id.actionsheet_voice_rec_luyin);
        // The recorder is built from the intent the editor started, as the system would start it.
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        // The first click starts recording and the second stops it; confirm then sets the result.
        recorder.findViewById(R.id.record_center).performClick();
        recorder.findViewById(R.id.record_center).performClick();
        recorder.findViewById(R.id.record_confirm).performClick();
        String voicePath = shadowOf(recorder).getResultIntent().getStringExtra("voicePath");
        shadowOf(editor).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // The recording is saved under the notes folder with the name prefix iMoodRec.
        assertTrue(voicePath.startsWith(Environment.getExternalStorageDirectory() + "/notes/iMoodRec"));
        assertEquals("@img" + voicePath + "img@", content(editor));

        EditText body = (EditText) editor.findViewById(R.id.edit_mynote_content);
        // "@img" is four characters long, so caret 6 sits inside the marker's path; clicking there
        // opens the listening screen for that marker.
        body.setSelection(6);
        body.performClick();
        Intent listen = shadowOf(editor).getNextStartedActivity();
        assertEquals(ListenVoiceActivity.class.getName(), listen.getComponent().getClassName());
        // The whole marker, including @img and img@, is passed on as voicePath, not the bare path.
        assertEquals("@img" + voicePath + "img@", listen.getStringExtra("voicePath"));

        // Moving the caret to the end makes the speech result append after the marker.
        body.setSelection(body.length());
        Intent speech = tap(editor, R.id.item_edit_voice, R.id.actionsheet_voice_rec_yuyin);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(editor).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("call mum", "all mum"))));
        assertEquals("@img" + voicePath + "img@call mum", content(editor));

        ((EditText) editor.findViewById(R.id.edit_mynote_subtitle)).setText("Sunday");
        tap(editor, R.id.item_edit_voice, R.id.actionsheet_voice_rec_speech);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow never initialises on its own, so onInit is fired by hand; the note is only
        // spoken after a successful init.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Subtitle and body are joined with a newline, and the recording marker is left out of the
        // spoken text.
        assertEquals("Sunday\ncall mum", tts.getLastSpokenText());
    }

    /** Draws one stroke on the screen's PaintView, picks a colour on its brush sheet and saves. */
    private static Intent drawAndSave(Class<? extends EditTuyaActivity> screen, Intent intent) {
        EditTuyaActivity paint = Robolectric.buildActivity(screen, intent).setup().get();
        PaintView view = (PaintView) paint.findViewById(R.id.paint_view);
        // One DOWN at (10,10) and one MOVE to (60,40) make a single stroke; no UP is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        shadowOf(paint).clickMenuItem(R.id.item_tuya_leixing);
        // Only the exact EditTuyaActivity class uses the doodle brush sheet; any subclass, such as
        // the handwriting screen, uses the handwriting sheet and its colour row.
        Dialog sheet = screen == EditTuyaActivity.class ? ActionSheetTuyaPaint.dlgtuya : ActionSheetHandwrite.dlgHandwrite;
        sheet.findViewById(screen == EditTuyaActivity.class ? R.id.tuya_as_color_6_2_19 : R.id.handwrite_as_color_6_2_19).performClick();
        // Undo followed by redo brings the stroke back before saving, so the saved image still
        // contains it.
        shadowOf(paint).clickMenuItem(R.id.item_tuya_houtui);
        shadowOf(paint).clickMenuItem(R.id.item_tuya_qianjin);
        shadowOf(paint).clickMenuItem(R.id.item_tuya_baocun);
        // Saving must finish with RESULT_OK; the result intent is what the editor receives.
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        return shadowOf(paint).getResultIntent();
    }

    @Test
    public void doodleAndHandwritingImagesGoIn() {
        EditMyNoteActivity editor = newEditor();
        Intent doodle = tap(editor, R.id.item_edit_paint_write, R.id.actionsheet_paint_write_tuya);
        assertEquals(EditTuyaActivity.class.getName(), doodle.getComponent().getClassName());
        shadowOf(editor).receiveResult(doodle, Activity.RESULT_OK, drawAndSave(EditTuyaActivity.class, doodle));
        Intent handwriting = tap(editor, R.id.item_edit_paint_write, R.id.actionsheet_paint_write_shouxie);
        assertEquals(EditHandwriteActivity.class.getName(), handwriting.getComponent().getClassName());
        shadowOf(editor).receiveResult(handwriting, Activity.RESULT_OK, drawAndSave(EditHandwriteActivity.class, handwriting));

        ArrayList<File> files = markedFiles(editor);
        assertEquals(2, files.size());
        // Both saved images are non-empty files, which shows each drawing was written out.
        assertTrue(files.get(0).length() > 0);
        assertTrue(files.get(1).length() > 0);
    }

    @Test
    public void emojiSheetOpensAndClosesAndSharedTextReachesTheChosenApp() {
        EditMyNoteActivity editor = newEditor();
        shadowOf(editor).clickMenuItem(R.id.item_edit_emoji);
        assertTrue(ActionSheetEmoji.dlgEmoji.isShowing());
        // Clicking the sheet's own root view closes it.
        ActionSheetEmoji.dlgEmoji.findViewById(R.id.actionsheet_emoji).performClick();
        assertFalse(ActionSheetEmoji.dlgEmoji.isShowing());

        ((EditText) editor.findViewById(R.id.edit_mynote_subtitle)).setText("Trip");
        ((EditText) editor.findViewById(R.id.edit_mynote_content)).setText("Pack @img/sdcard/notes/x.pngimg@boots");
        // Each pass opens the more menu, chooses text sharing, then one platform row; the intents
        // queue in the order they were started.
        for (int row : new int[]{R.id.actionsheet_edit_share_platform_3, R.id.actionsheet_edit_share_platform_more}) {
            shadowOf(editor).clickMenuItem(R.id.item_edit_more);
            ActionSheetEditMyNote.dlgeditPage.findViewById(R.id.actionsheet_edit_share_char).performClick();
            ActionSheetSharePlatform.dlgShare.findViewById(row).performClick();
        }
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The marker is removed from the body and the subtitle is put first with a newline, so
        // "Pack @img…img@boots" becomes "Trip\nPack boots".
        assertEquals("Trip\nPack boots", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Intent weibo = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, weibo.getAction());
        // This send intent is addressed to one fixed package instead of going through a chooser.
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("Trip\nPack boots", weibo.getStringExtra(Intent.EXTRA_TEXT));
    }
}
