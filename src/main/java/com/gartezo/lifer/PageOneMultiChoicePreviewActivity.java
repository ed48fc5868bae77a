/*
 * Shows one stored note read-only. onCreate reads the row whose tid matches the id in the
 * launching intent and fills the title, trailing subtitle and date views. It then counts
 * characters and renders the body as markdown. spanMDImg rewrites each @img…img@ marker into a
 * markdown image link sized from the screen metrics in dm, so dm must be filled before it runs.
 * spanImg2 turns markers inside an EditText into ImageSpans, scaled by resizeEqualScale.
 */
package com.gartezo.lifer;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.gartezo.mydatabase.DBHelper;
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

@SuppressLint({ "ShowToast", "CutPasteId", "NewApi", "SdCardPath" })
public class PageOneMultiChoicePreviewActivity extends ColorfulActivity {

	// Stays 0 when the extras lack "mynote_id", so the query then looks for tid '0'.
	private int mynote_id;
	// 数据库
	private DBHelper dbHelper;
	private String cloudnotetime;
	private String cloudnotetitle;
	private String cloudnotecontent;
	private String cloudnotesubtitle;
	private TextView preview_date_md;
	// 屏幕分辨率
	private DisplayMetrics dm = null;

	private RxMDTextView preview_note_md;
	private TextView preview_text_count_md;
	private EditText preview_title_head_md;
	private EditText preview_title_end_md;
	private CircleImageView preview_note_avatar_md;
	// Decoded at the end of onCreate; if the file is absent or undecodable the decode returns null
	// and the view keeps its layout image.
	private String PHOTO_NAME = "/sdcard/notes/iMoodavatar.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏，必须在 setContentView 之前调用
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clouddatabase_note_preview);
		/* 得到分辨率 */
		if (dm == null) {
			// Computed once here; spanMDImg and spanImg2 both read widthPixels from it to size
			// images.
			dm = new DisplayMetrics();
			// 取得窗口属性
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		// 获取显示页对应tid的便签内容
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("mynote_id")) {
			mynote_id = bundle.getInt("mynote_id");
			Log.e("mynote_id2", "" + mynote_id);

		}

		// 打开数据库
		dbHelper = new DBHelper(this);
		SQLiteDatabase db1 = dbHelper.getReadableDatabase();

		 // Every returned row overwrites the four fields, so with several matches the last row
		 // wins; with none the fields stay null.
		 Cursor cursor =
		 db1.rawQuery("select * from mynote where tid='"+ mynote_id +
		 "';", null);

		while (cursor.moveToNext()) {
			cloudnotetime = cursor.getString(cursor.getColumnIndex("createtime"));
			// The columns are crossed: the head view gets "subtitle" and the trailing view gets
			// "title".
			cloudnotetitle = cursor.getString(cursor.getColumnIndex("subtitle"));
			cloudnotecontent = cursor.getString(cursor.getColumnIndex("content"));
			cloudnotesubtitle = cursor.getString(cursor.getColumnIndex("title"));
			
			Log.e("mynote_id3", "" + cloudnotetime);
			Log.e("mynote_id4", "" + cloudnotetitle);
			Log.e("mynote_id5", "" + cloudnotecontent);
			Log.e("mynote_id6", "" + cloudnotesubtitle);
		}
		cursor.close();
		// Closed before the views are set up; everything needed afterwards is already copied into
		// fields.
		db1.close();

		preview_note_md = (RxMDTextView) findViewById(R.id.cloud_preview_note_md);
		// Makes link spans in the rendered markdown clickable, which routes clicks to the callback
		// set in the configuration below.
		preview_note_md.setMovementMethod(LinkMovementMethod.getInstance());
		preview_title_head_md = (EditText) findViewById(R.id.cloud_preview_title_head_md);
		preview_title_end_md = (EditText) findViewById(R.id.cloud_preview_title_end_md);
		preview_date_md = (TextView) findViewById(R.id.cloud_preview_date_md);
		preview_date_md.setText(cloudnotetime);

		preview_text_count_md = (TextView) findViewById(R.id.cloud_preview_text_count_md);

		/*** 只有标题不为空时才显示标题 ***/
		if (cloudnotetitle == null || cloudnotetitle.length() == 0) {

		} else {
			preview_title_head_md.setVisibility(View.VISIBLE);
			preview_title_head_md.setText(cloudnotetitle);
		}
		if(cloudnotesubtitle==null||cloudnotesubtitle.length()==0){
			
		}else{
			preview_title_end_md.setVisibility(View.VISIBLE);
			// The dashes set the subtitle apart as a closing line under the body.
			preview_title_end_md.setText("------" + cloudnotesubtitle);
		}

		// Only the last single character is checked; empty content has none.
		String substr = cloudnotecontent.substring(Math.max(cloudnotecontent.length() - 1, 0));
		if ("\r\n".equals(substr) || "\n".equals(substr)) {
			// 如果结尾的字符为换行符,则去掉结尾换行符
			cloudnotecontent = cloudnotecontent.substring(0, cloudnotecontent.length() - 1);
		}

		// Removes every whitespace character before counting, e.g. "a b\n" becomes "ab".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(cloudnotecontent);
		String contentspan = m.replaceAll("");
		// 选出便签内容中所有图片标识内容的正则表达式pat等式为，
		// (@)(i)(m)(g).*?(i)(m)(g)(@) 即匹配@img .*? img@ 之间的内容
		Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
		// Markers are matched in the whitespace-free text, so their subtracted lengths also
		// exclude any spaces in a path.
		Matcher ma = pat.matcher(contentspan);
		// 总长度
		int textlength = contentspan.length();

		// Example: "hi@img/a.pngimg@" is 16 chars, the marker is 14, so the shown count is 2.
		while (ma.find()) {
			// 遍历所有匹配的图片标识内容，并且减去长度
			textlength -= ma.group().length();
		}

		// 改变读取到的便签内容的格式，替换其中的图片标识为可读取的MarkDown格式
		String markdown = spanMDImg(cloudnotecontent);

		// The raw markdown is shown at once and is replaced by the rendered spans when onNext
		// arrives.
		preview_note_md.setText(markdown);

		
		RxMDImageLoader rxMDImageLoader = new OKLoader(this);

		RxMDConfiguration rxMDConfiguration = new RxMDConfiguration.Builder(this).setDefaultImageSize(50, 50)
				.setBlockQuotesColor(0xffb4b4b4)
				.setHeader1RelativeSize(2.2f)
				.setHeader2RelativeSize(2.0f)
				.setHeader3RelativeSize(1.8f).setHeader4RelativeSize(1.6f)
				.setHeader5RelativeSize(1.4f)
				.setHeader6RelativeSize(1.2f).setHorizontalRulesColor(0xffb4b4b4)
				.setInlineCodeBgColor(0xffff4e4e)
				.setCodeBgColor(0xfff7f7f7)
				.setTodoColor(0xffb4b4b4).setTodoDoneColor(0xffb4b4b4).setUnOrderListColor(0xffb4b4b4)
				.setRxMDImageLoader(rxMDImageLoader)
				.setHorizontalRulesHeight(4).setLinkColor(0xff317ef3
				).setLinkUnderline(false).setOnLinkClickCallback(new OnLinkClickCallback() {
					@Override
					public void onLinkClicked(View view, String link) {
						// A clicked link is only shown as a toast of its text.
						Toast.makeText(view.getContext(), link, Toast.LENGTH_SHORT).show();
					}
				}).build();

		// Parsing runs on the computation scheduler and the result is delivered on the main
		// thread, because views may only be touched there; onError does nothing, so on failure the
		// raw markdown text stays visible.
		RxMarkdown.with(markdown, this).config(rxMDConfiguration).factory(TextFactory.create()).intoObservable()
				.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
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

		preview_text_count_md.setText(textlength + "");
		// With no key listener the views take no typed input, keeping the preview read-only.
		preview_note_md.setKeyListener(null);
		preview_title_head_md.setKeyListener(null);
		preview_title_end_md.setKeyListener(null);
		
		preview_note_avatar_md = (CircleImageView) findViewById(R.id.preview_note_avatar_md);
		// 读取用户保存的用户头像文件，如果有，则把图像显示，否则不做任何操作
		// 以bitmap形式显示
		Bitmap bt = BitmapFactory.decodeFile(PHOTO_NAME);

		if (bt != null) {
			preview_note_avatar_md.setImageBitmap(bt);
		}

	}

	// 将编辑框中的图片标识替换为图片
	public void spanImg2(EditText mycard_preview_editinput) {

		// 便签内容
		String con = mycard_preview_editinput.getText().toString();
		// 选出便签内容中所有图片标识内容的正则表达式pat等式为(@)(i)(m)(g).*?(i)(m)(g)(@)即匹配@img .*? img@之间的内容
		Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
		Matcher m = pat.matcher(con);

		// The Editable is changed while the matcher scans the original string con; each
		// replacement has the same text and length as the marker, so later match offsets stay
		// valid.
		while (m.find()) {
			// m.group()返回实际匹配的字符串
			String pathimg;
			// m.start()返回该次匹配的开始位置
			final int startIndex = m.start();

			SpannableString span = new SpannableString(m.group());

			pathimg = m.group();
			// Drops the 4-character "@img" and "img@" ends, e.g. "@img/a/b.pngimg@" gives
			// "/a/b.png".
			String path = pathimg.substring(4, pathimg.length() - 4);

			Bitmap rbm;

			// 如果读取到的是mp3文件标识
			if (path.substring(path.length() - 3, path.length()).equals("mp3")) {
				// 替换为相应的背景mp3png图片
				rbm = BitmapFactory.decodeFile(path.substring(0, path.length() - 3) + "png");

			} else {

				// 如果路径下图片不存在
				if (!new File(path).exists()) {

					// 当不存在时，加载系统的空图片
					rbm = null;
				} else { // 如果路径下图片存在，则直接解码得到Bitmap对象
					rbm = BitmapFactory.decodeFile(path);
				}

			}

			if (rbm != null) {

				// Found images are scaled to the screen width minus 80dp, keeping their aspect
				// ratio.
				ImageSpan span2 = new ImageSpan(getApplicationContext(),
						resizeEqualScale(rbm, dm.widthPixels - Util.dpToPx(getApplicationContext(), 80)),
						DynamicDrawableSpan.ALIGN_BASELINE);
				span = new SpannableString(pathimg);
				span.setSpan(span2, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				Editable et = mycard_preview_editinput.getEditableText();
				et.delete(startIndex, pathimg.length() + startIndex);
				et.insert(startIndex, span);
			} else if (rbm == null) {
				// 当 rbm为空时，代表路径非法或者图片失效等原因，此时便应当采用系统空图片了
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_picture_empty);

				// 按文字大小缩放图片
				Bitmap resizeImage = resizeEqualScale(bitmap, (int) mycard_preview_editinput.getTextSize()
				);

				ImageSpan spanemptyimg = new ImageSpan(this, resizeImage, DynamicDrawableSpan.ALIGN_BASELINE);

				final SpannableString spanString = new SpannableString(pathimg);

				spanString.setSpan(spanemptyimg, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				Editable et = mycard_preview_editinput.getEditableText();
				et.delete(startIndex, pathimg.length() + startIndex);
				et.insert(startIndex, spanString);

			}

		}
	}

	/**
	 * 重设Bitmap尺寸，按照指定比例放大或者缩小
	 * 
	 * @param source
	 *            ：原始图片
	 * @param newImgWidth
	 *            ：设置图片的新宽度
	 * @return 按照指定比例放大或者缩小的图片
	 */
	public Bitmap resizeEqualScale(Bitmap source, int newImgWidth) {
		// 计算缩放比例
		float scale = ((float) newImgWidth) / source.getWidth();
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Using one factor on both axes keeps the aspect ratio: 400x300 with newImgWidth 200 gives
		// scale 0.5 and a 200x150 result.
		matrix.postScale(scale, scale);
		// 得到新的图片
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	// 将图片标识替换为带宽高的MarkDown图片格式
	public String spanMDImg(String editcontent) {
		// 原图片标识
		String pathimgtemp;
		// 图片路径
		String pathimg;
		// MarkDown的前缀标识符
		final String mdstart = "![图片]";

		// 去除所有音频格式的文件信息，均替换为空值
		String newedit = editcontent.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)", "");

		// 选出便签内容中所有图片标识内容的正则表达式pat等式为(@)(i)(m)(g).*?(i)(m)(g)(@)即匹配@img .*? img@之间的内容
		Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
		// The matcher runs on newedit after mp3 markers are already removed, so only image markers
		// get a markdown link.
		Matcher m = pat.matcher(newedit);

		// Reassigning newedit does not affect the matcher, which keeps scanning the string it was
		// created with; String is immutable.
		while (m.find()) {
			// m.group()返回实际匹配的字符串
			pathimg = m.group();

			// 原标识图片
			pathimgtemp = pathimg;
			pathimg = pathimg.substring(4, pathimg.length() - 4);

			// 只解码图片的宽高，不加载图片本身
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixel data is
			// loaded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathimg, options);

			// The target width is the screen width minus 40dp. Example: 1080px wide with 40dp as
			// 120px gives 960; a 480x320 image gives scaleWidth 2.0 and scaledHeight 640.
			float scaleWidth = (dm.widthPixels - Util.dpToPx(getApplicationContext(), 40)) / (float) options.outWidth;

			float scaledHeight = scaleWidth * options.outHeight;

			// MarkDown带长宽图片格式：![图片](file:/路径/宽$高)
			String result = mdstart + "(file:/" + pathimg + "/"
					+ (dm.widthPixels - Util.dpToPx(getApplicationContext(), 40)) + "$" + (int) scaledHeight + ")";
			newedit = newedit.replace(pathimgtemp, result);

		}
		// Text with no markers comes back unchanged apart from the removed mp3 markers.
		return newedit;
	}

}
