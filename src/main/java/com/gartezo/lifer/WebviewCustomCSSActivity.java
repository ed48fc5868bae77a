/*
 * Renders note text received through the launching intent as a styled HTML page in a WebView, and
 * lets the user save or share a bitmap snapshot of that page. onCreate reads the text and the CSS
 * path remembered in shared preferences, then calls createWebViewHtml, which rewrites image
 * references, converts the Markdown with Marked, has write2SDCard wrap it with the CSS and loads
 * the written file. The bottom buttons go back, snapshot the page to a timestamped file under the
 * notes folder, snapshot and send it through a chooser, or pick another .css file, which is stored
 * and re-renders the page. Every re-render starts from contentWebviewHTML.
 */
package com.gartezo.lifer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gartezo.utils.utils.ThemeUtils;

import io.github.gitbucket.markedj.Marked;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talbero.colorful.ColorfulActivity;

public class WebviewCustomCSSActivity extends ColorfulActivity {
    /**
     * The only WebView here: createWebViewHtml loads pages into it, the save and share buttons
     * snapshot it, and onKeyDown uses its history.
     */
    WebView wv;
    /**
     * Raw note text from the "contentWebviewHTML" extra; it stays null when the extra is absent,
     * and each call to createWebViewHtml converts it again from scratch.
     */
    private String contentWebviewHTML;
    private Button  ic_sharepreview_botttom_btn_comeback, ic_sharepreview_botttom_btn_savdfile, ic_sharepreview_botttom_btn_sharepic,ic_sharepreview_botttom_btn_theme,ic_sharepreview_botttom_btn_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
            }

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("contentWebviewHTML")) {
            contentWebviewHTML = extras.getString("contentWebviewHTML");
        }
            // Makes the WebView draw the whole document instead of only the visible part, which
            // the snapshot methods rely on when they draw the full content height into a bitmap;
            // it has to be called before any WebView is created, hence before setContentView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                WebView.enableSlowWholeDocumentDraw();


        ThemeUtils.getCurrentTheme(this);

        setContentView(R.layout.activity_webviewcustomcss);
// 底部导航栏按钮
        ic_sharepreview_botttom_btn_comeback               = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_comeback);
        ic_sharepreview_botttom_btn_savdfile = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_savdfile);
        ic_sharepreview_botttom_btn_sharepic             = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_sharepic);
        ic_sharepreview_botttom_btn_theme            = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_theme);
        ic_sharepreview_botttom_btn_settings            = (Button) findViewById(R.id.ic_sharepreview_botttom_btn_settings);


        wv = (WebView) findViewById(R.id.display_webView);

        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);         //用于设置webview放大，如果设置为false，那么该webview不支持放大，反之即反
        wv.getSettings().setJavaScriptEnabled(true);

        wv.requestFocusFromTouch();

        wv.getSettings().setDisplayZoomControls(false);
        // Every link the page opens is loaded in this same WebView; returning true tells the
        // WebView the URL has been handled here.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
        // The chosen stylesheet path lives under the key "cssPaht" in the "cssStyleInfo"
        // preferences; with nothing stored it defaults to githubLifer.css in notes/css, and
        // createWebViewHtml falls back further when that file is missing.
        SharedPreferences cssStyleInfo = getSharedPreferences("cssStyleInfo", Context.MODE_PRIVATE);
        String cssGithub2 = Environment.getExternalStorageDirectory() + "/notes/css/githubLifer.css";
        String cssPath = cssStyleInfo.getString("cssPaht",cssGithub2);

        createWebViewHtml(contentWebviewHTML,cssPath);

//  返回
        ic_sharepreview_botttom_btn_comeback.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // The activity finishes first;
                                                    // overridePendingTransition then sets the slide
                                                    // animations used for this exit.
                                                    WebviewCustomCSSActivity.this.finish();
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                                }
                                            }
        );

        //  保存截图
        ic_sharepreview_botttom_btn_savdfile.setOnClickListener(new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View v) {

                                                                       // The name is "iMoodNote" plus getCurrentTime(), so
                                                                       // two saves within the same second share a name and
                                                                       // the older file is deleted below.
                                                                       String pathName = Environment
                                                                               .getExternalStorageDirectory() + "/notes/" + "iMoodNote" +getCurrentTime() + ".png";

                                                                       File dir = new File(Environment
                                                                               .getExternalStorageDirectory() + "/notes/");
                                                                       File imageFile = new File(pathName);
                                                                               // mkdir creates only the notes folder itself, not
                                                                               // its parents. A stale file of the same name can
                                                                               // only exist if the folder already existed, so it is
                                                                               // deleted just in that branch.
                                                                               if (!dir.exists()) {
                                                                           dir.mkdir();
                                                                       } else {
                                                                           if (imageFile.exists()) {
                                                                               imageFile.delete();
                                                                           }
                                                                       }

                                                                       // getSnapshot2 returns true only after the bitmap
                                                                       // has been written; on failure nothing is scanned
                                                                       // and no Snackbar appears.
                                                                       if (getSnapshot2(wv, pathName)) {
                                                                               // Both the broadcast and MediaScannerConnection ask
                                                                               // the media scanner to index the new image so it
                                                                               // shows up in the gallery; the scan callback only
                                                                               // logs the resulting path and URI.
                                                                               Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                           intent.setData(Uri.fromFile(imageFile));
                                                                           sendBroadcast(intent);

                                                                           MediaScannerConnection.scanFile(WebviewCustomCSSActivity.this, new String[]{imageFile.toString()}, null,
                                                                                   new MediaScannerConnection.OnScanCompletedListener() {
                                                                                       public void onScanCompleted(String path, Uri uri) {
                                                                                           Log.i("ExternalStorage", "Scanned " + path + ":");
                                                                                           Log.i("ExternalStorage", "-> uri=" + uri);
                                                                                       }
                                                                                   });

                                                                           // The message names the notes folder rather than the
                                                                           // file, since the file name carries the timestamp.
                                                                           Snackbar.make(WebviewCustomCSSActivity.this.findViewById(android.R.id.content).getRootView(), "已保存至" + Environment
                                                                                   .getExternalStorageDirectory()  + "/notes/目录下", Snackbar.LENGTH_SHORT).show();

                                                                       }

                                                                                 }
                                                                   }
        );

// 分享图片
        //  保存截图并且分享
        ic_sharepreview_botttom_btn_sharepic.setOnClickListener(new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {

// 新建图片文件
                                                                            String pathName = Environment
                                                                                    .getExternalStorageDirectory() + "/notes/"+ "iMoodNote" + getCurrentTime() + ".png";  //要保存的图片格式

                                                                            // Same folder and file preparation as the save
                                                                            // button, so sharing also leaves the image on
                                                                            // external storage.
                                                                            File dir = new File(Environment
                                                                                    .getExternalStorageDirectory() + "/notes/");
                                                                            File imageFile = new File(pathName);
                                                                            if (!dir.exists()) {
                                                                                dir.mkdir();
                                                                            } else {
                                                                                if (imageFile.exists()) {
                                                                                    imageFile.delete();
                                                                                }
                                                                            }

                                                                            // The file is shared only after a successful
                                                                            // snapshot.
                                                                            if (getSnapshot2(wv, pathName)) {

                                                                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                                                shareIntent.setType("image/*");

                                                                                Uri uri = FileProvider.getUriForFile(WebviewCustomCSSActivity.this, getPackageName() + ".provider", imageFile);
                                                                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享我的优记");
                                                                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                // The chooser opens before the media scan is
                                                                                // requested, so sharing does not wait for indexing.
                                                                                startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));


// 用于将图片存入系统相册的数据库并同步
                                                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                                intent.setData(Uri.fromFile(imageFile));
                                                                                sendBroadcast(intent);

                                                                                MediaScannerConnection.scanFile(WebviewCustomCSSActivity.this, new String[]{imageFile.toString()}, null,
                                                                                        new MediaScannerConnection.OnScanCompletedListener() {
                                                                                            public void onScanCompleted(String path, Uri uri) {
                                                                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                                                                            }
                                                                                        });

                                                                            }

                                                                    }
                                                                }

        );


  //  选择主题
        ic_sharepreview_botttom_btn_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



// 选择已存在的CSS样式
        ic_sharepreview_botttom_btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The css folder is scanned on every click, so files added while the activity is
                // open show up in the list.
                final List<String> fileListAdapter = new ArrayList<String>();

                List<String> cssFiles = getSuffixFile(Environment.getExternalStorageDirectory() + "/notes/css/", ".css");
                // path_list and name_list are parallel arrays filled in listing order, and the
                // dialog rows are built in that same order, so a clicked row's position indexes
                // straight into path_list.
                final String[] path_list= new String[cssFiles.size()];   // path_list[i] 即是循环出来的路径地址
                final String[] name_list= new String[cssFiles.size()];   // name_list[i] 即是循环出来的文件名称

                for (int i=0;i<cssFiles.size();i++) {
                    path_list[i]=cssFiles.get(i);
                    name_list[i]=getFileName(cssFiles.get(i));
                    fileListAdapter.add(name_list[i]);
                } // 将已有的css样式名称加入到数组

                AlertDialog.Builder builder;
                    // The dialog uses the custom theme and takes its content from the inflated
                    // alertdialog_custom_css layout.
                    builder = new AlertDialog.Builder(WebviewCustomCSSActivity.this, R.style.CustomTailDialogTheme);

                LayoutInflater inflater = LayoutInflater.from(WebviewCustomCSSActivity.this);
                View layout = inflater.inflate(R.layout.alertdialog_custom_css, null);
                builder.setView(layout); // 把自定义对话框样式赋值给  Dialog对象
                ListView alertdialog_custom_css_listview_choose = (ListView)layout.findViewById(R.id.alertdialog_custom_css_listview_choose);


              //  First Step   自定义列表项式  也就是 Item
                ArrayList<HashMap<String, Object>> lstMap = new ArrayList<HashMap<String, Object>>();

                // The adapter is built before lstMap is filled; SimpleAdapter keeps the list it is
                // given, so the rows added in the loop below still appear.
                SimpleAdapter adapter = new SimpleAdapter(WebviewCustomCSSActivity.this, lstMap, //创建一个SimpleAdapter
                        R.layout.dialog_custom_css_list_item_format, //对应Item布局文件
                        new String[]{"text"},  //give the column names of the database here
                        new int[]{R.id.tx_drawer_text}); //Item中对应控件


                // Each row is a map holding one entry, "text", bound to tx_drawer_text in the item
                // layout.
                for(int i = 0; i < name_list.length; i++) {
                    HashMap<String, Object> map_custom_css = new HashMap<String, Object>();  //使用一个Map
                    map_custom_css.put("text",name_list[i] ); // 通过遍历 循环展示  对面的css名称
                    lstMap.add(map_custom_css);  // 将遍历的结果叠加在  lstMap List 中去  lstMap 是要传给 SimpleAdapter 里面的第二个参数
                }

                // 将 listview 和 adapter 关联
                alertdialog_custom_css_listview_choose.setAdapter(adapter);
                // show() creates and displays the dialog; its window exists only from here on, so
                // the placement and listeners are set afterwards.
                final AlertDialog cssdialog = builder.show();

                Window window  = cssdialog.getWindow();
// 设置 Dialog 效果和背景
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams p = cssdialog.getWindow().getAttributes();
                cssdialog.getWindow().setAttributes(p);

// 创建dialog后 给 listview 的每一个item加上点击事件
                alertdialog_custom_css_listview_choose.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Valid because rows and path_list share the same order; an empty
                                // folder yields no rows, so no index can go out of range.
                                String cssPath = path_list[position] ;

                                // 保存所选的css样式路径
                                SharedPreferences sharePreference = getSharedPreferences("cssStyleInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharePreference.edit();
                                editor.putString("cssPaht",cssPath);
                                // commit writes synchronously, so the choice is also used the next
                                // time onCreate reads the preference; the page is re-rendered with
                                // cssPath directly rather than from preferences.
                                editor.commit(); //提交修改

                                // Rendering starts again from the original note text, not from the
                                // previously generated HTML. Picking a row does not close the
                                // dialog.
                                createWebViewHtml(contentWebviewHTML,cssPath);

                            }
                        }
                );

                // 点击其他地方可消除对话框
                cssdialog.setCanceledOnTouchOutside(true);  //False则不消除对话框， 这里用true则点击外面可消除对话框



            }
        });

    }



    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first steps through the WebView's own history, such as links opened inside the page,
     * and falls back to the normal back behaviour only when there is nothing to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean result=false;
        if((keyCode==KeyEvent.KEYCODE_BACK)&&wv.canGoBack()){
            wv.goBack();
            result=true;
        }else
            result=super.onKeyDown(keyCode, event);
        return  result;
    }

    void createWebViewHtml(String rawContent,String cssPath){

                        // 给webView填充富文本
                        String content2 = rawContent;


                        String re1 = "(!)";
                        String re2 = "(\\[)";
                        String re3 = "(图)";
                        String re4 = "(片)";
                        String re5 = "(\\])";
                        String re7 = "(\\()";
                        String re9 = ".*?";	// Non-greedy match on filler :: 匹配任意长度的任意字符(包括空)
                        String re10 = "(\\/)";
                        String re11 = ".*?";
                        String re19 = "(\\$).*?";
                        String re24 = "(\\))";


                        // Matches "![图片](", then any text, a "/", any text, a "$", any text and a
                        // closing ")". DOTALL lets the filler span lines, and the non-greedy parts
                        // keep each match as short as possible.
                        Pattern mmImageTailPattern = Pattern.compile(re1+re2+re3+re4+re5+re7+re9+re10+re11+re19+re24,Pattern.CASE_INSENSITIVE | Pattern.DOTALL  );
                        Matcher mmImageMatcher = mmImageTailPattern.matcher(content2);
                        // The matcher keeps scanning the original string while replacements build
                        // up in content2, so each replacement leaves the scan itself untouched.
                        while (mmImageMatcher.find()) {
                            String pathMD = mmImageMatcher.group().toString();
                            String pathraw = mmImageMatcher.group(0) ;

                            // Inside one match, the greedy ".*" runs up to the last image
                            // extension, so group(0) ends exactly where the file name ends and its
                            // length marks where the path stops.
                            String re111 = re1 + re2 + re3 + re4 + re5 +re7 + ".*\\.(?i)(jpg|jpeg|gif|bmp|png|PNG|JPG)";
                            Pattern mmImageTailPattern2 = Pattern.compile(re111, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                            Matcher mmImageMatcher2 = mmImageTailPattern2.matcher(pathraw);
                            if (mmImageMatcher2.find()) {
                                // The path is taken from index 13 of the match up to the end of
                                // that extension match.
                                String path = pathMD.substring(13,mmImageMatcher2.group(0).length() );
                                File file = new File(path);
                                if(file.exists()){
                                    if(file.exists()){
                                        // replace is a literal replacement and hits every
                                        // identical occurrence, so a link written twice turns into
                                        // two markers.
                                        content2 = content2.replace(pathMD, "@img"+file.getAbsolutePath()+"img@");

                                    }
                                }
                            }
                        }

                        // Finds the markers left by the first pass, using non-greedy matching so
                        // that two markers on one line stay separate.
                        Pattern p = Pattern
                                .compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
                        Matcher mt = p.matcher(content2);
                        List<String> list = new ArrayList<String>();
                        while (mt.find()) {
                            String pathimg = mt.group().toString();
                            // Strips the four-character "@img" prefix and "img@" suffix; for
                            // example "@img/x/y.pngimg@" yields "/x/y.png".
                            String path = pathimg.substring(4, pathimg.length() -4);
                            if (path.substring(path.length() - 3, path.length())
                                    .equals("mp3")) {  // 如果图片路径以MP3录音结尾，则替换路径为MP3图标
                                path = path.substring(0, path.length() - 3) + "png";  // MP3文件的录音图小图标
                            }
                            File file = new File(path);
                            // A marker whose file no longer exists is removed from the text, so no
                            // broken image is rendered.
                            if (!file.exists()) {
                                content2 = content2.replace(pathimg, "");
                            } else {
                                if (file.exists()) {
                                    list.add(path);
                                }
                            }
                        }


                        // Each collected path replaces its marker with "</p>", an image tag whose
                        // src is the absolute path, and "<p>", so the image ends the current
                        // paragraph and the text after it starts a new one.
                        for (int i = 0; i < list.size(); i++) {
                            content2 = content2.replaceAll(
                                    "(@)(i)(m)(g)" + list.get(i) + "(i)(m)(g)(@)",
                                    "</p>" + "<image  src=\"" + list.get(i) + "\"/>"
                                            + "<p>");
                        }


        // The page always goes to the same file, notes/iMoodTextshare.html, so each render
        // replaces the last one.
        String htmlPath = Environment
                .getExternalStorageDirectory() + "/notes/" + "iMoodTextshare.html";
        File notesDir = new File(Environment
                .getExternalStorageDirectory() + "/notes/");
        File htmlFile = new File(htmlPath);
        // A new notes folder cannot hold an old page, so the old file is deleted only when the
        // folder already existed.
        if (!notesDir.exists()) {
            notesDir.mkdir();
        } else {
            if (htmlFile.exists()) {
                htmlFile.delete();
            }
        }
        // Putting newlines around every ``` puts each fence on a line of its own, which Markdown
        // needs to see a code block; for example "a```b" becomes "a\n```\nb".
        String code1 ="\n" + "```" + "\n";

        String markdown = content2.replaceAll("```",code1);

        //替换换行
        String markdownWithBreaks = markdown.replaceAll("\n","  \n");

        // Marked returns an HTML fragment; write2SDCard adds the document around it.
        String html = Marked.marked(markdownWithBreaks);

        String path = Environment.getExternalStorageDirectory() + "/notes/" + "iMoodTextshare.html";
        // The notes folder was created above, so mkdir can create the css subfolder inside it.
        String cssFolder = Environment.getExternalStorageDirectory() + "/notes/css/";
        File cssFolderFile = new File(cssFolder);
        if (!cssFolderFile.exists()){
            cssFolderFile.mkdir();
        }

        // 准备好写入的文件
        File saveFile = new File(path);
        String cssPathgithub = Environment.getExternalStorageDirectory() + "/notes/css/" + "githubLifer.css";
        File cssPathUser = new File(cssPath);
        File cssPathgithubF =new File(cssPathgithub);

        //  如果是用户自定义的文件存在
        if (cssPathUser.exists()) {

            if (write2SDCard(saveFile, html,cssPath)) {
                wv.loadUrl("file://" + path);
            }

        }  else  if(cssPathgithubF.exists()){

                    if (write2SDCard(saveFile, html,cssPathgithub)) {
                        wv.loadUrl("file://" + path);
                    }
                }

        else {

                        /*  将assets中的css文件复制到 cssFolder */
                    String cssPathgithub2 = Environment.getExternalStorageDirectory() + "/notes/css/" + "githubLifer.css";


            // Assets2Sd copies only when the destination is missing; if the copy fails, readSDFile
            // later returns an empty string and the page renders with only the built-in rules.
            Assets2Sd(this, "githubLifer.css",cssPathgithub2);

                if (write2SDCard(saveFile, html,cssPathgithub2)) {
                    wv.loadUrl("file://" + path);
                    }

        }

    }

    /**
     * Returns false without writing when saveFile is null or the text is null or empty. Otherwise
     * it inlines the CSS file into a style block that follows the fixed rules limiting paragraph
     * and image width to 100%, so the chosen stylesheet can override them. The page therefore
     * needs no external stylesheet. Any exception during the write turns the result false.
     */
    boolean write2SDCard(File saveFile, String text,String cssPath) {
        boolean result = false;
        if (saveFile != null && !TextUtils.isEmpty(text)) {
            result = true;

                String css=readSDFile(cssPath);
                String start = "<!doctype html>\n" + "<html>\n" + "<head>\n" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\">" +
                        "   <meta charset=\"utf-8\"/>\n" + "<style>p{max-width: 100%; width:auto; height:auto;word-break:break-all}</style>\n" +
                        "<style>img{max-width: 100%; width:auto; height:auto;}</style>\n" +
                        "<style>" + css + "</style>" +
                        "  <title>" + "优记APP" + "</title>\n" + "</head>\n" + "<body>\n" + "  <div id=\"content\">";
                String baseEnd= "</div></body>\n" + "</html>";
                String s = start + text + baseEnd;


            try {
                FileOutputStream os = new FileOutputStream(saveFile);
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the page's meta charset.
                os.write(s.getBytes());
                os.close();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the file one byte at a time, appending each byte as one char. A missing or unreadable
     * file is logged and gives whatever was read so far, an empty string when the file could not
     * be opened.
     */
    public String readSDFile(String fileName){
        StringBuffer sb=new StringBuffer();
        File file=new File(fileName);
        try {
            FileInputStream fis=new FileInputStream(file);
            int c;
            while((c=fis.read())!=-1){
                sb.append((char)c);
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /*
    从assets目录下copy文件至指定的SD卡目录下
    */
    public static void Assets2Sd(Context context, String fileAssetPath, String fileSdPath) {
        File file = new File(fileSdPath);
        if (!file.exists()) {
            try {
                copyBigDataToSD(context ,fileAssetPath, fileSdPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    从assets目录中复制单个文件
    */
    public static void copyBigDataToSD(Context context,String fileAssetPath, String strOutFileName) throws IOException {
        OutputStream myOutput = new FileOutputStream(strOutFileName);
        InputStream myInput = context.getAssets().open(fileAssetPath);
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }

    /**
     * Returns the absolute paths of plain files directly in folder whose names end with suffix
     * (case-sensitive, no subfolders), in the order listFiles gives them. When folder is missing
     * or not a directory the list is empty.
     */
    public List<String> getSuffixFile(String folder,String suffix)
    {

        List<String> files=new ArrayList<String>();
        File f=new File(folder);
        if(!f.isDirectory())
        {
            // 没有该文件夹时返回空表，调用处直接取 size()
        }
        else
        {
            File[] subFiles=f.listFiles();
            for(File subFile:subFiles)
            {
                if(subFile.isFile() && subFile.getName().endsWith(suffix))
                { // 判断是文件还是文件夹
                    files.add(subFile.getAbsolutePath());
                }
            }
        }

        return files;
    }


    // 从地址中获取文件名称
    public String getFileName (String pathandname){

        int end= pathandname.lastIndexOf(".");
        int start=pathandname.lastIndexOf("/");

        if(start!=-1 && end!=-1){

            return  pathandname.substring(start+1, end);
        }else{
            return null;
        }
    }

    /**
     * 截取webView快照(webView加载的整个内容的大小)
     * @param path 保存的路径
     */
    private void getSnapshot(String path){

        //创建一个与该 View 相同大小的缓存区
        float scale = wv.getScale();
        int width = wv.getWidth();
        int height = (int) (wv.getContentHeight()
                * scale + 0.5);

        // ARGB_8888 takes four bytes per pixel, so a 1080 by 2400 snapshot needs about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        wv.draw(canvas);

        try{
            //保存图片到sd卡上
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            Snackbar.make(WebviewCustomCSSActivity.this.findViewById(android.R.id.content).getRootView(), "已保存至" + Environment
                    .getExternalStorageDirectory()  + "/notes/目录下", Snackbar.LENGTH_SHORT).show();

            //如果不释放的话，不断取屏幕快照有可能会内存不足
            bitmap.recycle();
        }catch (Exception e){

        }
    }


        /**
         * Builds a timestamp for file names: year, month (Calendar months start at 0, hence +1)
         * and day without padding, then hour, minute and second padded to two digits each, so
         * 9:05:30 ends in "090530".
         */
        public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        String temSECOND ="" + calendar.get(Calendar.SECOND);
        String temMINUTE ="" + calendar.get(Calendar.MINUTE);
        String temHOUR ="" + calendar.get(Calendar.HOUR_OF_DAY);
        if (calendar.get(Calendar.SECOND)<=9){
            temSECOND ="0" + calendar.get(Calendar.SECOND);
        }
        if (calendar.get(Calendar.MINUTE)<=9){
            temMINUTE ="0" + calendar.get(Calendar.MINUTE);
        }
        if (calendar.get(Calendar.HOUR_OF_DAY)<=9){
            temHOUR ="0" + calendar.get(Calendar.HOUR_OF_DAY);
        }
        return ""+ calendar.get(Calendar.YEAR)
                +( calendar.get(Calendar.MONTH)+1) +calendar.get(Calendar.DAY_OF_MONTH)
                + temHOUR + temMINUTE + temSECOND ;
    }


    /**
     * 截取webView快照(webView加载的整个内容的大小)
     * @param path 保存的路径
     */
    private boolean getSnapshot2(WebView webView, String path){

        float scale = webView.getScale();
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight()
                * scale + 0.5);
        Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);

        boolean result = false;
        try{
            //保存图片到sd卡上
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            //如果不释放的话，不断取屏幕快照有可能会内存不足
            bitmap.recycle();
            result = true;

        }catch (Exception e){

        }

        return result;
    }

}
