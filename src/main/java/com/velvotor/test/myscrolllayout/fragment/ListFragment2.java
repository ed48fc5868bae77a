/*
 * Shows the note rows of the local SQLite table "mynote" that have mode 0 in a pull-to-refresh
 * list inside a scrollable layout, and opens an action dialog when a row is tapped. The dialog can
 * mark a note deleted, open a share preview, back the note up to Bmob, or publish it as a web
 * page. Publishing rewrites the note's Markdown image links into markers, batch-uploads the
 * referenced images, swaps each marker for an image tag, renders HTML with Marked, writes it to
 * external storage, uploads it and saves an OpenWebPage record. The fields index_Position and top
 * carry the scroll position from toSaveListState to toRestoreList around each showList rebuild.
 * The field content2 holds the note text while the asynchronous upload callbacks rewrite it.
 */
package com.velvotor.test.myscrolllayout.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartezo.lifer.R;
import com.gartezo.lifer.SharePreviewActivity;
import com.gartezo.mydatabase.DBHelper;
import com.velvotor.test.clouddata.MyUser;
import com.velvotor.test.clouddata.OpenWebPage;
import com.velvotor.test.clouddata.PrivateCloudNote;
import com.velvotor.test.clouddata.UserBuy;
import com.velvotor.test.myscrolllayout.fragment.base.ScrollAbleFragment;

import io.github.gitbucket.markedj.Marked;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import markdowntohtml.MDUtil;

/**
 * Fragment whose getScrollableView exposes the inner ListView, so the surrounding scrollable
 * layout works with the list and not with the pull-to-refresh wrapper.
 */
public class ListFragment2 extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    private ListView mListview;
    PullToRefreshListView mPullToRefreshView;
    private ILoadingLayout loadingLayout;
    /**
     * Working copy of the note being published. Because it is a field, the upload callback reads
     * and rewrites the same string that the click handler prepared.
     */
    String content2="";
    /**
     * Last file index reported by the batch upload's onProgress.
     */
    int currentUploadPic=0;
    /**
     * Stays 0 until the UserBuy query in onCreateView returns. A tap made before then sees 0, so
     * the publish action is not made visible.
     */
    int userGrade=0;
    /**
     * First visible list position, saved by toSaveListState and used by toRestoreList.
     */
    int index_Position=0;
    /**
     * Pixel offset of the first visible child from the list's top edge, paired with
     * index_Position.
     */
    int top=0;

    public static ListFragment2 newInstance() {
        return new ListFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the view without attaching it to the parent container, as a fragment's
        // onCreateView requires.
        View view =inflater.inflate(R.layout.fragment_list2, container, false);

        mPullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.listview);
        loadingLayout = mPullToRefreshView.getLoadingLayoutProxy();
        // Only pull-down is enabled. Elsewhere setMode is only ever given PULL_FROM_START or
        // DISABLED, so onPullUpToRefresh never fires.
        mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mListview = mPullToRefreshView.getRefreshableView();
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull is disabled while showList rebuilds the adapter synchronously.
                // onRefreshComplete then runs right after the new data is in place, and the last
                // line turns pulling back on.
                mPullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                showList();
                mPullToRefreshView.onRefreshComplete();
                mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // Records the scroll position, builds the adapter, then restores the position, because
        // setting a new adapter resets the list to the top. On first creation the list has no
        // children, so the saved position is 0 with a top of 0.
        toSaveListState();
        showList();
        toRestoreList();


        // Looks up the current user's UserBuy records, up to 50 of them. The lookup is
        // asynchronous and only sets userGrade when it succeeds.
        MyUser userInfo = BmobUser.getCurrentUser(MyUser.class);
        BmobQuery<UserBuy> query = new BmobQuery<UserBuy>();
        query.addWhereEqualTo("author", userInfo);
        query.setLimit(50);
        query.findObjects(new FindListener<UserBuy>() {
            @Override
            public void done(List<UserBuy> lists, BmobException e) {
                if (e == null) {
                    // Every record overwrites userGrade, so the grade of the last record returned
                    // wins. Integer.parseInt throws if a grade is null or not numeric.
                    if (lists.size() > 0) {
                        for (UserBuy lis:lists){
                            userGrade = Integer.parseInt(lis.getGrade());
                        }
                    }

                }
            }

        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DBHelper dbhelper = new DBHelper(getActivity());
                SQLiteDatabase db = dbhelper.getReadableDatabase();
                // getItemAtPosition returns the adapter's own cursor, already moved to the tapped
                // row, so the columns read below belong to that note.
                Cursor cursort = (Cursor) mListview.getItemAtPosition(position);
                int tid = cursort.getInt(cursort.getColumnIndex("tid"));
                String title = cursort.getString(cursort.getColumnIndex("subtitle"));
                String subtitle =cursort.getString(cursort.getColumnIndex("title"));
                String preview = cursort.getString(cursort.getColumnIndex("preview"));
                String content = cursort.getString(cursort.getColumnIndex("content"));
                String todolist = cursort.getString(cursort.getColumnIndex("backgroundmusic"));
                String category = cursort.getString(cursort.getColumnIndex("category"));
                String weather = cursort.getString(cursort.getColumnIndex("weather"));
                String updatetime = cursort.getString(cursort.getColumnIndex("updatetime"));
                // Closing this cursor closes the adapter's data. The showList call below gives the
                // list a new adapter over a fresh cursor, wrapped in save and restore so the
                // scroll position stays put.
                cursort.close();
                toSaveListState();
                showList();
                toRestoreList();

                // The positive callback does nothing. The real actions are the four clickable rows
                // in the custom view, which are wired up after show().
                final MaterialDialog dialog  = new MaterialDialog.Builder(getActivity())
                        .title(title)
                        .customView(R.layout.dialog_show_item_click_action_local)
                        .negativeText("取消")
                        .positiveText("确定")
                        .negativeColor(Color.parseColor("#99000000"))
                        .positiveColor(Color.parseColor("#99000000"))
                        .callback(new MaterialDialog.SimpleCallback(){
                            @Override
                            public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {

                            }

                        })
                        .build();
                dialog.show();
                final TextView click_action_preview = (TextView) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_preview_local);
                final LinearLayout click_action_1 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_1_local);
                final LinearLayout click_action_2 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_2_local);
                final LinearLayout click_action_3 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_3_local);
                final LinearLayout click_action_4 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_4_local);

                click_action_preview.setText(preview);

                click_action_1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Soft delete: the row stays in "mynote" but gets mode "3". Because
                        // showList only selects mode 0, the note drops out of the list.
                        DBHelper dbhelperRe = new DBHelper(getContext()); //数据库助手类
                        SQLiteDatabase dbRe = dbhelperRe.getWritableDatabase(); //取得数据库操作实例
                        ContentValues valuesRe = new ContentValues();
                        valuesRe.put("mode", "3");
                        dbRe.update("mynote", valuesRe, "tid=?", new String[]{"" + tid});
                        dbRe.close();
                        // The list is not saved again here, so toRestoreList reuses the position
                        // that was saved when the row was tapped.
                        showList();
                        toRestoreList();
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "已删除！", Snackbar.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                click_action_2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent3 = new Intent(getActivity(), SharePreviewActivity.class);
                        // Passes the note's tid and update time to SharePreviewActivity as extras.
                        intent3.putExtra("mynote_id", tid);
                        intent3.putExtra("mynote_date", updatetime);
                        startActivity(intent3);
                    }
                });
                click_action_3.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Copies the tapped note's columns into a PrivateCloudNote owned by the
                        // current user and saves it asynchronously. The dialog closes at once
                        // without waiting for the result.
                        MyUser user = BmobUser.getCurrentUser(MyUser.class);
                        PrivateCloudNote post = new PrivateCloudNote();
                        post.setAuthor(user);
                        post.setTitle(title);
                        post.setSubtitle(subtitle);
                        post.setPreview(preview);
                        post.setContent(content);
                        post.setCategory(category);
                        post.setTodolist(todolist);
                        post.setWeather(weather);
                        post.setUpdatetime(updatetime);
                        post.setModifiedname(user.getUsername());
                        post.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                // The snackbar is shown only if the fragment is still attached
                                // when the save finishes. A failed save shows nothing.
                                if (e == null && getActivity() != null) {
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "云备份成功！", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                });


                // The publish row is made visible only when userGrade is above 1. Otherwise it
                // keeps whatever visibility the dialog layout gives it.
                if (userGrade>1){
                    click_action_4.setVisibility(View.VISIBLE);
                }
                click_action_4.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content),"正在生成链接！", Snackbar.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Publishing starts from the raw Markdown. Image links are first turned
                        // into @img…img@ markers, and those markers are then resolved to uploaded
                        // URLs.
                        content2=content;
                        {
                            // Matches image links of the form ![图片](<path>/1000$1000)
                            String re1 = "(!)";
                            String re2 = "(\\[)";
                            String re3 = "(图)";
                            String re4 = "(片)";
                            String re7 = "(\\])";
                            String re8 = "(\\()";
                            String re9 = ".*?";    // Non-greedy match on filler
                            String re14= "(\\/)";
                            String re15= "(1)";
                            String re16= "(0)";
                            String re17= "(0)";
                            String re18= "(0)";
                            String re19= "(\\$)";
                            String re20= "(1)";
                            String re21= "(0)";
                            String re22= "(0)";
                            String re23= "(0)";
                            String re24= "(\\))";
                            // DOTALL lets the non-greedy filler cross line breaks. It still
                            // matches the shortest text up to the first "/1000$1000)", so two
                            // links in a row become two separate matches.
                            Pattern p = Pattern.compile(re1+re2+re3+re4+re7+re8+re9+re14+re15+re16+re17+re18+re19+re20+re21+re22+re23+re24,Pattern.CASE_INSENSITIVE | Pattern.DOTALL );
                            Matcher mt = p.matcher(content2);
                            while (mt.find()){
                                String pathMD = (mt.group()).toString();
                                String path = pathMD.substring(13, pathMD.length() - 11);
                                File file = new File(path);
                                if (file.exists()) {
                                    if (file.exists()) {
                                        // Only links whose file exists become markers.
                                        // String.replace swaps every copy of that exact link text,
                                        // and links to missing files stay as plain Markdown.
                                        content2=content2.replace(pathMD, "@img" + file.getAbsolutePath() + "img@");
                                    }
                                }
                            }
                        }

                        // Non-greedy, so two markers next to each other are matched one at a time
                        // and not as a single span.
                        Pattern p = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
                        Matcher mt = p.matcher(content2);
                        List<String> list = new ArrayList<>();
                        while(mt.find()) {
                            String pathimg = (mt.group()).toString();
                            // Strips the four-character "@img" prefix and "img@" suffix to get the
                            // bare path.
                            String path = pathimg.substring(4, pathimg.length() - 4);
                            // A path ending in "mp3" is swapped for the same path ending in "png".
                            // For example, "/sdcard/x.mp3" becomes "/sdcard/x.png", and that file
                            // is the one checked and uploaded.
                            if (path.substring(path.length() - 3, path.length()).equals("mp3")) {
                                path = path.substring(0, path.length() - 3) + "png";
                            }
                            File file = new File(path);
                            // A marker whose file is missing is removed from the text. Each
                            // existing path is added in order of appearance, so an image used
                            // twice is listed, and uploaded, twice.
                            if (!file.exists()) {
                                content2=content2.replace(pathimg, "");
                            } else if(file.exists()){
                                list.add(path);
                            }
                        }
                        // filePaths keeps the order of list, and the URL pairing in onSuccess
                        // depends on that order.
                        final String[] filePaths = list.toArray(new String[list.size()]);
                        final String htmlPath = Environment.getExternalStorageDirectory() + "/notes/iMoodTextshare.html";
                        final File notesDir = new File(Environment.getExternalStorageDirectory() + "/notes/");
                        final File htmlFile= new File(htmlPath);
                        //上传的所有图片都在这里了，所以这个地方是批量上传图片文件
                        if (!notesDir.exists()){
                            notesDir.mkdir();
                        }else if(htmlFile.exists()){
                            htmlFile.delete();
                        }
                        // With images, the HTML is built inside the batch upload callback. With
                        // none, it is built right away in the else branch.
                        if (list.size()>0) {
                            BmobFile.uploadBatch(filePaths, new UploadBatchListener() {
                                @Override
                                public void onSuccess(List<BmobFile> files, List<String> urls) {
                                    // onSuccess can fire before every file is done. The HTML is
                                    // built only once urls holds a url for every file.
                                    if (urls.size() == filePaths.length) {
                                        // Spaces become &nbsp; only in this image branch, and
                                        // before the markers are replaced. The no-image branch
                                        // keeps ordinary spaces.
                                        content2 = content2.replace(" ", "&nbsp;");
                                        for (int i = 0; i < urls.size(); i++) {
                                            // urls.get(i) is paired with filePaths[i], so
                                            // this relies on the upload returning URLs in request
                                            // order. The path is spliced into the pattern as raw
                                            // regex text, so characters like '.' or '$' in it are
                                            // read as regex syntax.
                                            content2 = content2.replaceAll("(@)(i)(m)(g)" + filePaths[i] + "(i)(m)(g)(@)", "</p><image  src=\"" + urls.get(i) + "\"/><p>");
                                        }
                                        // Each ``` fence is wrapped in newlines so that Marked
                                        // sees it on a line of its own. For example, "a```b"
                                        // becomes "a\n```\nb".
                                        String codeBlock = "\n```\n";
                                        String replaceAll = content2.replaceAll("```", codeBlock);
                                        // Converts the prepared Markdown to an HTML string, which
                                        // write2SDCard then writes to the fixed share path.
                                        String myhtml = Marked.marked(replaceAll);
                                        String path = Environment.getExternalStorageDirectory() + "/notes/iMoodTextshare.html";
                                        File saveFile = new File(path);
                                        // htmlFile points to the same path as saveFile, so the
                                        // BmobFile below uploads the HTML just written.
                                        boolean isSuccess = MDUtil.write2SDCard(saveFile, myhtml);
                                        if (isSuccess) {
                                            // bmobFile.upload is the only step that runs after a
                                            // successful write.
                                            final BmobFile bmobFile = new BmobFile(htmlFile);
                                            if (isSuccess) {
                                                bmobFile.upload(new UploadFileListener() {
                                                    @Override
                                                    public void done(BmobException e) {
                                                        // Once the HTML upload succeeds, the file URL is
                                                        // shown and an OpenWebPage record is saved. Its page
                                                        // URL comes from getFileUrl and its delete URL from
                                                        // getUrl, both read from the same uploaded BmobFile.
                                                        if (e == null) {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), bmobFile.getFileUrl(), Snackbar.LENGTH_SHORT).show();
                                                            // The record stores the original Markdown from the
                                                            // tapped row, not the rewritten content2.
                                                            OpenWebPage post = new OpenWebPage();
                                                            MyUser user = BmobUser.getCurrentUser(MyUser.class);
                                                            post.setAuthor(user);
                                                            post.setTitle(title);
                                                            post.setPreview(preview);
                                                            post.setContent(content);
                                                            post.setBmobFile(bmobFile);
                                                            post.setPageUrl(bmobFile.getFileUrl());
                                                            post.setDeleteUrl(bmobFile.getUrl());
                                                            post.save(new SaveListener<String>() {
                                                                @Override
                                                                public void done(String s, BmobException e) {
                                                                    if (e == null) {
                                                                        if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链已生成完毕！", Snackbar.LENGTH_SHORT).show();
                                                                    } else {
                                                                        if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！" + e, Snackbar.LENGTH_SHORT).show();

                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！" + e, Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            // The HTML could not be written to storage, so nothing
                                            // is uploaded.
                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！", Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int statuscode, String errormsg) {
                                    // A failed batch leaves the HTML unbuilt.
                                    if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！" + errormsg, Snackbar.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
                                    //1、curIndex--表示当前第几个文件正在上传
                                    //2、curPercent--表示当前上传文件的进度值（百分比）
                                    //3、total--表示总的上传文件数
                                    //4、totalPercent--表示总的上传进度（百分比）
                                    currentUploadPic=curIndex;
                                }
                            });
                        }else{
                            // Same rendering and upload path as the image branch, minus the marker
                            // replacement and the &nbsp; conversion. content2 here is the text
                            // left after markers for missing files were removed.
                            String codeBlock = "\n```\n";
                            String replaceAll = content2.replaceAll("```", codeBlock);
                            String myhtml = Marked.marked(replaceAll);
                            String path = Environment.getExternalStorageDirectory() + "/notes/iMoodTextshare.html";
                            File saveFile = new File(path);
                            boolean isSuccess = MDUtil.write2SDCard(saveFile, myhtml);
                            if (isSuccess) {
                                // The upload reads the file at htmlFile, which is the same path
                                // write2SDCard just wrote.
                                final BmobFile bmobFile = new BmobFile(htmlFile);
                                if (isSuccess) {
                                    bmobFile.upload(new UploadFileListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), bmobFile.getFileUrl(), Snackbar.LENGTH_SHORT).show();
                                                // Saves the same OpenWebPage fields as the image
                                                // branch, again storing the original Markdown as
                                                // content.
                                                OpenWebPage post = new OpenWebPage();
                                                MyUser user = BmobUser.getCurrentUser(MyUser.class);
                                                post.setAuthor(user);
                                                post.setTitle(title);
                                                post.setPreview(preview);
                                                post.setContent(content);
                                                post.setBmobFile(bmobFile);
                                                post.setPageUrl(bmobFile.getFileUrl());
                                                post.setDeleteUrl(bmobFile.getUrl());
                                                post.save(new SaveListener<String>() {
                                                    @Override
                                                    public void done(String s, BmobException e) {
                                                        if (e == null) {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链已生成完毕！", Snackbar.LENGTH_SHORT).show();
                                                        } else {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！" + e, Snackbar.LENGTH_SHORT).show();

                                                        }
                                                    }
                                                });
                                            } else {
                                                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！" + e, Snackbar.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // The file write failed, so the failure snackbar is shown and no
                                // upload starts.
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                    }
                });



            }
        });

        return view;
    }

    @Override
    public View getScrollableView() {
        // Returns the ListView itself, not the PullToRefreshListView that wraps it.
        return mListview;
    }

    /**
     * Rebuilds the list from the database each time it is called. Callers that want to keep the
     * scroll position wrap it in toSaveListState and toRestoreList.
     */
    void showList(){
        DBHelper dbhelper = new DBHelper(getActivity());
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // tid is selected twice, once as _id, because CursorAdapter needs an _id column. The click
        // handler reads it back by name as tid. Rows are newest first by tid and limited to mode
        // 0, which excludes notes marked 3 by the delete action.
        String query="SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, category, weather, starstate" +
                " from mynote " +
                " where mode = 0" +
                " ORDER BY tid DESC ";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Binds the subtitle and preview columns to the two text views of each item row. The
            // adapter keeps the cursor open for as long as the list shows it.
            SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.listfragment2_item,
                    cursor,
                    new String[]{"subtitle","preview"},
                    new int[]{R.id.listfragment_2_tv_title,R.id.listfragment_2_tv_preview});
            mListview.setAdapter(cursorAdapter);
        }

        cursor = db.query("mynote", null, null, null, null, null, "tid desc");
        while (cursor.moveToNext()){
            cursor.getString(cursor.getColumnIndex("starstate"));
        }

        cursor.close();
    }

    public static String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row or column was found.
                cursor.close();
            }
        }
        return data;
    }

    private void toSaveListState(){
        // getFirstVisiblePosition is an adapter position, so it stays valid across the rebuild as
        // long as rows keep their order.
        index_Position = mListview.getFirstVisiblePosition();
        View v = mListview.getChildAt(0);
        // With no children, for example an empty or not yet laid out list, the offset is taken as
        // 0.
        top = (v == null) ? 0 : v.getTop();
    }
    private void toRestoreList(){
        // Scrolls so that the saved row sits top pixels below the list's top edge. If the rebuilt
        // list has fewer rows, ListView clamps the position.
        mListview.setSelectionFromTop(index_Position, top);
    }

}
