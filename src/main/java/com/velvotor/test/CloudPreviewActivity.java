/*
 * Shows one cloud note read-only. The title, end line and date come straight from the intent
 * extras. The body loses one trailing newline, is counted, and is rewritten by spanMDImg into
 * Markdown image links. RxMarkdown then renders it to spans off the main thread. The plain
 * Markdown is set first, and the rendered spans replace it when the observable delivers them on
 * the main thread. The display metrics field is filled in onCreate before spanMDImg reads its
 * width, so that call order matters.
 */
package com.velvotor.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.imagetool.Util;
import com.gartezo.lifer.R;
import com.yydcdut.markdowndemo.loader.OKLoader;
import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.RxMDTextView;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.callback.OnLinkClickCallback;
import com.yydcdut.rxmarkdown.factory.TextFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talbero.colorful.ColorfulActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Read-only Markdown preview of one cloud note, given by the cloud tab in five String extras:
 * cloudnotetime, cloudnotetitle (head), cloudnotecontent, cloudnotesubtitle (end line) and
 * cloudnoteobjectid. Rendered as CloudDatabasePreviewNoteActivity renders a note.
 */
public class CloudPreviewActivity extends ColorfulActivity {

    /**
     * Screen size in pixels, filled by getMetrics in onCreate and read by spanMDImg for the image
     * width; it holds zeros until then.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouddatabase_note_preview);
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Bundle extras = getIntent().getExtras();
        String cloudnotetitle = extras.getString("cloudnotetitle");
        String cloudnotesubtitle = extras.getString("cloudnotesubtitle");
        String cloudnotecontent = extras.getString("cloudnotecontent");

        final RxMDTextView preview_note_md = (RxMDTextView) findViewById(R.id.cloud_preview_note_md);
        preview_note_md.setMovementMethod(LinkMovementMethod.getInstance());
        EditText preview_title_head_md = (EditText) findViewById(R.id.cloud_preview_title_head_md);
        EditText preview_title_end_md = (EditText) findViewById(R.id.cloud_preview_title_end_md);
        ((TextView) findViewById(R.id.cloud_preview_date_md)).setText(extras.getString("cloudnotetime"));
        // Each title field is only made visible and filled when its extra is non-empty.
        if (cloudnotetitle.length() != 0) {
            preview_title_head_md.setVisibility(View.VISIBLE);
            preview_title_head_md.setText(cloudnotetitle);
        }
        if (cloudnotesubtitle.length() != 0) {
            preview_title_end_md.setVisibility(View.VISIBLE);
            preview_title_end_md.setText("------" + cloudnotesubtitle);
        }
        // Only one trailing newline is dropped, so "a\n\n" becomes "a\n".
        if (cloudnotecontent.endsWith("\n")) {
            cloudnotecontent = cloudnotecontent.substring(0, cloudnotecontent.length() - 1);
        }

        // The count leaves out white space and @img...img@ markers.
        String contentSplit = cloudnotecontent.replaceAll("\\s*|\t|\r|\n", "");
        int count = contentSplit.length();
        // Markers are matched in the stripped text, and each match's length is taken off the
        // count. For example, "ab c\n@img/x.pngimg@" strips to 17 characters, and removing the
        // 14-character marker leaves 3.
        Matcher ma = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)").matcher(contentSplit);
        while (ma.find()) {
            count = count - ma.group().length();
        }
        ((TextView) findViewById(R.id.cloud_preview_text_count_md)).setText("" + count);

        // The view gets the Markdown source first; the spanned result from the subscriber below
        // replaces it.
        String markdown = spanMDImg(cloudnotecontent);
        preview_note_md.setText(markdown);
        RxMDConfiguration rxMDConfiguration = new RxMDConfiguration.Builder(this)
                .setDefaultImageSize(50, 50)
                .setBlockQuotesColor(0xffb4b4b4)
                .setHeader1RelativeSize(2.2f)
                .setHeader2RelativeSize(2.0f)
                .setHeader3RelativeSize(1.8f)
                .setHeader4RelativeSize(1.6f)
                .setHeader5RelativeSize(1.4f)
                .setHeader6RelativeSize(1.2f)
                .setHorizontalRulesColor(0xffb4b4b4)
                .setInlineCodeBgColor(0xffff4e4e)
                .setCodeBgColor(0xfff7f7f7)
                .setTodoColor(0xffb4b4b4)
                .setTodoDoneColor(0xffb4b4b4)
                .setUnOrderListColor(0xffb4b4b4)
                .setRxMDImageLoader(new OKLoader(this))
                .setHorizontalRulesHeight(4)
                .setLinkColor(0xff317ef3)
                .setLinkUnderline(false)
                .setOnLinkClickCallback(new OnLinkClickCallback() {
                    @Override
                    public void onLinkClicked(View view, String link) {
                        Toast.makeText(view.getContext(), link, Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
        // Rendering runs on the computation scheduler and results arrive on the main thread, where
        // the view may be touched. onError does nothing, so on failure the plain Markdown set
        // above stays shown.
        RxMarkdown.with(markdown, this)
                .config(rxMDConfiguration)
                .factory(TextFactory.create())
                .intoObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CharSequence>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        preview_note_md.setText(charSequence, TextView.BufferType.SPANNABLE);
                    }
                });
        // Removing the key listeners keeps these fields from taking typed input.
        preview_note_md.setKeyListener(null);
        preview_title_head_md.setKeyListener(null);
        preview_title_end_md.setKeyListener(null);

        // The avatar view is only set when the fixed avatar file decodes; otherwise it is left as
        // it is.
        Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/notes/iMoodavatar.png");
        if (bitmap != null) {
            ((CircleImageView) findViewById(R.id.preview_note_avatar_md)).setImageBitmap(bitmap);
        }
    }

    /**
     * Drops the voice markers and turns each @img...img@ marker into a Markdown image link sized to
     * the screen width.
     */
    private String spanMDImg(String content) {
        // Markers ending in mp3img@ with no @ inside are removed first, so the general image
        // pattern below does not turn them into image links.
        String newTemp = content.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)", "");
        // The image width is the screen width less 40dp. For example, 1080 px at density 3 gives
        // 1080 - 120 = 960.
        int width = dm.widthPixels - Util.dpToPx(getApplicationContext(), 40);
        Matcher m = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)").matcher(newTemp);
        while (m.find()) {
            String pathimg = m.group();
            // Cuts off the 4-character @img and img@ ends, so "@img/a/b.pngimg@" gives "/a/b.png".
            String path = pathimg.substring(4, pathimg.length() - 4);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The height keeps the image's aspect ratio at the new width: a 1920x1080 image at
            // width 960 gets 1080 * 960 / 1920 = 540, so the link ends in /960$540. replace swaps
            // every copy of the same marker at once.
            newTemp = newTemp.replace(pathimg, "![图片](file:/" + path + "/" + width + "$" + (int) (options.outHeight * (float) width / options.outWidth) + ")");
        }
        return newTemp;
    }
}
