/*
 * Shows one note read-only from clouddowndiary.db in the notes backup folder on external storage.
 * onCreate reads the row whose tid arrived in the mynote_id extra, fills the title, subtitle and
 * date views, counts characters and renders the content as markdown. spanMDImg first drops audio
 * tags, then rewrites each @img...img@ tag as a markdown image link that carries a target width
 * and height. RxMarkdown parses that text on a computation thread and sets the styled result on
 * the main thread. spanImg2 and resizeEqualScale instead turn the same tags into inline bitmaps
 * inside an EditText, and the avatar is loaded from a fixed file path when that file decodes.
 */
package com.velvotor.test;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.imagetool.Util;
import com.gartezo.lifer.R;
import com.gartezo.mydatabase.MySQLiteHelper;
import com.yydcdut.markdowndemo.loader.OKLoader;
import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.RxMDTextView;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.callback.OnLinkClickCallback;
import com.yydcdut.rxmarkdown.factory.TextFactory;
import com.yydcdut.rxmarkdown.loader.RxMDImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talbero.colorful.ColorfulActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudDatabasePreviewNoteActivity extends ColorfulActivity {

    private EditText preview_title_head_md;
    private EditText preview_title_end_md;
    private TextView preview_text_count_md;
    private RxMDTextView preview_note_md;
    private TextView preview_date_md;//时间
    private CircleImageView preview_note_avatar_md;

    /**
     * Filled once in onCreate; spanMDImg and spanImg2 size images from its widthPixels, so they
     * must run after it is set.
     */
    private DisplayMetrics dm = null;
    /**
     * Stays 0 when the extra is missing, and the query then looks for tid 0.
     */
    private int mynote_id;
    private String PHOTO_NAME = "/sdcard/notes/iMoodavatar.png";

    private String cloudnotetime;
    private String cloudnotetitle;
    /**
     * Starting as an empty string rather than null lets the length check and regex matching below
     * work when no row matches.
     */
    private String cloudnotecontent = "";//无此条记录时为空
    private String cloudnotesubtitle;//结尾的二级标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must be called before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouddatabase_note_preview);

        if (dm == null) {
            //get applications DisplayMetrics.
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("mynote_id")) {
            mynote_id = extras.getInt("mynote_id");
        }


        //数据库中读取
        String sdcardpath = Environment.getExternalStorageDirectory() + "/notes/";
        String sdcardpathbackup = Environment.getExternalStorageDirectory() + "/" + "notes" + "/" + "数据库备份" + "/";
        File sdcardpathfile = new File(sdcardpath);
        File sdcardpathbackupfile = new File(sdcardpathbackup);
        // The notes folder is made first because mkdir creates only one level, and the backup
        // folder sits inside it.
        if (!sdcardpathfile.exists()) {
            sdcardpathfile.mkdir();
        }
        if (!sdcardpathbackupfile.exists()) {
            sdcardpathbackupfile.mkdir();
        }


        MySQLiteHelper clouddowndiaryx = new MySQLiteHelper(CloudDatabasePreviewNoteActivity.this, "clouddowndiary.db", sdcardpathbackup);
        SQLiteDatabase dbx = clouddowndiaryx.getWritableDatabase();
        // If several rows match, the loop keeps the last one; with none, the content stays empty
        // and the other cloudnote fields stay null.
        Cursor cursor = dbx.rawQuery("select * from mynote where tid='" + mynote_id + "';", null);

        while (cursor.moveToNext()) {

            cloudnotetime = cursor.getString(cursor.getColumnIndex("createtime"));
            cloudnotetitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            cloudnotecontent = cursor.getString(cursor.getColumnIndex("content"));
            cloudnotesubtitle = cursor.getString(cursor.getColumnIndex("title"));

        }

        cursor.close();
        dbx.close();




        preview_note_md = (RxMDTextView) findViewById(R.id.cloud_preview_note_md);
        //点击链接识别
        preview_note_md.setMovementMethod(LinkMovementMethod.getInstance());
        preview_title_head_md = (EditText) findViewById(R.id.cloud_preview_title_head_md);
        preview_title_end_md = (EditText) findViewById(R.id.cloud_preview_title_end_md);

        //时间
        preview_date_md = (TextView) findViewById(R.id.cloud_preview_date_md);
        preview_date_md.setText(cloudnotetime);

        //右上角字数计数器
        preview_text_count_md = (TextView) findViewById(R.id.cloud_preview_text_count_md);

        // The title views become visible only when there is non-empty text for them; otherwise
        // they keep the visibility set in the layout.
        if ((cloudnotetitle != null) && (cloudnotetitle.length() != 0)) {
            //头标题
            preview_title_head_md.setVisibility(View.VISIBLE);
            preview_title_head_md.setText(cloudnotetitle);
        }

        if ((cloudnotesubtitle != null) && (cloudnotesubtitle.length() != 0)) {

            //二级标题
            preview_title_end_md.setVisibility(View.VISIBLE);
            // The dashes are added for display only; the stored title is not changed.
            preview_title_end_md.setText("------" + cloudnotesubtitle);
        }

        // If no row was found, cloudnotecontent is still empty here and the preview shows nothing.
        if (cloudnotecontent.length() > 0) {
            // Looks at the last character only, so one trailing newline is dropped: "abc\n"
            // becomes "abc", and for "abc\r\n" only the "\n" is removed.
            String lastwordx = cloudnotecontent.substring(cloudnotecontent.length() - 1, cloudnotecontent.length());

            if ("\r\n".equals(lastwordx) || "\n".equals(lastwordx)) {
                cloudnotecontent = cloudnotecontent.substring(0, cloudnotecontent.length() - 1);
            }
        }


        //字数统计：去掉空白字符
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        // Every whitespace character is removed before counting; for example "a b\nc" becomes
        // "abc", which has length 3.
        Matcher m = p.matcher(cloudnotecontent);
        String contentSplit = m.replaceAll("");
        //字数 去掉图片标记
        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        Matcher ma = pat.matcher(contentSplit);
        // Starts from the whitespace-free length and subtracts each image tag's full length, so
        // tags count for nothing. For example, "hi@img/a.pngimg@" is 16 characters, the tag is 14,
        // and the count is 2.
        int count = contentSplit.length();
        while (ma.find()) {
            count = count - (ma.group().toString().length());
        }


        // Built from the original content, not from contentSplit, so the markdown keeps its
        // whitespace and line breaks.
        String markdown = spanMDImg(cloudnotecontent);


        // The plain markdown source shows at first, and the styled text replaces it when
        // RxMarkdown delivers it in onNext.
        preview_note_md.setText(markdown);
        /**
         * SpannableString+MovementMethod方式需要在设置文本之前添加
         * .movementMethod(LinkMovementMethod.getInstance())这行代码水能够支持点击链接
         */
        final RxMDImageLoader rxMDImageLoader = new OKLoader(CloudDatabasePreviewNoteActivity.this);


        // Header sizes step down from 2.2 to 1.2 for levels 1 to 6, images without a size get 50
        // by 50, and a clicked link's text is shown in a toast.
        RxMDConfiguration rxMDConfiguration = new RxMDConfiguration.Builder(CloudDatabasePreviewNoteActivity.this)
                .setDefaultImageSize(50, 50)
                .setBlockQuotesColor(0xffb4b4b4)//灰
                .setHeader1RelativeSize(2.2f)
                .setHeader2RelativeSize(2.0f)
                .setHeader3RelativeSize(1.8f)
                .setHeader4RelativeSize(1.6f)
                .setHeader5RelativeSize(1.4f)
                .setHeader6RelativeSize(1.2f)
                .setHorizontalRulesColor(0xffb4b4b4)//灰
                .setInlineCodeBgColor(0xffff4e4e)//红
                .setCodeBgColor(0xfff7f7f7)    //及白
                .setTodoColor(0xffb4b4b4)    //灰
                .setTodoDoneColor(0xffb4b4b4)
                .setUnOrderListColor(0xffb4b4b4)
                .setRxMDImageLoader(rxMDImageLoader)
                .setHorizontalRulesHeight(4)
                .setLinkColor(0xff317ef3)//蓝
                .setLinkUnderline(false)

                .setOnLinkClickCallback(new OnLinkClickCallback() {
                    @Override
                    public void onLinkClicked(View view, String link) {
                        Toast.makeText(view.getContext(), link, Toast.LENGTH_SHORT).show();
                    }
                })

                .build();

        // Parsing runs off the main thread and the result is set on the main thread, where views
        // may be changed. onError does nothing, so after a parse failure the plain text set above
        // stays on screen.
        RxMarkdown.with(markdown, CloudDatabasePreviewNoteActivity.this)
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


        // Prefixing "" turns the count into a String, so setText treats it as text and not as a
        // resource id.
        preview_text_count_md.setText("" + count);  //字数计数

        // Removing the key listeners makes these views read-only while they still show their text.
        preview_note_md.setKeyListener(null);

        preview_title_head_md.setKeyListener(null);
        preview_title_end_md.setKeyListener(null);


        preview_note_avatar_md = (CircleImageView) findViewById(R.id.preview_note_avatar_md);//头像
        // decodeFile returns null when the file is missing or cannot be decoded, and the view then
        // keeps whatever image the layout gave it.
        Bitmap bitmap = BitmapFactory.decodeFile(PHOTO_NAME);
        if (bitmap != null) {
            preview_note_avatar_md.setImageBitmap(bitmap);
        }

    }


    /**
     * 把 @img...img@ 标记替换为图片 span
     */
    public void spanImg2(EditText editText) {
        // Matches run over a snapshot string while the Editable is edited in place. Each
        // replacement inserts the same tag text under a span, so the text length, and therefore
        // the offsets of later matches, stay valid.
        String con = editText.getText().toString();


        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        Matcher m = pat.matcher(con);
        while (m.find()) {

            int startIndex = m.start();
            SpannableString sb = new SpannableString(m.group().toString());
            String pathimg = m.group().toString();//原始格式

            // Strips the 4-character "@img" prefix and "img@" suffix; for example
            // "@img/x/a.pngimg@" gives "/x/a.png".
            String path = pathimg.substring(4, pathimg.length() - 4);
            Bitmap rbm = null;

            // An mp3 tag is pictured by the png with the same base name, so /x/a.mp3 loads
            // /x/a.png.
            if ((path.substring(path.length() - 3, path.length())).equals("mp3")) {
                rbm = BitmapFactory.decodeFile(path.substring(0, path.length() - 3) + "png");
            } else {
                if (new File(path).exists()) {
                    rbm = BitmapFactory.decodeFile(path);
                } else {
                    rbm = null;
                }
            }


            if (rbm != null) {

                // Scaled to the screen width minus 80dp, keeping the aspect ratio.
                Bitmap newbitmap = resizeEqualScale(rbm,
                        dm.widthPixels - Util.dpToPx(getApplicationContext(), 80));

                ImageSpan span = new ImageSpan(getApplicationContext(), newbitmap, ImageSpan.ALIGN_BASELINE);
                SpannableString spanableInfo = new SpannableString(pathimg);
                spanableInfo.setSpan(span, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                Editable editable = editText.getEditableText();
                editable.delete(startIndex, pathimg.length() + startIndex);//删除原始字符串

                editable.insert(startIndex, spanableInfo);


            } else {
                if (rbm == null) {
                    // A file that is missing or cannot be decoded gets a placeholder icon scaled
                    // to the text height instead.
                    Bitmap bitmapx = BitmapFactory.decodeResource(getResources(), R.drawable.ic_picture_empty);
                    bitmapx = resizeEqualScale(bitmapx, (int) editText.getTextSize());

                    ImageSpan span = new ImageSpan(CloudDatabasePreviewNoteActivity.this, bitmapx, ImageSpan.ALIGN_BASELINE);
                    SpannableString spanableInfo = new SpannableString(pathimg);
                    spanableInfo.setSpan(span, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    Editable editable = editText.getEditableText();
                    editable.delete(startIndex, pathimg.length() + startIndex);//删除原始字符串
                    editable.insert(startIndex, spanableInfo);

                }
            }


        }
    }

    /**
     * @param bm 图片
     * @param w  目标宽度
     * @return 等比例缩放图片
     */
    public Bitmap resizeEqualScale(Bitmap bm, int w) {

        // One factor taken from the width is applied to both axes, so the aspect ratio holds;
        // 1000x500 with w 500 gives a factor of 0.5 and a 500x250 result. The filter flag smooths
        // the scaled bitmap.
        int width = bm.getWidth();
        float scaleWidth = ((float) w) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
        // 产生resize后的Bitmap对象
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix, true);
    }

    /**
     * 去掉音频标记，把 @img...img@ 图片标记转为 markdown 图片链接
     */
    public String spanMDImg(String cloudnotecontent) {

        // Audio tags end in "mp3img@" and are removed first, so the image pattern below does not
        // turn them into links. No '@' may come between, so no match runs past an image tag.
        String newTemp = cloudnotecontent.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)", "");


        // The non-greedy .*? ends each match at the first img@ after an @img.
        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        Matcher m = pat.matcher(newTemp);
        while (m.find()) {
            String pathimg = m.group().toString();//日记原始格式


            String path = pathimg.substring(4, pathimg.length() - 4);

            // With inJustDecodeBounds set, only the image size is read into options, without
            // loading pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Scales the image so its width fills the screen minus 40dp. For example, a 1080 px
            // screen where 40dp is 120 px, with a 1920x1080 image, gives 960/1920 = 0.5 and a
            // height of 540.
            float imgscale = (float) (dm.widthPixels - Util.dpToPx(getApplicationContext(), 40)) / options.outWidth;

            float height = options.outHeight * imgscale;

            newTemp = newTemp.replace(pathimg, "![图片](file:/" + (path) + "/" + (dm.widthPixels - Util.dpToPx(getApplicationContext(), 40)) + "$" + (int) (height) + ")");


        }
        // Content with no tags comes back unchanged.
        return newTemp;
    }

}
