/*
 * Opens the SQLite file whose path arrives in the launch extras, reads one note row from mynote by
 * id, and shows it read-only with its creation time, two title lines, a Markdown-rendered body, a
 * character count and an avatar bitmap. The body first goes through spanMDImg, which removes audio
 * markers and rewrites each @img…img@ marker as a Markdown image link sized to the screen.
 * RxMarkdown then renders that text on a computation thread and hands the spans back to the main
 * thread. The DisplayMetrics field is filled once in onCreate, and spanMDImg and spanImg2 read its
 * width, so both need onCreate to have run first.
 */
package com.gartezo.lifer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.imagetool.Util;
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

public class CommonSettingImportDatabasePreviewNoteActivity extends ColorfulActivity {

    private TextView preview_date_md;
    private RxMDTextView preview_note_md;
    private EditText preview_title_head_md;
    private EditText preview_title_end_md;
    private TextView preview_text_count_md;
    private CircleImageView preview_note_avatar_md;
    private String cloudnotetime;
    private String cloudnotetitle;
    private String cloudnotecontent;
    private String cloudnotesubtitle;
    /**
     * Stays null until onCreate fills it with the default display's metrics; only widthPixels is
     * read afterwards.
     */
    private DisplayMetrics dm = null;
    private String PHOTO_NAME ="/sdcard/notes/iMoodavatar.png";
    private int mynote_id;
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouddatabase_note_preview);
        if (dm == null) {
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }


        Bundle bundle = getIntent().getExtras();
        // Without these extras mynote_id keeps its default of 0 and filePath stays null.
        if (bundle != null && bundle.containsKey("mynote_id")) {
            mynote_id = bundle.getInt("mynote_id");
            Log.e("mynote_id2", "" + mynote_id);
        }
        if (bundle != null && bundle.containsKey("filePath")) {
            filePath = bundle.getString("filePath");
        }


        File notesPathFile= new File(filePath);
        SQLiteDatabase dbX;
        dbX=SQLiteDatabase.openOrCreateDatabase(notesPathFile,null);
        // Each matching row overwrites the four fields, so if several rows share the tid the last
        // one wins; with no match the fields keep their previous values.
        Cursor cursor=dbX.rawQuery("select * from mynote where tid='" + mynote_id + "';", null);
        while(cursor.moveToNext()){
            cloudnotetime = cursor.getString(cursor.getColumnIndex("createtime"));
            // The "subtitle" column feeds cloudnotetitle, shown in the head field, and the "title"
            // column feeds cloudnotesubtitle, shown in the end field.
            cloudnotetitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            cloudnotecontent = cursor.getString(cursor.getColumnIndex("content"));
            cloudnotesubtitle = cursor.getString(cursor.getColumnIndex("title"));
            Log.e("mynote_id3",""+cloudnotetime);
            Log.e("mynote_id4",""+cloudnotetitle);
            Log.e("mynote_id5",""+ cloudnotecontent);
            Log.e("mynote_id6",""+ cloudnotesubtitle);

        }
        // Cursor and database are closed before any view is touched, so everything below works
        // only from the copied strings.
        cursor.close();
        dbX.close();


        preview_note_md = (RxMDTextView) findViewById(R.id.cloud_preview_note_md);
        preview_note_md.setMovementMethod(LinkMovementMethod.getInstance());
        preview_title_head_md = (EditText) findViewById(R.id.cloud_preview_title_head_md);
        preview_title_end_md = (EditText) findViewById(R.id.cloud_preview_title_end_md);
        preview_date_md = (TextView) findViewById(R.id.cloud_preview_date_md);
        preview_date_md.setText(cloudnotetime);
        preview_text_count_md = (TextView) findViewById(R.id.cloud_preview_text_count_md);

        // Each title view is made visible only for non-empty text; otherwise it keeps whatever
        // visibility the layout gives it.
        if (cloudnotetitle != null && cloudnotetitle.length() != 0) {
            preview_title_head_md.setVisibility(View.VISIBLE);
            preview_title_head_md.setText(cloudnotetitle);
        }
        if (cloudnotesubtitle != null && cloudnotesubtitle.length() != 0) {
            preview_title_end_md.setVisibility(View.VISIBLE);
            preview_title_end_md.setText("------" + cloudnotesubtitle);
        }
        // A missing row or a null content shows as an empty body.
        if (cloudnotecontent == null) {
            cloudnotecontent = "";
        }
        // Removes a single trailing newline so the rendered body does not end in an empty line.
        if (cloudnotecontent.length() > 0) {
            String strcomp = cloudnotecontent.substring(cloudnotecontent.length() - 1, cloudnotecontent.length());
            if ("\r\n".equals(strcomp) || "\n".equals(strcomp)) {
                cloudnotecontent = cloudnotecontent.substring(0, cloudnotecontent.length() - 1);
            }
        }

         /*去除空白字符后统计字数*/
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        // The \s* alternative also matches empty spans, and together with the others this strips
        // all whitespace, e.g. "a b\nc" becomes "abc" with length 3.
        Matcher m = p.matcher(cloudnotecontent);
        String contentSplit = m.replaceAll("");
         /*图片路径字符抽取*/
        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        Matcher ma = pat.matcher(contentSplit);
        int textLength = contentSplit.length();
        while (ma.find()) {
            textLength = textLength - (ma.group().toString()).length();
        }

        String markdown = spanMDImg(cloudnotecontent);
        //预览
        preview_note_md.setText(markdown);
        // The loader is what the renderer uses to fetch the file: image links that spanMDImg
        // produced.
        RxMDImageLoader rxMDImageLoader = new OKLoader(this);
         /*自定义配置*/
        RxMDConfiguration rxMDConfiguration = new RxMDConfiguration.Builder(this)
                .setDefaultImageSize(50, 50)
                .setBlockQuotesColor(0xFFB4B4B4)//MD的引用，颜色
                .setHeader1RelativeSize(2.2f)
                .setHeader2RelativeSize(2f)
                .setHeader3RelativeSize(1.8f)
                .setHeader4RelativeSize(1.6f)
                .setHeader5RelativeSize(1.4f)
                .setHeader6RelativeSize(1.2f)
                .setHorizontalRulesColor(0xFFB4B4B4)
                .setInlineCodeBgColor(0xFFFF4E4E)
                .setCodeBgColor(0xFFF7F7F7)
                .setTodoColor(0xFFB4B4B4)
                .setTodoDoneColor(0xFFB4B4B4)
                .setUnOrderListColor(0xFFB4B4B4)
                .setRxMDImageLoader(rxMDImageLoader)
                .setHorizontalRulesHeight(4)
                .setLinkColor(0xFF317EF3)
                .setLinkUnderline(false)
                .setOnLinkClickCallback(new OnLinkClickCallback() {
                    @Override
                    public void onLinkClicked(View view, String link) {
                        // Tapping a link only shows its target in a toast; nothing is opened.
                        Toast.makeText(view.getContext(), link, Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
        // Parsing runs on the computation scheduler and onNext runs on the main thread, so the
        // view is only touched there; onError is empty, so a failure leaves the plain text in
        // place.
        RxMarkdown.with(markdown, this)//要转换的文本
                .config(rxMDConfiguration)//配置
                .factory(TextFactory.create())//Text工厂
                .intoObservable()//转成Observable
                .subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<CharSequence>() {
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

        preview_text_count_md.setText(textLength + "");
        // With no key listener the views can't be edited, while the movement method set earlier
        // still lets links be tapped.
        preview_note_md.setKeyListener(null);
        preview_title_head_md.setKeyListener(null);
        preview_title_end_md.setKeyListener(null);
        preview_note_avatar_md = (CircleImageView) findViewById(R.id.preview_note_avatar_md);
        // The avatar is read from a fixed path; if decoding returns null the layout's own image
        // stays.
        Bitmap bm = BitmapFactory.decodeFile(PHOTO_NAME);
        if (bm != null) {
            preview_note_avatar_md.setImageBitmap(bm);
        }
    }


    public void spanImg2(EditText editText) {
        //获取view中的内容,str为edittext中获取的文本
        String con = editText.getText().toString();
        //识别*.png图片替换为图片
        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        Matcher m = pat.matcher(con);
        Bitmap rbm;
        while (m.find()) {
            //获取img标签开始的起始位置
            int startIndex = m.start();
            //获取图片路径名，使用group方法，(0)是指匹配整个对象内容，也就是说<img>path</img>，(1)指的是path
            SpannableString span = new SpannableString(m.group().toString());
            //获取路径
            String pathimg = m.group().toString();
            // Strips the four-character "@img" prefix and "img@" suffix, e.g. "@img/a/b.pngimg@"
            // gives "/a/b.png".
            String path = pathimg.substring(4, pathimg.length() - 4);
            if (path.substring(path.length() - 3, path.length()).equals("mp3")) {
                // For an audio marker, "x.mp3" becomes "x.png"; a null decode falls through to the
                // placeholder branch.
                rbm = BitmapFactory.decodeFile(path.substring(0, path.length() - 3) + "png");
            } else {
                File file = new File(path);
                if (file.exists()) {
                    rbm = BitmapFactory.decodeFile(path);
                } else {
                    rbm = null;
                }
            }
            if (rbm != null) {
                // Real pictures are scaled to the screen width minus 80dp, keeping their aspect
                // ratio.
                ImageSpan span2 = new ImageSpan(this.getApplicationContext(), resizeEqualScale(rbm, dm.widthPixels-Util.dpToPx(getApplicationContext(),80)), DynamicDrawableSpan.ALIGN_BASELINE);
                SpannableString spannableString = new SpannableString(pathimg);
                spannableString.setSpan(span2, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                //edittext中替换indexOf(t)位置开始的pathimg.length()字符为spannableString
                Editable edit_text = editText.getEditableText();
                //最好是将该段删除后，重新插入新的内容
                edit_text.delete(startIndex, pathimg.length() + startIndex);
                // Delete and insert cover the same length, so the offsets of later matches, found
                // in the original string, still line up with the editable text.
                edit_text.insert(startIndex, spannableString);
            } else if (rbm == null) {
                Bitmap bitmapEmptyPic;
                bitmapEmptyPic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_picture_empty);
                // The placeholder is scaled to the EditText's text size so it sits like one
                // character in the line.
                bitmapEmptyPic = resizeEqualScale(bitmapEmptyPic, (int) editText.getTextSize());
                ImageSpan span2 = new ImageSpan(CommonSettingImportDatabasePreviewNoteActivity.this, bitmapEmptyPic, DynamicDrawableSpan.ALIGN_BASELINE);
                SpannableString spannableString = new SpannableString(pathimg);
                spannableString.setSpan(span2, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                //edittext中替换indexOf(t)位置开始的pathimg.length()字符为spannableString
                Editable edit_text = editText.getEditableText();
                //最好是将该段删除后，重新插入新的内容
                edit_text.delete(startIndex, pathimg.length() + startIndex);
                edit_text.insert(startIndex, spannableString);
            }
        }
    }


    //按照相同比例缩放图片
    public Bitmap resizeEqualScale(Bitmap bm, int w) {
        // One factor, target width over source width, is applied to both axes: a 1000x500 bitmap
        // with w=500 gives 0.5 and a 500x250 result.
        float scaleWidth = ((float) w) / bm.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(bm, 0, 0, bm
                .getWidth(), bm.getHeight(), matrix, true);
    }
    // Get metadata about the image path; use for sizing
    public String spanMDImg(String content){
        // Audio markers, those ending in "mp3img@", are removed entirely before image markers are
        // looked for; [^@] keeps a match inside one marker, so an earlier picture marker and the
        // text after it stay.
        String newTemp = content.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)","");
        //识别*.png图片替换为图片
        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        // The matcher keeps scanning the string it was built on, so reassigning newTemp inside the
        // loop does not disturb the search.
        Matcher m = pat.matcher(newTemp);
        while (m.find()) {
            String pathimg = m.group().toString();
            String path =pathimg.substring(4, pathimg.length() - 4);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only the dimensions are read into options; no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The target width is the screen width minus 40dp and the height uses the same ratio:
            // on a 1080px screen where 40dp is 120px, a 1920x1080 image scales by 0.5 to a height
            // of 540.
            float scaleWidth = ((float)(dm.widthPixels-Util.dpToPx(getApplicationContext(), 40))) / options.outWidth;
            float newHeight = options.outHeight * scaleWidth;
            // The marker becomes a Markdown image whose file: link ends with "/width$height", e.g.
            // ".../960$540"; replace swaps every identical marker at once.
            newTemp = newTemp.replace(pathimg,"![图片](file:/"+path+"/"+(dm.widthPixels-Util.dpToPx(getApplicationContext(), 40))+"$"+(int)newHeight+")");
        }
        return newTemp;
    }
   
}
