/*
 * Shows a read-only preview of one note row from diarydownload.db on external storage, chosen by
 * the integer extra mynote_id. onCreate reads the row, fills the title, date and word-count views,
 * rewrites @img…img@ markers into Markdown image links with spanMDImg, and hands the text to
 * RxMarkdown, which parses on a computation thread and posts the styled result back to the main
 * thread. The screen metrics in dm must be read before spanMDImg or spanImg2 run, because both
 * size images from the screen width. resizeEqualScale is the scaling helper used by spanImg2.
 */
package com.gartezo.lifer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.imagetool.Util;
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

/** 预览
 */
public class YunPanDatabasePreviewNoteActivity extends ColorfulActivity {
    /**
     * Markdown body view: it first shows the raw text, then the parsed spans once RxMarkdown
     * delivers them.
     */
    private RxMDTextView preview_note_md;
    /**
     * Both title EditTexts are used read-only, since onCreate clears their key listeners. Each is
     * made visible only when its column has text.
     */
    private EditText preview_title_head_md;
    private EditText preview_title_end_md;
    private TextView preview_date_md;
    private TextView preview_text_count_md;
    private CircleImageView preview_note_avatar_md;
    /**
     * Filled once in onCreate. Its widthPixels sets the width of every image built in this class,
     * so it must be set before spanMDImg or spanImg2 is called.
     */
    private DisplayMetrics dm = null;


    //数据库交互
    private int mynote_id;
    /**
     * Values of the last row read from mynote. They stay null when no row matches mynote_id.
     */
    private String cloudnotetime;
    private String cloudnotetitle;
    private String cloudnotecontent;
    private String cloudnotesubtitle;


    //头像存放的地址
    private String PHOTO_NAME = "/sdcard/notes/iMoodavatar.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the window refuses
        // it.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_clouddatabase_note_preview);
        //取得窗体属性
        if(dm == null){
            dm = new DisplayMetrics();
            // 获取屏幕信息
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        // Without this extra, mynote_id keeps its default of 0, and the query below then looks up
        // tid 0.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if (bundle.containsKey("mynote_id")) {
                mynote_id = bundle.getInt("mynote_id");//数据库的ID 查询数据库用

                Log.e("mynote_id2",mynote_id+"");

            }
        }

        /*
       找出对应的ID  //标题    时间    预览 展示出来
        */
        //1、定义数据库辅助类的实例对象
        String dbPath = Environment.getExternalStorageDirectory()+"/";
        MySQLiteHelper mySQLiteHelper;
        // Opens diarydownload.db under the external storage root, not the app's diary.db.
        mySQLiteHelper = new MySQLiteHelper(this, "diarydownload.db", dbPath);
        //2、取得SQLiteDatabase实例
        SQLiteDatabase dbX = mySQLiteHelper.getWritableDatabase();
        // The id is quoted as text, but the integer affinity of tid converts it back for the
        // comparison, so id 5 matches the row with tid 5.
        Cursor cursor = dbX.rawQuery("select * from mynote where tid='"+mynote_id+"';",null);
        // If several rows came back, the last one wins. In the schema from onCreate, tid is the
        // primary key, so at most one row matches.
        while(cursor.moveToNext()){
            cloudnotetime = cursor.getString(cursor.getColumnIndex("createtime"));//创建时间
            // The subtitle column feeds the head title and the title column feeds the end title
            // line below.
            cloudnotetitle = cursor.getString(cursor.getColumnIndex("subtitle"));//主标题
            cloudnotecontent = cursor.getString(cursor.getColumnIndex("content"));//内容
            cloudnotesubtitle = cursor.getString(cursor.getColumnIndex("title"));//副标题
            Log.e("mynote_id3",""+cloudnotetime);
            Log.e("mynote_id4",""+cloudnotetitle);
            Log.e("mynote_id5",""+cloudnotecontent);
            Log.e("mynote_id6",""+cloudnotesubtitle);
        }
        // Both the cursor and the database are closed here. Nothing later in this class reads the
        // database again.
        cursor.close();
        dbX.close();

        preview_note_md=(RxMDTextView) this.findViewById(R.id.cloud_preview_note_md);
        // LinkMovementMethod lets taps on link spans reach the OnLinkClickCallback configured
        // below.
        preview_note_md.setMovementMethod(LinkMovementMethod.getInstance());//Markdown

        preview_title_head_md=(EditText) this.findViewById(R.id.cloud_preview_title_head_md);
        preview_title_end_md=(EditText) this.findViewById(R.id.cloud_preview_title_end_md);
        preview_date_md=(TextView) this.findViewById(R.id.cloud_preview_date_md);
        preview_date_md.setText(cloudnotetime);
        preview_text_count_md=(TextView) this.findViewById(R.id.cloud_preview_text_count_md);
        //赋予两个标题，有内容的就显示
        if(cloudnotetitle!=null&&cloudnotetitle.length()!=0){
            preview_title_head_md.setVisibility(View.VISIBLE);
            preview_title_head_md.setText(cloudnotetitle);
        }
        if(cloudnotesubtitle!=null&&cloudnotesubtitle.length()!=0){
            preview_title_end_md.setVisibility(View.VISIBLE);
            preview_title_end_md.setText("------"+cloudnotesubtitle);
        }
        // A missing row or a null content shows as an empty body.
        if(cloudnotecontent==null){
            cloudnotecontent = "";
        }
        //去除末尾的换行
        if(cloudnotecontent.length()>0){
            String tailChar = cloudnotecontent.substring(cloudnotecontent.length()-1,cloudnotecontent.length());
            if("\r\n".equals(tailChar)||"\n".equals(tailChar)){
                cloudnotecontent = cloudnotecontent.substring(0,cloudnotecontent.length()-1);
            }
        }

        //替换数组中的空格格式 空格 回车 换行 制表符
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        // Strips spaces, tabs, CR and LF so that the count covers visible characters only. The
        // stripped copy is used only for counting.
        Matcher m = p.matcher(cloudnotecontent);
        String contentSplit = m.replaceAll("");
        //计算字数
        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
        Matcher ma = pat.matcher(contentSplit);
        //总字数要减去图片标记的长度
        int textlengthall = contentSplit.length();
        while(ma.find()){
            String pathimg = ma.group().toString();//获取图片的地址
            textlengthall = textlengthall-pathimg.length();
        }
        // spanMDImg gets the content with its whitespace intact, so Markdown line structure
        // survives.
        String markdown = spanMDImg(cloudnotecontent);

        // The unparsed text is shown at once, so the view is not empty while parsing runs.
        preview_note_md.setText(markdown);
        //创建ImageLoader实例
        RxMDImageLoader rxMDImageLoader = new OKLoader(this);
        //创建配置对象
        RxMDConfiguration rxMDConfiguration = new RxMDConfiguration.Builder(this)
                .setDefaultImageSize(50, 50)
                .setBlockQuotesColor(Color.parseColor("#b4b4b4"))// 引用部分字体颜色
                .setHeader1RelativeSize(2.2f)
                .setHeader2RelativeSize(2.0f)
                .setHeader3RelativeSize(1.8f)
                .setHeader4RelativeSize(1.6f)
                .setHeader5RelativeSize(1.4f)
                .setHeader6RelativeSize(1.2f)
                .setHorizontalRulesColor(Color.parseColor("#b4b4b4"))
                .setInlineCodeBgColor(Color.parseColor("#ff4e4e"))
                .setCodeBgColor(Color.parseColor("#f7f7f7"))
                .setTodoColor(Color.parseColor("#b4b4b4"))
                .setTodoDoneColor(Color.parseColor("#b4b4b4"))
                .setUnOrderListColor(Color.parseColor("#b4b4b4"))
                .setRxMDImageLoader(rxMDImageLoader)
                .setHorizontalRulesHeight(4)
                .setLinkColor(Color.parseColor("#317ef3"))
                .setLinkUnderline(false)
                .setOnLinkClickCallback(new OnLinkClickCallback() {
                    @Override
                    public void onLinkClicked(View view, String link) {
                        // A link click does not open anything. It only shows the link text in a
                        // toast.
                        Toast.makeText(view.getContext(), link, Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
        //异步解析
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
                    // Errors are ignored. On failure, the raw text set earlier stays on screen.
                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onNext(CharSequence charSequence) {
                        preview_note_md.setText(charSequence, TextView.BufferType.SPANNABLE);
                    }
                });

        // The count shown is the value from the whitespace-stripped copy, minus all image markers.
        preview_text_count_md.setText("" + textlengthall);
        // A null key listener stops keyboard input, which keeps all three views read-only.
        preview_note_md.setKeyListener(null);
        preview_title_head_md.setKeyListener(null);
        preview_title_end_md.setKeyListener(null);
        /*
            头像的设置
         */
        preview_note_avatar_md=(CircleImageView) findViewById(R.id.preview_note_avatar_md);
        // decodeFile returns null when the avatar file is missing or unreadable. In that case the
        // layout's own image is kept.
        Bitmap bitmap = BitmapFactory.decodeFile(PHOTO_NAME);
        if (bitmap != null) {
            preview_note_avatar_md.setImageBitmap(bitmap);
        }
    }
    /*
           把编辑框中的图片标记替换为图片
        */
    public void spanImg2(EditText et) {
        // Works on a snapshot of the EditText's text. For each @img…img@ marker, it decodes the
        // picture and swaps the marker's characters in place for an ImageSpan-carrying copy.
        String con = et.getText().toString();

        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");

        Matcher m = pat.matcher(con);
        int startIndex;
        while (m.find()) {

            // startIndex stays valid for later matches because each replacement has exactly the
            // marker's text and length. The Editable therefore keeps the same offsets as the
            // snapshot con that the matcher walks.
            startIndex = m.start();

            SpannableString ss = new SpannableString(m.group().toString());
            Bitmap rbm = null;
            String pathimg = m.group().toString();
            // Strips the four-character @img prefix and the four-character img@ suffix, so
            // @img/a/b.pngimg@ gives /a/b.png.
            String path = pathimg.substring(4,pathimg.length()-4);

            // Audio markers show the picture stored next to them: /a/b.mp3 decodes /a/b.png.
            if(path.substring(path.length()-3,path.length()).equals("mp3")){
                rbm = BitmapFactory.decodeFile(path.substring(0,path.length()-3)+"png");
            }else{
                if(new File(path).exists()){
                    rbm = BitmapFactory.decodeFile(path);
                }else{
                    rbm = null;
                }
            }
            if(rbm!=null){
                // The image is scaled to the screen width minus 80 dp, with height in proportion.
                // ALIGN_BASELINE sits the picture on the text baseline.
                ImageSpan span2 = new ImageSpan(getApplicationContext(), resizeEqualScale(rbm, dm.widthPixels - Util.dpToPx(getApplicationContext(), 80)),ImageSpan.ALIGN_BASELINE);
                SpannableString ss2 = new SpannableString(pathimg);
                ss2.setSpan(span2, 0, pathimg.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                Editable et2 = et.getEditableText(); // 先声明一个Editable

                // Deleting and then inserting same-length text replaces the plain characters with
                // the spanned copy at the same offsets.
                et2.delete(startIndex, pathimg.length() + startIndex); // 先清除要被替换的部分

                et2.insert(startIndex, ss2); // 最后再添加新的部分
            }else{

                if(rbm==null ){

                    // A missing file gets a placeholder scaled to the text size, so it sits inline
                    // about as wide as a character.
                    Bitmap bitmapEmptyPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_picture_empty);
                    bitmapEmptyPic = resizeEqualScale(bitmapEmptyPic,(int)et.getTextSize());
                    ImageSpan span2 = new ImageSpan(YunPanDatabasePreviewNoteActivity.this, bitmapEmptyPic,ImageSpan.ALIGN_BASELINE);
                    SpannableString ss2 = new SpannableString(pathimg);
                    ss2.setSpan(span2, 0, pathimg.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    Editable et2 = et.getEditableText(); // 先声明一个Editable
                    et2.delete(startIndex, pathimg.length() + startIndex); // 先清除要被替换的部分
                    et2.insert(startIndex, ss2); // 最后再添加新的部分
                }

            }

        }

    }
    /**
     * 图片等比例缩放
     */
    public Bitmap resizeEqualScale(Bitmap bm, int w) {
        int height = bm.getHeight();
        int width = bm.getWidth();
        // One factor, taken from the width, is applied to both axes to keep the aspect ratio. A
        // 2000x1000 bitmap with w of 1000 gets a factor of 0.5 and becomes 1000x500.
        float scaleWidth = (float) w / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // Passing true for filter smooths the pixels while scaling.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
    /**
     * Turns note markup into Markdown. It drops audio markers, then rewrites each remaining image
     * marker as ![图片](file:/…) with a target width and height appended after the path, for the
     * image loader to use.
     */
    public String spanMDImg(String content) {

        // Markers whose path ends in mp3 are removed entirely before image matching, so they never
        // become image links; [^@] keeps a match inside one marker, so an earlier picture marker
        // and the text after it stay.
        String newTemp = content.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)","");//音频过滤掉

        Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");

        Matcher m = pat.matcher(newTemp);
        while (m.find()) {
            String pathimg = m.group().toString();
            String pathimgtemp = pathimg;
            pathimg = pathimg.substring(4, pathimg.length() - 4);
            BitmapFactory.Options option = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the size is read into outWidth and outHeight; no
            // pixels are allocated.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathimg,option);
            // Worked example: if widthPixels is 1080 and 40 dp converts to 120, the target width
            // is 960. A 1920x1080 image then scales by 0.5, giving a height of 540 and a link
            // ending in /960$540.
            float scaleWidth = (float) (dm.widthPixels-Util.dpToPx(getApplicationContext(),40) )/ (float)option.outWidth;
            float newHeight = option.outHeight * scaleWidth;
            // String.replace rewrites every copy of this marker, so a repeated marker is done on
            // its first match and later matches change nothing. The matcher keeps walking the
            // unmodified string it was created on.
            newTemp = newTemp.replace(pathimgtemp, "![图片](file:"+
                    "/" + pathimg + "/"+(dm.widthPixels-Util.dpToPx(getApplicationContext(),40)) + "$" + (int) newHeight + ")");

        }

        return newTemp;
    }
}
