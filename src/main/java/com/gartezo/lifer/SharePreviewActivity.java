/*
 * Loads one note from the local SQLite table mynote, rewrites its image tags into sized Markdown
 * images, renders the result with RxMarkdown into a read-only preview, and styles that preview
 * from SharedPreferences. The bottom buttons and the menu items capture the preview scroll view as
 * a bitmap and save it as a PNG under the external notes folder with AsyncSaveBitmap. When the
 * save succeeds, the listener either shows a Snackbar or opens a share chooser, then asks the
 * media scanner to index the file. The share-settings sheet calls back into onClick(int), which
 * leads to avatar picking and cropping through onActivityResult, editing the watermark text
 * through ViaThread, toggling which preview parts are shown, or the CSS preview. The fields
 * imageFile, current_via_info, the seven visibility flags and isFinished are shared between these
 * handlers and their asynchronous callbacks.
 */
package com.gartezo.lifer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox;
import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;
import com.gartezo.imagetool.AsyncSaveBitmap;
import com.gartezo.imagetool.AvatarSahreImageView;
import com.gartezo.imagetool.IListener;
import com.gartezo.imagetool.Util;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.utils.utils.ThemeUtils;
import com.yydcdut.markdowndemo.loader.OKLoader;
import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.RxMDTextView;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.callback.OnLinkClickCallback;
import com.yydcdut.rxmarkdown.factory.TextFactory;
import com.yydcdut.rxmarkdown.loader.RxMDImageLoader;

import hei.permission.PermissionActivity;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.grandcentrix.tray.AppPreferences;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SharePreviewActivity extends PermissionActivity implements  ActionSheetShareSettings.OnShareSettingsActionSheetSelected {

	/**
	 * Divider bars beside the avatar; their background is set to the saved text color once
	 * onCreate has finished.
	 */
	private Button preview_note_avatar_line1,preview_note_avatar_line2; 	//分享长图头像相关

	/**
	 * Bottom toolbar buttons: back, save image, share image, theme and share settings.
	 */
	private Button ic_sharepreview_botttom_btn_comeback,ic_sharepreview_botttom_btn_savdfile,ic_sharepreview_botttom_btn_sharepic,ic_sharepreview_botttom_btn_theme,ic_sharepreview_botttom_btn_settings;

	private AvatarSahreImageView preview_note_avatar;		//用来显示预览分享时的圆形头像图片

	private LinearLayout preview_linearll_bg;

	private TextView preview_text_count,preview_date,share_grey_bg,share_preview_from_lifernote;
	private RxMDTextView preview_note;				//note内容文字textview
	private EditText preview_title_head,preview_title_end;			//创建edittext,便于单独更改里面内容文字
	/**
	 * The scroll view whose full content is measured and drawn into the shared or saved bitmap.
	 */
	private MscrollView preview_note_scrollview;	//预览分享界面scrollview
	
	/**
	 * Loading overlay, shown while a capture is being written and hidden in the save listener on
	 * both success and failure.
	 */
	private RelativeLayout  preview_Loader;
	private LinearLayout preview_note_avatar_layout;	//头像区域布局
	
	/**
	 * Holds the uri of the last shared image; each share callback overwrites it.
	 */
	Uri uri;
	
	/**
	 * Set from the mynote_id extra; an explicit -1 means the newest note. Without the extra the
	 * int field keeps its default of 0 and is queried as is.
	 */
	private int mynote_id;				//得到笔记本ID
	
	/**
	 * Filled once in onCreate; its widthPixels minus 40dp is the display width used for every
	 * inline image.
	 */
	private DisplayMetrics dm=null ;
	
	private DBHelper dbHelper;				//创建数据库帮助类
	
	/**
	 * Visibility flags for date, word count, header title, body, tail title, avatar and watermark.
	 * title and tail start false and become true in onCreate when the note has those texts, so
	 * they act as defaults when the sharemodule preferences are read. The checkboxes in onClick(3)
	 * write them directly.
	 */
	boolean time = true;
	boolean count = true;
	boolean title = false;
	boolean context = true;
	boolean tail = false;
	boolean avatar = true;
	boolean from = true;
	
	/**
	 * Live text of the watermark dialog, updated on every edit and read by ViaThread when the
	 * dialog is confirmed.
	 */
	String current_via_info;

	/**
	 * Target PNG of the most recent capture. The click handler sets it and the save listener reads
	 * it later, so a second capture started before the first finishes makes both listeners use the
	 * newer file.
	 */
	File imageFile;
	    
	/**
	 * Note content with voice tags removed but images still unconverted; onClick(4) passes it to
	 * the CSS preview.
	 */
	private String contentWebviewHTML;//预览区内容文字数据
	
	/**
	 * Fixed path of the custom avatar. The crop activity writes to it, and onCreate and
	 * AvatarThread decode from it.
	 */
	private String PHOTO_NAME =Environment.getExternalStorageDirectory()+"/notes/iMoodavatar.png";

	/**
	 * These handlers are created during construction on the main thread, so the Runnables posted
	 * to them run on the UI thread even when they are posted from a worker thread.
	 */
	private Handler myhandler =new Handler();
	
	private Handler myViahandler =new Handler();
	private Handler mTextColorAndBackgroundHandler =new Handler();
	
	boolean isFinished;//界面销毁后为true，回调中不再启动分享
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}

		ThemeUtils.getCurrentTheme(this);
		
		setContentView(R.layout.activity_share_preview);
		
		final Bundle bd = this.getIntent().getExtras();
		 
		dbHelper = new DBHelper(getApplicationContext());
		if (bd != null) {
			if (bd.containsKey("mynote_id")) {
				mynote_id = bd.getInt("mynote_id");
			}
		}
		//未指定记事时取最新一条记事
		if(mynote_id == -1) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Sorted by tid descending, so the first row holds the largest tid; if the table is
			// empty, mynote_id stays -1.
			Cursor cursor = db.query("mynote", null,null,null,null, null, "tid desc");
			if (cursor.moveToNext()) {
				mynote_id = cursor.getInt(cursor.getColumnIndex("tid"));
			}
			cursor.close();
			db.close();
		}
		//获取屏幕尺寸信息
		if ( dm ==null) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

		preview_note = (RxMDTextView) findViewById(R.id.preview_note);

		preview_note.setMovementMethod(LinkMovementMethod.getInstance());//使文本中的链接可以响应点击事件

		preview_title_head = (EditText)findViewById(R.id.preview_title_head);

		preview_title_end = (EditText)findViewById(R.id.preview_title_end);

		preview_date = (TextView) findViewById(R.id.preview_date);

		// The date shown comes from the launching intent, not from the database row.
		preview_date.setText(bd.getString("mynote_date"));
		
		preview_text_count = (TextView) findViewById(R.id.preview_text_count);
		preview_Loader =  (RelativeLayout) findViewById(R.id.preview_Loader);	
		preview_note_scrollview = (MscrollView) findViewById(R.id.preview_note_scrollview);

		share_grey_bg = (TextView) findViewById(R.id.share_grey_bg);
		share_preview_from_lifernote = (TextView) findViewById(R.id.share_preview_from_lifernote);
		preview_linearll_bg = (LinearLayout) findViewById(R.id.preview_linearll_bg);

		preview_note_avatar_line1 = (Button) findViewById(R.id.preview_note_avatar_line1);
		preview_note_avatar_line2 = (Button) findViewById(R.id.preview_note_avatar_line2);
		
		//初始化底部按钮组
		ic_sharepreview_botttom_btn_comeback = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_comeback);
		ic_sharepreview_botttom_btn_savdfile = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_savdfile);
		ic_sharepreview_botttom_btn_sharepic = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_sharepic);
		ic_sharepreview_botttom_btn_theme = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_theme);
		ic_sharepreview_botttom_btn_settings = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_settings);
		
		//绑定底部按钮组响应事件
		ic_sharepreview_botttom_btn_comeback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				SharePreviewActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		ic_sharepreview_botttom_btn_savdfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// checkPermission comes from PermissionActivity: superPermission runs once both
				// storage permissions are held, and denyPermission runs otherwise.
				checkPermission(new CheckPermListener() {
					
					@Override
					public void superPermission() {
						//具备文件写入和读取权限，方可进行后续操作，否则弹出提示进行权限申请
						
						//scrollview过高时无法生成长图
						if(ScreenShot.getScrollViewHeight(preview_note_scrollview)>= 2000000) {
							// If the measured content height reaches 2000000, only this message is
							// shown and no bitmap is produced.
							Snackbar.make(findViewById(android.R.id.content).getRootView(), "当前记事过长，无法生成长图，请尝试用云链分享吧！", Snackbar.LENGTH_SHORT).show();
						}else {
							// Only the background color is used here; it is passed to
							// getShareBitmapByView so the captured image has the same background
							// as the preview.
							SharedPreferences preferColorAndBackground = getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
							int textColor= preferColorAndBackground.getInt("newcolorTx", Color.parseColor("#000000"));
							int bgColor= preferColorAndBackground.getInt("newcolorBg", Color.parseColor("#ffffff"));
					        
							// The overlay stays up until the save listener hides it, whichever way
							// the save ends.
							preview_Loader.setVisibility(View.VISIBLE);
							// Hides the text caret so it cannot appear in the captured image.
							preview_note.setCursorVisible(false); 

							// The name ends in the timestamp from getCurrentTime, which has
							// one-second resolution, so two captures in the same second target the
							// same file and the older one is deleted below.
							String pathName=Environment.getExternalStorageDirectory()+"/notes/iMoodNote" + getCurrentTime() + ".png";
							File dir = new File(Environment.getExternalStorageDirectory() + "/notes/");
							imageFile = new File(pathName);

							// mkdir creates only the last directory level. The file check sits in
							// the else branch because a directory that was just created cannot
							// already hold the file.
							if (!dir.exists()) {
								dir.mkdir();
							} else {
								if (imageFile.exists()) {
									imageFile.delete();
								}
							}
							// The bitmap is drawn by getShareBitmapByView on this thread before
							// execute is called; AsyncSaveBitmap then writes it to pathName and
							// reports success as a Boolean to the registered listener.
							new AsyncSaveBitmap(pathName).registerListener(new IListener<Boolean>() {

								@Override
								public void onCall(Boolean t) {
									if (t) {

										preview_Loader.setVisibility(View.GONE);
										
										Snackbar.make(findViewById(android.R.id.content).getRootView(), "已保存至" + Environment.getExternalStorageDirectory() + "/notes/目录下", Snackbar.LENGTH_SHORT).show();
										
										// Two ways of asking the media scanner to index the new
										// PNG, a broadcast with a file uri and
										// MediaScannerConnection.scanFile, so the image shows up
										// in gallery apps; the scan callback only logs.
										Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
										intent2.setData(Uri.fromFile(imageFile));  
										sendBroadcast(intent2);  
											
										MediaScannerConnection.scanFile(SharePreviewActivity.this, new String[]{imageFile.toString()}, null, new OnScanCompletedListener() {
											public void onScanCompleted(String path, Uri uri) {
												Log.i("ExternalStorage", "Scanned " + path + ":");
												Log.i("ExternalStorage", "-> uri=" + uri);
											}});							
									}else {
										preview_Loader.setVisibility(View.GONE);
									}
								}
							}).execute(ScreenShot.getShareBitmapByView(getApplicationContext(),preview_note_scrollview,bgColor));
							
						}
						
					}
					
					@Override
					public void denyPermission() {
						Snackbar.make(findViewById(android.R.id.content).getRootView(), "生成长图文需要文件读写权限！", Snackbar.LENGTH_SHORT).show();
					}

				}, R.string.camera, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			
			};
		});
		
		ic_sharepreview_botttom_btn_sharepic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPermission(new CheckPermListener() {
					
					@Override
					public void superPermission() {
						//具备文件写入和读取权限，方可进行后续操作，否则弹出提示进行权限申请
						//scrollview过高时无法生成长图
						if(ScreenShot.getScrollViewHeight(preview_note_scrollview)>= 2000000) {
							Snackbar.make(findViewById(android.R.id.content).getRootView(), "当前记事过长，无法生成长图，请尝试用云链分享吧！", Snackbar.LENGTH_SHORT).show();
							
						}else {
							
							SharedPreferences preferColorAndBackground = getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
							int textColor= preferColorAndBackground.getInt("newcolorTx", Color.parseColor("#000000"));
							int bgColor= preferColorAndBackground.getInt("newcolorBg", Color.parseColor("#ffffff"));
					        
							preview_Loader.setVisibility(View.VISIBLE);
							preview_note.setCursorVisible(false); 

							String pathName=Environment.getExternalStorageDirectory()+"/notes/iMoodNote" + getCurrentTime() + ".png";
							File dir = new File(Environment.getExternalStorageDirectory() + "/notes/");
							imageFile = new File(pathName);

							if (!dir.exists()) {
								dir.mkdir();
							} else {
								if (imageFile.exists()) {
									imageFile.delete();
								}
							}
							new AsyncSaveBitmap(pathName).registerListener(new IListener<Boolean>() {

								@Override
								public void onCall(Boolean t) {

									// Besides success, this path also requires that the activity
									// has not been destroyed, so no chooser is started from a dead
									// activity.
									if (t&&!isFinished) {
										preview_Loader.setVisibility(View.GONE);
										
										Intent imageIntent = new Intent(android.content.Intent.ACTION_SEND);      
										imageIntent.setType("image/*");      
										  
										// A content uri is issued through FileProvider, with the
										// authority made from the package name plus .provider.
										// getUriForFile throws IllegalArgumentException when the
										// file lies outside the paths configured for that
										// authority.
										uri = FileProvider.getUriForFile(SharePreviewActivity.this, getPackageName() + ".provider", imageFile);
											
										imageIntent.putExtra(Intent.EXTRA_STREAM, uri);

										imageIntent.putExtra(Intent.EXTRA_SUBJECT, "分享我的优记");      
										// FLAG_ACTIVITY_NEW_TASK lets the chooser start as a new
										// task.
										imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
										startActivity(Intent.createChooser(imageIntent, getString(R.string.app_name)));    
										  
										Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
										// Unlike the save paths, this scan broadcast carries the
										// content uri rather than a file uri.
										intent2.setData(uri);  
										sendBroadcast(intent2);  
											
										MediaScannerConnection.scanFile(SharePreviewActivity.this, new String[]{imageFile.toString()}, null, new OnScanCompletedListener() {
											public void onScanCompleted(String path, Uri uri) {
												Log.i("ExternalStorage", "Scanned " + path + ":");
												Log.i("ExternalStorage", "-> uri=" + uri);
											}});										  
									}else {
										preview_Loader.setVisibility(View.GONE);
									}
								}
							}).execute(ScreenShot.getShareBitmapByView(getApplicationContext(),preview_note_scrollview,bgColor));
						}
					}
					
					@Override
					public void denyPermission() {
						Snackbar.make(findViewById(android.R.id.content).getRootView(), "生成长图文需要文件读写权限！", Snackbar.LENGTH_SHORT).show();
					}

				}, R.string.camera, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				
			}
		});
		
		ic_sharepreview_botttom_btn_theme.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		ic_sharepreview_botttom_btn_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The settings sheet opens only once storage permission is held; the choice made
				// in it comes back through onClick(int).
				checkPermission(new CheckPermListener() {
					
					@Override
					public void superPermission() {
						//具备文件写入和读取权限，方可进行后续操作，否则弹出提示进行权限申请
						ActionSheetShareSettings.showSheet(SharePreviewActivity.this,SharePreviewActivity.this);
					}
					
					@Override
					public void denyPermission() {
						Snackbar.make(findViewById(android.R.id.content).getRootView(), "相关操作需要文件读写权限！", Snackbar.LENGTH_SHORT).show();
					}

				}, R.string.camera, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				
			}
		});
		
		//将mynote_id所对应的那条记事的记录通过游标取出，并将日记内容传到其他方法里进行处理并传到textview预览控件进行显示出来。
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Fetches the selected note's rows. If none match, markdown stays empty, the preview
		// shows nothing, and title and tail keep their false defaults.
		String sql = "select * from mynote where tid='" + mynote_id + "';";

		Cursor cursorX = db.rawQuery(sql, null);
		String content,markdown = "";
		while (cursorX.moveToNext()) {
			content = cursorX.getString(cursorX.getColumnIndex("content"));
			// Removes each voice tag together with the newline before and after it: for example
			// "a\n@img/x/v.mp3img@\nb" becomes "ab".
			content = (content == null ? "" : content).replaceAll("\\n(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)\\n","");	//正则去除带@img标签的语音描述文本
			// Saved before trimming and image rewriting, so the CSS preview gets the text with
			// only the voice tags removed.
			contentWebviewHTML = content;
			// The subtitle column fills the header field and the title column fills the tail
			// field, where it is prefixed with dashes; a null or empty value leaves its field
			// hidden.
			String headText = cursorX.getString(cursorX.getColumnIndex("subtitle"));
			String tailText = cursorX.getString(cursorX.getColumnIndex("title"));
			
			if (headText != null && headText.length() != 0) {
				preview_title_head.setVisibility(View.VISIBLE);
				title=true;
				preview_title_head.setText(headText);
			}
			if (tailText != null && tailText.length() != 0) {
				preview_title_end.setVisibility(View.VISIBLE);
				tail=true;
				preview_title_end.setText("------"+tailText);
			}
			// Takes the last single character (none for empty content), so only a trailing "\n" is
			// ever dropped, and only one of them.
			String tailChar = content.substring(Math.max(content.length() - 1, 0),content.length());
			if ("\r\n".equals(tailChar) || "\n".equals(tailChar)) {
				content = content.substring(0,content.length() - 1);
			}

			// The text is shown first in its converted Markdown form; the RxMarkdown subscription
			// below replaces it with rendered spans once rendering is done.
			markdown = spanMDImg(content);	//获取经过转化的md语法内容
			preview_note.setText(markdown);	//设置显示
		}
		cursorX.close();
		db.close();
		
		// Rendering settings: Markdown images without sizes default to 100x100, headers scale from
		// 2.2 down to 1.2, and clicking a link only shows a Toast with the link.
		RxMDConfiguration rxMDConfiguration;
		RxMDImageLoader rxMDImageLoader = new OKLoader(this);
		rxMDConfiguration = new RxMDConfiguration.Builder(this)
                .setDefaultImageSize(100, 100)
                .setBlockQuotesColor(0xffb4b4b4)
                .setHeader1RelativeSize(2.2f)
                .setHeader2RelativeSize(2f)
                .setHeader3RelativeSize(1.8f)
                .setHeader4RelativeSize(1.6f)
                .setHeader5RelativeSize(1.4f)
                .setHeader6RelativeSize(1.2f)
                .setHorizontalRulesColor(0xffb4b4b4)
                .setInlineCodeBgColor(0xffff4e4e)
                .setCodeBgColor(0xfff7f7f7)
                .setTodoColor(0xffb4b4b4)
                .setTodoDoneColor(0xffb4b4b4)
                .setUnOrderListColor(0xffb4b4b4) // 无序列表前黑点符号的颜色
                .setRxMDImageLoader(rxMDImageLoader)
                .setHorizontalRulesHeight(4)
                .setLinkColor(0xff317ef3)
                .setLinkUnderline(false)
                 .setOnLinkClickCallback(new OnLinkClickCallback()
                {

                    @Override
                    public void onLinkClicked(View view, String link)
                    {
                        Toast.makeText(view.getContext(), link, Toast.LENGTH_SHORT).show();
                    }
                })
                .build();

        // Rendering runs on the computation scheduler and delivers to the main thread. onError is
        // empty, so on failure the unrendered text from setText above stays in place.
        RxMarkdown.with(markdown, this)
               .config(rxMDConfiguration)
                .factory(TextFactory.create())
               .intoObservable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CharSequence>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {

                    }

                    @Override
                    public void onNext(CharSequence charSequence)
                    {
                        // SPANNABLE keeps the rendered spans attached to the view's text.
                        preview_note.setText(charSequence, TextView.BufferType.SPANNABLE);
                    }
                });
        
		//读取字体颜色、背景颜色、字体大小、行间距及字体文件设置
		SharedPreferences preferColorAndBackground = getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
		// Defaults are black text on a white background when the user never picked colors.
		final int textColor=preferColorAndBackground.getInt("newcolorTx", Color.parseColor("#000000"));
		final int bgColor=preferColorAndBackground.getInt("newcolorBg", Color.parseColor("#ffffff"));
		//设置笔记内容preview_note的字体大小，字体行间距，字体颜色等信息，在弹出的字体个性设置对话框赋值的
		float textSize = preferColorAndBackground.getFloat("newtextSize", Util.pxTosp(getApplicationContext(),Util.dpToPx(getApplicationContext(),16f)));
		// The default text size is 16dp converted to px and then to sp, because setTextSize takes
		// sp. The default line spacing is 6sp in px, which setLineSpacing takes as extra pixels
		// with a multiplier of 1.
		float lineSpacing = preferColorAndBackground.getFloat("newtextLineSpacingExtra", Util.spTopx(getApplicationContext(), 6f));
		String typefacename = preferColorAndBackground.getString("newtextTypeface", null);
		preview_note.setTextSize(textSize);
		preview_note.setLineSpacing(lineSpacing,1f);
		// A custom font is applied only when a saved path exists and the file is still there;
		// otherwise the view keeps its default typeface.
		if (typefacename != null) {
			File file = new File(typefacename);
			if (file.exists()) {
				Typeface typeface = Typeface.createFromFile(file);
				if (typeface != null) {
					preview_note.setTypeface(typeface);
				}
			}
		}

		//统计字数：去除空白字符及图片标签
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		// Word count: the pattern removes every whitespace character, then the length of each
		// Markdown image link that spanMDImg wrote is subtracted. Example: "ab ![图片](file:/p.png) c"
		// becomes "ab![图片](file:/p.png)c", which is 21 characters, minus the 18-character link
		// gives 3. It counts whatever text preview_note holds at this point.
		Matcher m = p.matcher( preview_note.getText());
		String contentSplit = m.replaceAll("");
		
		Pattern pat = Pattern.compile("!\\[图片\\]\\(.*?\\)");	
		Matcher ma = pat.matcher(contentSplit);
		int textLength = contentSplit.length();
		while(ma.find()){
			textLength = textLength - ma.group().toString().length();
		}
		
		preview_text_count.setText(""+ textLength);
		
		// The worker thread only posts to a main-thread handler. The Runnable cannot run until
		// onCreate returns, which matters because preview_note_avatar is assigned further down and
		// would still be null otherwise.
		new Thread( ){
			public void run(){
				mTextColorAndBackgroundHandler.post(new Runnable() {
					
					@Override
					public void run() {
						preview_date.setTextColor(textColor);
						preview_text_count.setTextColor(textColor);
						preview_note.setTextColor(textColor);	//设置笔记内容字体颜色
						preview_title_head.setTextColor(textColor);//设置文字收编颜色
						preview_title_end.setTextColor(textColor);
						share_preview_from_lifernote.setTextColor(textColor);
						
						preview_note_avatar.setCircleLineColor(textColor);
						preview_note_avatar_line1.setBackgroundColor(textColor);						
						preview_note_avatar_line2.setBackgroundColor(textColor);
						preview_linearll_bg.setBackgroundColor(bgColor);//设置preview_linearll背景颜色			
					}
				});
			}
		}.start();
		
		preview_note.setKeyListener(null);		//把这3个edittext变得不可编辑，不响应键盘事件，以免干扰后续操作
		preview_title_head.setKeyListener(null);
		preview_title_end.setKeyListener(null);

		//设置分享水印背景宽度为scrollview高度
		share_grey_bg.getLayoutParams().width = ScreenShot.getScrollViewHeight(preview_note_scrollview);
		//开启scrollview的Drawing Cache
		preview_note_scrollview.setDrawingCacheEnabled(true);
		// The drawing cache is enabled and built here, once the layout parameters above have been
		// set.
		preview_note_scrollview.buildDrawingCache(); 
		
		preview_note_avatar = (AvatarSahreImageView) findViewById(R.id.preview_note_avatar);
		preview_note_avatar_layout = (LinearLayout) findViewById(R.id.preview_note_avatar_layout);
		preview_note_avatar.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
			}
		});
		 
		// decodeFile returns null when the avatar file is missing or unreadable; in that case the
		// view keeps whatever image its layout gives it.
		Bitmap bitmap =BitmapFactory.decodeFile(PHOTO_NAME);
		if(bitmap != null){
			preview_note_avatar.setImageBitmap(bitmap);
		}

		// Saved visibility choices; title and tail fall back to whether this note actually has
		// those texts.
		SharedPreferences sharemodule = getSharedPreferences("sharemodule", Context.MODE_PRIVATE);
						 
		time = sharemodule.getBoolean("time", true);
		count = sharemodule.getBoolean("count", true);
		title = sharemodule.getBoolean("title", title);
		context = sharemodule.getBoolean("context", true);
		tail = sharemodule.getBoolean("tail", tail);
		avatar = sharemodule.getBoolean("avatar", true);
		from = sharemodule.getBoolean("from", true);
					      
		preview_date.setVisibility(time?View.VISIBLE:View.GONE);
		preview_text_count.setVisibility(count?View.VISIBLE:View.GONE);
		preview_title_head.setVisibility(title?View.VISIBLE:View.GONE);
		preview_note.setVisibility(context?View.VISIBLE:View.GONE);
		preview_title_end.setVisibility(tail?View.VISIBLE:View.GONE);
		preview_note_avatar_layout.setVisibility(avatar?View.VISIBLE:View.GONE);
		share_preview_from_lifernote.setVisibility(from?View.VISIBLE:View.GONE);
					      
		// The watermark text lives in tray AppPreferences under customtail; both a missing value
		// and a saved empty string show the default text.
		final AppPreferences appPreferences=new AppPreferences(getApplicationContext());

		if(appPreferences.getString("customtail", "来自:优记").equals("")){
			share_preview_from_lifernote.setText("来自:优记");
		}
		else{
			share_preview_from_lifernote.setText(appPreferences.getString("customtail", "来自:优记"));
		}
	}
	
	//头像回调方法
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two-step avatar flow: request 1 returns the picked image and starts a square 250x250
		// crop that writes to PHOTO_NAME; request 2 means the crop is done, and AvatarThread
		// reloads the avatar.
		super.onActivityResult(requestCode, resultCode, data);
		//此处的RESULT_OK是系统自定义的一个常量
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Uri uri = data.getData();

				// 启动系统裁剪图片应用的意图
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				// 隐式意图想要携带裁剪结果
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_NAME)));
				// 使能裁剪功能
				intent.putExtra("crop", true);
				// 指定宽高比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// 指定输出的宽高
				intent.putExtra("outputX", 250);
				intent.putExtra("outputY", 250);
				// Also sets this activity's own result to the crop intent; it is delivered to
				// whoever started this activity when it finishes.
				this.setResult(RESULT_OK, intent);//点击确定后设置返回值

				// 设置裁剪结果的方法码
				startActivityForResult(intent, 2);
			}
			if (requestCode == 2) {
				//裁剪完成后刷新头像
				new AvatarThread().start();
			}
		}

	} //获取头像方法结束
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share_note, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Posts the decode of PHOTO_NAME to the main-thread handler, so both decoding and
	 * setImageBitmap run on the UI thread. If decoding fails, null is set and the avatar image is
	 * cleared.
	 */
	public class  AvatarThread extends Thread{
		
		public void run(){
			Runnable r =new Runnable(){
				@Override
				public void run() {
					Bitmap bitmap =BitmapFactory.decodeFile(PHOTO_NAME);
					preview_note_avatar.setImageBitmap(bitmap);
				}				
			};
			myhandler.post(r);				
		}
	}
	
	/**
	 * Applies the edited watermark on the UI thread and saves it under customtail, where onCreate
	 * reads it on the next launch. An empty edit restores and stores the default text.
	 */
	public class ViaThread extends Thread {
		public void run() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					
					if (current_via_info.equals("")){
						share_preview_from_lifernote.setText("来自:优记");
						final AppPreferences appPreferences=new AppPreferences(getApplicationContext());
						appPreferences.put("customtail", "来自:优记");
						
					}else{
						share_preview_from_lifernote.setText(current_via_info);
						final AppPreferences appPreferences=new AppPreferences(getApplicationContext());
						appPreferences.put("customtail", current_via_info);
						
					}
				}
			};
			
			myViahandler.post(r);	
		}
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_share_note) {
			//直接在当前scrollview里生成bitmap,存入sdcard,获取文件存储路径，启动Intent发送
			Log.e("hight:", ""+ ScreenShot.getScrollViewHeight(preview_note_scrollview));
			if(ScreenShot.getScrollViewHeight(preview_note_scrollview)>= 2000000) {
				Snackbar.make(findViewById(android.R.id.content).getRootView(), "当前记事过长，无法生成长图，请尝试用云链分享吧！", Snackbar.LENGTH_SHORT).show();
			}else {
				SharedPreferences preferColorAndBackground = getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
				int textColor=preferColorAndBackground.getInt("newcolorTx", Color.parseColor("#000000"));
				int bgColor=preferColorAndBackground.getInt("newcolorBg", Color.parseColor("#ffffff"));
		        
				preview_Loader.setVisibility(View.VISIBLE);
				preview_note.setCursorVisible(false); 

				String pathName=Environment.getExternalStorageDirectory()+"/notes/iMoodNote" + getCurrentTime() + ".png";
				File dir = new File(Environment.getExternalStorageDirectory() + "/notes/");
				imageFile = new File(pathName);

				if (!dir.exists()) {
					dir.mkdir();
				} else {
					if (imageFile.exists()) {
						imageFile.delete();
					}
				}
			
				new AsyncSaveBitmap(pathName).registerListener(new IListener<Boolean>() {

					@Override
					public void onCall(Boolean t) {
						// This menu share, unlike the bottom share button, puts a file: uri into
						// EXTRA_STREAM instead of a FileProvider uri.
						if (t&&!isFinished) {
							preview_Loader.setVisibility(View.GONE);
							Intent imageIntent = new Intent(android.content.Intent.ACTION_SEND);      
							imageIntent.setType("image/*");      
							uri = Uri.fromFile(imageFile);        
							imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
							imageIntent.putExtra(Intent.EXTRA_SUBJECT, "分享我的优记");      
							imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
							startActivity(Intent.createChooser(imageIntent, getString(R.string.app_name)));   
							  
							Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
							intent2.setData(Uri.fromFile(imageFile));  
							sendBroadcast(intent2);  
								
							MediaScannerConnection.scanFile(SharePreviewActivity.this, new String[]{imageFile.toString()}, null, new OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}});
						}else {
							preview_Loader.setVisibility(View.GONE);
						}
					}
				}).execute(ScreenShot.getShareBitmapByView(getApplicationContext(),preview_note_scrollview,bgColor));			
				
			}
			
		} else if (item.getItemId() == android.R.id.home) {
			// Leaves with the same slide animation as the back button.
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(item.getItemId()==R.id.item_save_note_custom_share_avatar){
			
			// Opens a content picker for images; the result comes back to onActivityResult as
			// request 1.
			Intent intent2 = new Intent();  
			intent2.setType("image/*");  
			intent2.setAction(Intent.ACTION_GET_CONTENT);  
			startActivityForResult(intent2, 1);
			
		}else if(item.getItemId()==R.id.item_share_preview_from_lifernote){
			
			// The dialog only starts ViaThread on confirm; the text it saves comes from
			// current_via_info, which the watcher below keeps up to date.
			MaterialDialog iDialog = new MaterialDialog.Builder(SharePreviewActivity.this)
					.title("修改分享水印")
					.customView(R.layout.dialog_share_via_info)

					.negativeText("取消")
					.positiveText("确定")
					.negativeColor(Color.parseColor("#99000000"))
					.positiveColor(Color.parseColor("#99000000"))
					.callback(new MaterialDialog.SimpleCallback() {

						@Override
						public void onPositive(MaterialDialog dialog) {
							
							new ViaThread().start();

						}

					}).build();

			iDialog.show();
			final EditText via_info = (EditText) iDialog.getCustomView().findViewById(R.id.dialog_edit_via_info);
			// Seeded with the current watermark, and current_via_info is seeded too, so confirming
			// without edits saves the same text.
			via_info.setText(share_preview_from_lifernote.getText());	
		
			current_via_info =share_preview_from_lifernote.getText().toString();

			via_info.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					current_via_info = via_info.getText().toString();

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
    	
		}else if (item.getItemId() == R.id.item_save_note_intoSDCard) {
			//直接在当前scrollview里生成bitmap,存入sdcard
			if(ScreenShot.getScrollViewHeight(preview_note_scrollview)>= 2000000) {
				// Same capture pipeline as the bottom save button, ending with a Snackbar and a
				// media scan.
				Snackbar.make(findViewById(android.R.id.content).getRootView(), "当前记事过长，无法生成长图，请尝试用云链分享吧！", Snackbar.LENGTH_SHORT).show();
				
			}else {
				SharedPreferences preferColorAndBackground = getSharedPreferences("ColorAndBackgroundInfo", Context.MODE_PRIVATE);
				int textColor=preferColorAndBackground.getInt("newcolorTx", Color.parseColor("#000000"));
				int bgColor=preferColorAndBackground.getInt("newcolorBg", Color.parseColor("#ffffff"));
		        
				preview_Loader.setVisibility(View.VISIBLE);
				preview_note.setCursorVisible(false); 

				String pathName=Environment.getExternalStorageDirectory()+"/notes/iMoodNote" + getCurrentTime() + ".png";
				File dir = new File(Environment.getExternalStorageDirectory() + "/notes/");
				imageFile = new File(pathName);

				if (!dir.exists()) {
					dir.mkdir();
				} else {
					if (imageFile.exists()) {
						imageFile.delete();
					}
				}
			
				new AsyncSaveBitmap(pathName).registerListener(new IListener<Boolean>() {

					@Override
					public void onCall(Boolean t) {
						if (t) {
							preview_Loader.setVisibility(View.GONE);
							
							Snackbar.make(findViewById(android.R.id.content).getRootView(), "已保存至" + Environment.getExternalStorageDirectory() + "/notes/目录下", Snackbar.LENGTH_SHORT).show();
							   
							Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
							intent2.setData(Uri.fromFile(imageFile));  
							sendBroadcast(intent2);  
								
							MediaScannerConnection.scanFile(SharePreviewActivity.this, new String[]{imageFile.toString()}, null, new OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}});
						}else {
							preview_Loader.setVisibility(View.GONE);
						}
					}
				}).execute(ScreenShot.getShareBitmapByView(getApplicationContext(),preview_note_scrollview,bgColor));				
				
			}
			
		}

		// Every branch falls through to the superclass, whose return value is the result.
		return super.onOptionsItemSelected(item);
	}
	
	//返回取消方法
	// 继承onKeyDown方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide animation; the key event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a timestamp of year, month (1 to 12) and day without padding, then hour (24-hour),
	 * minute and second each padded to two digits. Example: hour 9, minute 5, second 0 ends in
	 * "090500". Because month and day are not padded, the string length varies.
	 */
	public String getCurrentTime() {

		@SuppressWarnings("static-access")
		Calendar ca = Calendar.getInstance();
		String temSECOND = ca.get(ca.SECOND) + "";
		String temMINUTE = ca.get(ca.MINUTE) + "";
		String temHOUR = ca.get(ca.HOUR_OF_DAY) + "";
		if (ca.get(ca.SECOND) <= 9) {

			temSECOND = "0" + ca.get(ca.SECOND);

		}
		if (ca.get(ca.MINUTE) <= 9) {

			temMINUTE = "0" + ca.get(ca.MINUTE);

		}
		if (ca.get(ca.HOUR_OF_DAY) <= 9) {

			temHOUR = "0" + ca.get(ca.HOUR_OF_DAY);

		}

		return ca.get(ca.YEAR) + "" + (ca.get(ca.MONTH) + 1) + ca.get(ca.DAY_OF_MONTH) + temHOUR + temMINUTE
				+ temSECOND;

	}

	/***
	 * 自动解析@img图片标签并在预览中显示对应图片
	 */
	public void spanImgNew(RxMDTextView textView) {
		// Reads the view's text, then for each @img...img@ tag in order appends the text before it
		// and an image span. An mp3 tag shows the PNG with the same base name, an existing file
		// shows its own bitmap, and anything else shows a placeholder scaled to the text size. The
		// text after the last tag is appended at the end.
		String con = textView.getText().toString();// 获取日记内容
		Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");

		Matcher m = pat.matcher(con);// 将获得的标签的日记内容放到正则表达式里进行匹配

		int startIndex=0;
		while (m.find()) {// 查找，返回根据正则表达式的true或者false值。匹配地址是否正确。
			// When the tag begins at index 0 there is no leading text; otherwise the text from the
			// previous tag's end up to this tag is appended.
			if(m.start()>0){
				textView.append(con.substring(startIndex,m.start()));
			}
			
			SpannableString ss = new SpannableString(m.group().toString());// 获取匹配字符串
			String pathimg = m.group().toString();	//解析文本得到图片文件的路径
			// The tag markers are 4 characters each, so "@img/a/b.pngimg@" gives "/a/b.png".
			String path = pathimg.substring(4, pathimg.length() - 4);	//再次得到去除@img@之后，真正的图片文件路径
			Bitmap rbm = null;	
			//判断文件是否是mp3的语音文件
			if (path.substring(path.length() - 3, path.length()).equals("mp3")) {
				// For a voice tag "/a/v.mp3", "/a/v.png" is decoded.
				rbm = BitmapFactory.decodeFile(path.substring(0, path.length() - 3) + "png");
			} else {
				//如果不是mp3语音文件，再判断该位图路径文件真实是否存在，存在就进一步操作
				if (new File(path).exists()) {
					rbm = BitmapFactory.decodeFile(path);
				} 
			}

			//如果rbm!=null说明该路径的位图是真实存在的，因而一直走到 if(rbm!=null)里面进行位图转化操作。
			if (rbm != null) {
				// The span image is scaled to the display width minus 40dp, keeping the aspect
				// ratio.
				ImageSpan span = new ImageSpan(getApplicationContext(),resizeEqualScale(rbm,dm.widthPixels - Util.dpToPx(getApplicationContext(),40f)), DynamicDrawableSpan.ALIGN_BASELINE);// 改变所选文本的图像
				// The span covers the whole tag text, so the raw tag is drawn as the image instead
				// of as characters.
				ss.setSpan(span, 0, m.end() - m.start(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 用图片替换@img...img@标签文本
				System.out.println(m.start() + "-------" + m.end());

				textView.append(ss);
				startIndex = m.end();

			}
			
			if (rbm == null) {
				SpannableString ss2 = new SpannableString(m.group().toString());
				Bitmap bitmapEmptyPic = BitmapFactory.decodeResource(getResources(),R.drawable.ic_picture_empty);
				// The placeholder is scaled to the text size in px so it fits on the text line.
				bitmapEmptyPic = resizeEqualScale(bitmapEmptyPic, (int) textView.getTextSize());
				ImageSpan span2 = new ImageSpan(this, bitmapEmptyPic, DynamicDrawableSpan.ALIGN_BASELINE);
				ss2.setSpan(span2, 0, m.end() - m.start(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.append(ss2);
				
				startIndex = m.end();

			}

		}
		// Appends the text after the last tag; with no tags this is the whole text.
		textView.append(con.substring(startIndex,con.length()));
	}

	/***
	 * 将MarkDown图片标签转化为带显示宽高的MarkDown图片标签，便于MD解析显示
	 */
	public String spanMDImg(String content) {

		// First pass: finds Markdown images written as ![图片](...) that contain a slash and then a
		// "$" before ")", which is the sized form produced by the second pass, and turns them back
		// into @img tags when the file exists.
		String re1 = "(!)";	// Exclamation Mark
		String re2 = "(\\[)";	// Left square bracket
		String re3 = "(\u56fe)";	// '图'
		String re4 = "(\u7247)";	// '片'
		String re7 = "(\\])";	// Right square bracket
		String re8 = "(\\()";	// Left parenthesis
		String re9 = ".*?";	// Non-greedy match on filler
		String re10 = "(\\/)";	// Slash
		String re11 = ".*?";	// Non-greedy match on filler
		String re19 = "(\\$).*?";	// Dollar sign followed by filler
		String re24 = "(\\))";	// Right parenthesis

		// DOTALL lets .*? cross line breaks, and CASE_INSENSITIVE lets the extension test below
		// match any letter case.
		Pattern pattern = Pattern.compile(re1+re2+re3+re4+re7+re8+re9+re10+re11+re19+re24,Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		Matcher matcher = pattern.matcher(content);
		// The matcher keeps scanning the string it was created with, so replacing text in content
		// inside the loop does not shift later matches.
		while (matcher.find())
		{
			String pathMD = matcher.group().toString();
			
			String pathraw = matcher.group(0);
			// The greedy .* runs to the last image extension in the match, which drops any
			// "/width$height" suffix after it.
			String reg = re1+re2+re3+re4+re7+re8+ ".*\\.(?i)(jpg|jpeg|gif|bmp|png|PNG|JPG)";

			Pattern patternSize = Pattern.compile(reg, Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
			Matcher matcherSize = patternSize.matcher(pathraw);
			if (matcherSize.find()) {
         
				// Keeps the match from index 13 up to the end of the extension match, leaving only
				// the file path.
				String path = pathMD.substring(13, matcherSize.group(0).length());//剪切掉前缀，仅保留文件路径
				File file = new File(path);
				if (file.exists()) {

					if (file.exists()) {
				
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Bitmap tempBitmap = BitmapFactory.decodeFile(path, options);
						// 计算缩放比例，用以展示图片
						float scaleWidth = (float) (dm.widthPixels - Util.dpToPx(getApplicationContext(), 40f)) / options.outWidth;
						float newHeight = options.outHeight * scaleWidth;
				
						// replace rewrites every identical occurrence at once, so duplicated
						// images are all converted in one step.
						content = content.replace(pathMD, "@img"+file.getAbsolutePath()+"img@");

						Log.e("Matcherpathraw","@img"+file.getAbsolutePath()+"img@");
					}
	
				}
			}
				
		}
		Log.e("MatchernewTemp", content);
		
		//去除mp3语音标签
		String newTemp="";

		// Voice tags are removed here even when no newline surrounds them.
		newTemp = content.replaceAll("(@)(i)(m)(g)[^@]*?(m)(p)(3)(i)(m)(g)(@)","");

		Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
		Matcher m = pat.matcher(newTemp);
		
		while (m.find()) {// 查找，返回根据正则表达式的true或者false值。匹配地址是否正确。

			String pathimg = m.group().toString();	//解析文本得到图片文件的路径
			String path = pathimg.substring(4, pathimg.length() - 4);	//再次得到去除@img@之后，真正的图片文件路径
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds fills only outWidth and outHeight without allocating pixels,
			// which is enough to compute the scaled height.
			options.inJustDecodeBounds = true;
			Bitmap tempBitmap = BitmapFactory.decodeFile(path, options);
			// 计算缩放比例，用以展示图片
			float scaleWidth = (float) (dm.widthPixels - Util.dpToPx(getApplicationContext(), 40f)) / options.outWidth;
			float newHeight = options.outHeight * scaleWidth;
			
			// Like the first pass, this uses replace on the string while the matcher keeps walking
			// the unchanged original.
			newTemp = newTemp.replace(pathimg,"![图片](file:/"+path+"/"+(dm.widthPixels - Util.dpToPx(getApplicationContext(), 40f)) +"$"+(int)newHeight+")");
			
			Log.e("MatchernewTemp", newTemp);
			
		}

		return newTemp;
		
	}
	
	public void spanImg2(RxMDTextView editText) {
		int startIndex;

		SpannableString msp;

		// Replaces each @img...img@ tag in place in the view's editable text with an image span
		// over the same characters: a bitmap, or for voice tags the PNG with the same base name,
		// or a placeholder sized to the text.
		String con = editText.getText().toString();
		// 用正则表达式判断是否有图片标签
		Pattern pat = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
		Matcher m = pat.matcher(con);
		// Each replacement deletes and reinserts the same number of characters, so the match
		// positions taken from the original string stay valid for the tags after it.
		while (m.find()) {
			startIndex = m.start();
			msp = new SpannableString(m.group().toString());
			String pathimg = m.group().toString();
			String path = pathimg.substring(4, pathimg.length() - 4);
			Bitmap rbm = null;
			if (path.substring(path.length() - 3, path.length()).equals("mp3")) {
				rbm = BitmapFactory.decodeFile(path.substring(0, path.length() - 3) + "png");
			} else {
				File file = new File(path);
				if (file.exists()) {
					rbm = BitmapFactory.decodeFile(path);
				}
			}

			if (rbm != null) {
				ImageSpan span2 = new ImageSpan(getApplicationContext(),resizeEqualScale(rbm,dm.widthPixels - Util.dpToPx(getApplicationContext(),40f)), DynamicDrawableSpan.ALIGN_BASELINE);// 改变所选文本的图像

				msp = new SpannableString(pathimg);
				// INCLUSIVE_EXCLUSIVE makes text typed at the span's start join the span, while
				// text typed at its end does not.
				msp.setSpan(span2, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				Editable ebn = editText.getEditableText();

				ebn.delete(startIndex, startIndex + pathimg.length());

				ebn.insert(startIndex, msp);
			} 
			if (rbm == null) {
				SpannableString ss2 = new SpannableString(pathimg);

				Bitmap bitmapEmptyPic = BitmapFactory.decodeResource(getResources(),R.drawable.ic_picture_empty);
				// The placeholder width equals the text size in px, so it takes up about one
				// character cell.
				bitmapEmptyPic = resizeEqualScale(bitmapEmptyPic, (int) editText.getTextSize());
				ImageSpan span2 = new ImageSpan(this, bitmapEmptyPic, DynamicDrawableSpan.ALIGN_BASELINE);
				ss2.setSpan(span2, 0, pathimg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				Editable ebn2 = editText.getEditableText();

				ebn2.delete(startIndex, startIndex + pathimg.length());

				ebn2.insert(startIndex, ss2);
			}
		}
	}

	public Bitmap resizeEqualScale(Bitmap bm, int w) {

		// Uses one scale factor for both axes so the result is exactly w wide with the aspect
		// ratio kept. Example: 2000x1000 with w = 960 gives a factor of 0.48 and 960x480. A larger
		// w enlarges the image.
		float scaleWidth = ((float) w) / bm.getWidth();
		// 产生reSize后的Bitmap对象
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending share listeners check this flag and skip the chooser once the activity has been
		// destroyed.
		isFinished = true;
	}

	//分享设置菜单回调
	@Override
	public void onClick(int whichImageView) {
		// Share-settings choice: 1 picks an avatar, 2 edits the watermark, 3 chooses which preview
		// parts are shown, and 4 opens the CSS preview.
		if (whichImageView == 1) {
			//自定义头像
			Intent intent2 = new Intent();  
			// Same picker as the menu item; the image returns to onActivityResult as request 1.
			intent2.setType("image/*");  
			intent2.setAction(Intent.ACTION_GET_CONTENT);  
			startActivityForResult(intent2, 1);
		} else if (whichImageView == 2) {
			//修改长图签名
			MaterialDialog iDialog = new MaterialDialog.Builder(SharePreviewActivity.this)
					.title("修改长图签名")
					.customView(R.layout.dialog_share_via_info)

					.negativeText("取消")
					.positiveText("确定")
					.negativeColor(Color.parseColor("#99000000"))
					.positiveColor(Color.parseColor("#99000000"))
					.callback(new MaterialDialog.SimpleCallback() {

						@Override
						public void onPositive(MaterialDialog dialog) {
							
							// Confirming saves and shows current_via_info through ViaThread, the
							// same path as the menu's watermark dialog.
							new ViaThread().start();

						}

					}).build();

			iDialog.show();
			final EditText via_info = (EditText) iDialog.getCustomView().findViewById(R.id.dialog_edit_via_info);
			via_info.setText(share_preview_from_lifernote.getText());	
		
			current_via_info =share_preview_from_lifernote.getText().toString();

			via_info.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					current_via_info = via_info.getText().toString();

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (whichImageView == 3) {
			//自定义分享内容模块
			MaterialDialog iDialog = new MaterialDialog.Builder(SharePreviewActivity.this)
					.title("自定义分享")
					.customView(R.layout.dialog_show_customsharemodule)

					.negativeText("取消")
					.positiveText("确定")
					.negativeColor(Color.parseColor("#99000000"))
					.positiveColor(Color.parseColor("#99000000"))
					.callback(new MaterialDialog.Callback() {

						@Override
						public void onAutoDismiss(MaterialDialog dialog) {
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							// Only confirming saves the flags and applies visibility. The
							// checkboxes change the fields as soon as they are toggled, so after a
							// cancel the fields can differ from what is shown until the next
							// confirm or the next onCreate.
							SharedPreferences sharemodule = getSharedPreferences("sharemodule", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharemodule.edit();
							editor.putBoolean("time", time);
							editor.putBoolean("count", count);
							editor.putBoolean("title", title);
							editor.putBoolean("context", context);
							editor.putBoolean("tail", tail);
							editor.putBoolean("avatar", avatar);
							editor.putBoolean("from", from);
							// commit writes the preferences synchronously, so onCreate reads these
							// values on the next launch.
							editor.commit();

							preview_date.setVisibility(time?View.VISIBLE:View.GONE);
							preview_text_count.setVisibility(count?View.VISIBLE:View.GONE);
							preview_title_head.setVisibility(title?View.VISIBLE:View.GONE);
							preview_note.setVisibility(context?View.VISIBLE:View.GONE);
							preview_title_end.setVisibility(tail?View.VISIBLE:View.GONE);
							preview_note_avatar_layout.setVisibility(avatar?View.VISIBLE:View.GONE);
							share_preview_from_lifernote.setVisibility(from?View.VISIBLE:View.GONE);
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
						}

					}).build();

			iDialog.show();

			SmoothCheckBox share_preview_smcb_time = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_time);
			// The checkboxes are set from the current fields before their listeners are attached,
			// so this initial setChecked cannot call back into them.
			share_preview_smcb_time.setChecked(time);
			SmoothCheckBox share_preview_smcb_count = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_count);
			share_preview_smcb_count.setChecked(count);
			SmoothCheckBox share_preview_smcb_title = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_title);
			share_preview_smcb_title.setChecked(title);
			SmoothCheckBox share_preview_smcb_context = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_context);
			share_preview_smcb_context.setChecked(context);
			SmoothCheckBox share_preview_smcb_tail = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_tail);
			share_preview_smcb_tail.setChecked(tail);
			SmoothCheckBox share_preview_smcb_avatar = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_avatar);
			share_preview_smcb_avatar.setChecked(avatar);
			SmoothCheckBox share_preview_smcb_from = (SmoothCheckBox) iDialog.getCustomView().findViewById(R.id.share_preview_smcb_from);
			share_preview_smcb_from.setChecked(from);

			share_preview_smcb_time.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					time = isChecked;
				}
			});
			share_preview_smcb_count.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					count = isChecked;
				}
			});
			share_preview_smcb_title.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					title = isChecked;
				}
			});
			share_preview_smcb_context.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					context = isChecked;
				}
			});
			share_preview_smcb_tail.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					tail = isChecked;
				}
			});
			share_preview_smcb_avatar.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					avatar = isChecked;
				}
			});
			share_preview_smcb_from.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(SmoothCompoundButton checkBox, boolean isChecked) {
					from = isChecked;
				}
			});
		} else if (whichImageView == 4) {
			//自定义CSS样式预览
			Intent intent3 = new Intent(this, WebviewCustomCSSActivity.class);
			// Passes the content with voice tags removed but images not yet rewritten.
			intent3.putExtra("contentWebviewHTML", contentWebviewHTML);
			startActivity(intent3);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

}
