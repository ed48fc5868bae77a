/*
 * Checks how the multi-select preview screen renders one stored note, given its id in the
 * "mynote_id" extra. Markdown and @img...img@ markers in the content are turned into styled text
 * and image spans. Beside the body, the screen shows the subtitle as heading, the title after a
 * dash line, the creation time and a character count. The RxJava computation scheduler is swapped
 * for an immediate one, so rendering ends before preview() returns, and is reset after each test.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class PageOneMultiChoicePreviewActivityTest {

    @After
    public void reset() {
        // Clears the scheduler hook so later tests get the real computation scheduler again.
        RxJavaHooks.reset();
    }

    /**
     * Returns the new row id from insert; the screen reads this id from the "mynote_id" extra.
     */
    private static int addNote(String subtitle, String content, String title) {
        ContentValues values = new ContentValues();
        values.put("subtitle", subtitle);
        values.put("title", title);
        values.put("content", content);
        values.put("createtime", "10:00  2026年12月18日");
        values.put("mode", 0);
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        int tid = (int) db.insert("mynote", null, values);
        db.close();
        return tid;
    }

    private static PageOneMultiChoicePreviewActivity preview(int tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageOneMultiChoicePreviewActivity.class);
        intent.putExtra("mynote_id", tid);
        PageOneMultiChoicePreviewActivity a = Robolectric.buildActivity(PageOneMultiChoicePreviewActivity.class, intent).setup().get();
        // Runs whatever the activity posted to the main thread during setup, such as setting the
        // rendered text.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(PageOneMultiChoicePreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rendersNoteWithImageAndEmptyNote() throws Exception {
        // Work scheduled on the computation scheduler now runs on the calling thread, so the body
        // is filled in synchronously.
        RxJavaHooks.setOnComputationScheduler(s -> Schedulers.immediate());
        // A real 40x20 PNG is written so the image marker points at a file that can be decoded
        // into an ImageSpan.
        File pic = new File(Environment.getExternalStorageDirectory(), "notes/pic.png");
        pic.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(pic);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Content holds a markdown heading and one image marker; "tail" becomes the end line.
        PageOneMultiChoicePreviewActivity a = preview(addNote("head", "# Hello\n@img" + pic.getPath() + "img@\n", "tail"));
        Spanned body = (Spanned) ((TextView) a.findViewById(R.id.cloud_preview_note_md)).getText();
        // The "#" and the image marker text are consumed by rendering, so neither shows in the
        // body.
        assertTrue(body.toString().contains("Hello") && !body.toString().contains("@img") && !body.toString().contains("#"));
        assertEquals(1, body.getSpans(0, body.length(), ImageSpan.class).length);
        assertEquals("head", text(a, R.id.cloud_preview_title_head_md));
        // The title is shown with a six-dash prefix.
        assertEquals("------tail", text(a, R.id.cloud_preview_title_end_md));
        assertEquals("10:00  2026年12月18日", text(a, R.id.cloud_preview_date_md));
        assertEquals("6", text(a, R.id.cloud_preview_text_count_md)); // "#Hello" without blanks and the marker

        // All fields empty: the count is 0, the body is empty and the heading row is hidden.
        PageOneMultiChoicePreviewActivity empty = preview(addNote("", "", ""));
        assertEquals("0", text(empty, R.id.cloud_preview_text_count_md));
        assertEquals("", text(empty, R.id.cloud_preview_note_md));
        assertEquals(View.GONE, empty.findViewById(R.id.cloud_preview_title_head_md).getVisibility());

        PageOneMultiChoicePreviewActivity lines = preview(addNote("", "Fog over the bay.\nGulls everywhere", ""));
        // Plain text keeps its line break unchanged at the start of the body.
        assertTrue(text(lines, R.id.cloud_preview_note_md).startsWith("Fog over the bay.\nGulls everywhere"));

        // a picture before a recording stays, with the text between them
        PageOneMultiChoicePreviewActivity mixed = preview(addNote("", "@img" + pic.getPath() + "img@ kept @img/n/v.mp3img@", ""));
        Spanned both = (Spanned) ((TextView) mixed.findViewById(R.id.cloud_preview_note_md)).getText();
        assertTrue(both.toString().contains("kept"));
        // Only the picture becomes an image span; the .mp3 marker does not.
        assertEquals(1, both.getSpans(0, both.length(), ImageSpan.class).length);
    }
}
