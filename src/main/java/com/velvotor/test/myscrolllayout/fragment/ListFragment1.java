/*
 * Shows the signed-in user's cloud notes from Bmob in a pull-to-refresh list inside a scrollable
 * layout, and offers per-note actions from a dialog. onCreateView wires the list, its adapter and
 * the item-click dialog, starts a query for the user's grade, then calls queryData. The
 * asynchronous callback of queryData fills the shared notes list that NoteListAdapter reads.
 * Pulling down reloads the first page and pulling up appends the page that curPage names. Tapping
 * a row reads the note back from the row's TextViews and offers four actions: delete it in the
 * cloud, open it in CloudPreviewActivity, copy it into the local SQLite note table, or, when
 * userGrade is above 1, publish it as an HTML page that is uploaded and recorded as an
 * OpenWebPage.
 */
package com.velvotor.test.myscrolllayout.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartezo.lifer.R;
import com.gartezo.mydatabase.DBHelper;
import com.velvotor.test.CloudPreviewActivity;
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

public class ListFragment1 extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * STATE_REFRESH doubles as page 0 when a pull-down calls queryData, and queryData ignores the
     * page for a refresh in any case.
     */
    private static final int STATE_REFRESH = 0;
    private static final int STATE_MORE = 1;
    ListView mMsgListView;
    PullToRefreshListView mPullToRefreshView;
    /**
     * Shared between queryData, which fills it on the query callback, and NoteListAdapter, which
     * reads it for count and items; the adapter sees changes only after notifyDataSetChanged.
     */
    List<PrivateCloudNote> notes = new ArrayList<PrivateCloudNote>();
    private ListView mListview;
    private ILoadingLayout loadingLayout;
    /**
     * Working copy of the clicked note's content for the publish action; it is rewritten step by
     * step (image links to markers, spaces to &nbsp;, markers to image tags) and is read later
     * inside the upload callbacks.
     */
    String content2 = "";
    int currentUploadPic = 0;
    /**
     * Filled asynchronously by the UserBuy query in onCreateView; until that query returns it
     * stays 0, so the publish action is not shown for clicks made before then.
     */
    int userGrade = 0;

    public static ListFragment1 newInstance() {
        return new ListFragment1();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mPullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // One loading-layout proxy serves both the top and the bottom indicator, so the labels set
        // here are the bottom-end ones and the scroll listener below swaps them by position.
        loadingLayout = mPullToRefreshView.getLoadingLayoutProxy();
        loadingLayout.setLastUpdatedLabel("");
        loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));

        mPullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top of the list the top labels are shown; near the end the bottom labels
                // return. For example, with 20 items, first visible 10 and 9 visible, 10+9+1
                // equals 20, so the bottom labels are set. Other positions keep whatever labels
                // were last set.
                if (firstVisibleItem == 0) {
                    loadingLayout.setLastUpdatedLabel("");
                    loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_top_pull));
                    loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_top_refreshing));
                    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_top_release));
                } else if (firstVisibleItem + visibleItemCount + 1 == totalItemCount) {
                    loadingLayout.setLastUpdatedLabel("");
                    loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
                    loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
                    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
                }
            }

        });

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                queryData(STATE_REFRESH, STATE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // curPage is the number of pages already loaded, so this asks for the next 50
                // after them (curPage 1 skips 50).
                queryData(curPage, STATE_MORE);
            }
        });

        mMsgListView = mPullToRefreshView.getRefreshableView();
        // Both fields point at the same inner ListView; mListview is what getScrollableView hands
        // to the scrollable layout.
        mListview = mMsgListView;
        mMsgListView.setAdapter(new NoteListAdapter(getActivity()));

        MyUser userInfo = BmobUser.getCurrentUser(MyUser.class);
        // Looks up the current user's UserBuy records, at most 50. The loop overwrites userGrade
        // each time, so the grade of the last record returned is the one kept.
        BmobQuery<UserBuy> eq1 = new BmobQuery<>();
        eq1.addWhereEqualTo("author", userInfo);
        eq1.setLimit(50);
        eq1.findObjects(new FindListener<UserBuy>() {
            @Override
            public void done(List<UserBuy> object, BmobException e) {
                if (e == null && object.size()>0) {
                    for (UserBuy td : object) {
                        userGrade = Integer.parseInt(td.getGrade());
                    }
                }
            }
        });

        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The adapter stores every note field in the row's TextViews, so the note is
                // rebuilt here from the views rather than from notes.
                final TextView title =(TextView) itemView.findViewById(R.id.listfragment_1_tv_title);
                final TextView preview =(TextView) itemView.findViewById(R.id.listfragment_1_tv_preview);
                final TextView content =(TextView) itemView.findViewById(R.id.listfragment_1_tv_content);
                final  TextView subtitle =(TextView) itemView.findViewById(R.id.listfragment_1_tv_subtitle);
                final TextView category =(TextView) itemView.findViewById(R.id.listfragment_1_tv_category);
                final TextView todolist =(TextView) itemView.findViewById(R.id.listfragment_1_tv_todolist);
                TextView weather =(TextView) itemView.findViewById(R.id.listfragment_1_tv_weather);
                final TextView time =(TextView) itemView.findViewById(R.id.listfragment_1_tv_time);
                final TextView objectid =(TextView) itemView.findViewById(R.id.listfragment_1_tv_objectid);

                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(title.getText())
                        .customView(R.layout.dialog_show_item_click_action)
                        .negativeText("取消")
                        .positiveText("确定")
                        .negativeColor(Color.parseColor("#99000000"))
                        .positiveColor(Color.parseColor("#99000000"))
                        .callback(new MaterialDialog.SimpleCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                            }
                        })

                        .build();

                dialog.show();

                // The custom view exists once build() has run, so the action views are looked up
                // from it after show().
                TextView click_action_preview = (TextView) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_preview);
                LinearLayout click_action_1 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_1);
                LinearLayout click_action_2 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_2);
                LinearLayout click_action_3 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_3);
                LinearLayout click_action_4 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_4);

                click_action_preview.setText(preview.getText());
                click_action_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting needs only the objectId, so a fresh PrivateCloudNote carrying
                        // just that id is enough.
                        PrivateCloudNote cloudNote = new PrivateCloudNote();
                        cloudNote.setObjectId(objectid.getText().toString());
                        cloudNote.delete(new UpdateListener() {

                            @Override
                            public void done(BmobException e) {
                                // The callback can arrive after the fragment is detached; without
                                // the getActivity check the dialog builder and Snackbar would get
                                // a null activity.
                                if(e==null && getActivity()!=null){
                                    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                            .title(title.getText())
                                            .customView(R.layout.dialog_show_item_click_action)
                                            .negativeText("取消")
                                            .positiveText("确定")
                                            .negativeColor(Color.parseColor("#2196F3"))
                                            .positiveColor(Color.parseColor("#2196F3"))
                                            .callback(new MaterialDialog.SimpleCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {

                                                }
                                            })
                                            .build();
                                    dialog. show();
                                    dialog.dismiss();
                                    // The list itself is not refreshed here; the deleted row stays
                                    // until the user pulls to refresh.
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "已从云端删除！刷新即可！", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // The action dialog closes right away, before the delete result arrives;
                        // the result is reported by the Snackbar in the callback.
                        dialog.dismiss();
                    }
                });


                click_action_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the note to CloudPreviewActivity as string extras taken from the
                        // row's views; the time extra is the cloud updatedAt text that the adapter
                        // put into the time view.
                        Intent intent3 = new Intent(getActivity(), CloudPreviewActivity.class);
                        intent3.putExtra("cloudnotetime",time.getText().toString());
                        intent3.putExtra("cloudnotetitle",title.getText().toString());
                        intent3.putExtra("cloudnotecontent",content.getText().toString());
                        intent3.putExtra("cloudnotesubtitle",subtitle.getText().toString());
                        intent3.putExtra("cloudnoteobjectid",objectid.getText().toString());
                        startActivity(intent3);
                    }
                });
                click_action_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SQLiteDatabase dbw = new DBHelper(getActivity()).getWritableDatabase();

                        ContentValues values3 = new ContentValues();
                        values3.put("content", content.getText().toString());
                        values3.put("preview", preview.getText().toString());
                        values3.put("mode", 0);
                        values3.put("updatetime", time.getText().toString());
                        values3.put("title", subtitle.getText().toString());
                        values3.put("subtitle", title.getText().toString());
                        values3.put("category", category.getText().toString());
                        values3.put("starstate", "☆");
                        values3.put("createtime", time.getText().toString());
                        values3.put("backgroundmusic", todolist.getText().toString());
                        dbw.insert("mynote", null, values3);
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "成功下载至本地！", Snackbar.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                // The publish action is only made visible for grade 2 or higher. Its listener is
                // attached in every case, so it acts whenever the layout shows the view.
                if(userGrade>1){
                    click_action_4.setVisibility(View.VISIBLE);
                }
                click_action_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Snackbar.make(getActivity().findViewById(android.R.id.content), "正在生成链接！", Snackbar.LENGTH_SHORT).show();
                        dialog.dismiss();
                        content2 = content.getText().toString();
                        // Matches markdown image links of the form ![图片](...)/1000$1000)
                        String re1="(!)";
                        String re2="(\\[)";
                        String re3="(图)";
                        String re4="(片)";
                        String re7="(\\])";
                        String re8="(\\()";
                        String re9=".*?";
                        String re14="(\\/)";
                        String re15="(1)";
                        String re16="(0)";
                        String re17="(0)";
                        String re18="(0)";
                        String re19="(\\$)";
                        String re20="(1)";
                        String re21="(0)";
                        String re22="(0)";
                        String re23="(0)";
                        String re24="(\\))";

                        // Lazy .*? with DOTALL takes the shortest span up to the first
                        // "/1000$1000)", so each image link is matched separately even when the
                        // content has several.
                        Pattern p = Pattern.compile(re1+re2+re3+re4+re7+re8+re9+re14+re15+re16+re17+re18+re19+re20+re21+re22+re23+re24,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                        Matcher m = p.matcher(content2);
                        while (m.find()){
                            String pathMD = m.group().toString();
                            // Drops the first 13 characters, which are the six-character "![图片]("
                            // prefix and seven more, and the 11-character "/1000$1000)" suffix.
                            // The middle is used as the local file path.
                            String path = pathMD.substring(13,pathMD.length()-11);
                            File myfile = new File(path);
                            // Links whose file is missing stay as ordinary markdown; only existing
                            // files become "@img" + absolute path + "img@" markers.
                            if (!myfile.exists())
                            {

                            }else{
                                if(myfile.exists()){
                                    content2 = content2.replace(pathMD,"@img"+myfile.getAbsolutePath()+"img@");
                                }
                            }

                        }

                        // Collect the local files behind the @img...img@ markers, dropping markers whose file is missing
                        Pattern p2 = Pattern.compile("(@)(i)(m)(g).*?(i)(m)(g)(@)");
                        Matcher mt = p2.matcher(content2);
                        List<String> lstPaths = new ArrayList<String>();
                        while (mt.find()){
                            String pathimg = mt.group().toString();
                            // Strips the four-character "@img" and "img@" ends. For example,
                            // "@img/sdcard/a.mp3img@" gives "/sdcard/a.mp3", which the next step
                            // turns into "/sdcard/a.png".
                            String path = pathimg.substring(4,pathimg.length()-4);
                            if(path.substring(path.length()-3,path.length()).equals("mp3")){
                                path = path.substring(0,path.length()-3)+"png";
                            }
                            File myfile = new File(path);
                            if (!myfile.exists())
                            {
                                // Markers whose file is missing are removed from the text, so only
                                // markers backed by a file in lstPaths remain.
                                content2 = content2.replace(pathimg,"");
                            }else if(myfile.exists()){
                                lstPaths.add(path);
                            }

                        }
                        // The array is final so the batch-upload callback can read it, and its
                        // order is the order in which markers appeared in the content.
                        final String[] filePaths = lstPaths.toArray(new String[lstPaths.size()]);
                        // The page always goes to the same file under external storage, so each
                        // publish overwrites the previous one.
                        final String htmlPath = Environment.getExternalStorageDirectory()+"/notes/iMoodTextshare.html";
                        final File notesDir = new File(Environment.getExternalStorageDirectory()+"/notes/");
                        final File htmlFile = new File(htmlPath);
                        // mkdir creates only the notes directory itself. If the directory already
                        // exists, any old html file is deleted so the write below starts fresh.
                        if (!notesDir.exists()){
                            notesDir.mkdir();
                        }else{
                            if(htmlFile.exists()){
                                htmlFile.delete();
                            }
                        }


                        // With images, the files are uploaded first and the html is built in
                        // onSuccess once their urls are known; without images, the html is built
                        // and uploaded straight away.
                        if(lstPaths.size()>0){
                            BmobFile.uploadBatch(filePaths, new UploadBatchListener() {

                                @Override
                                public void onSuccess(List<BmobFile> files, List<String> urls) {
                                    // onSuccess can run more than once during a batch. The page is
                                    // built only once urls holds a url for every file.
                                    if(urls.size() == filePaths.length){
                                        // Spaces become &nbsp; before the markers are replaced, so
                                        // they stay visible in the html. This also covers spaces
                                        // inside the marker paths, so the marker patterns built
                                        // below use the raw paths.
                                        content2 = content2.replace(" ","&nbsp;");
                                        for(int s = 0; s < urls.size(); s++){
                                            // The regex is built from filePaths[s] and replaced
                                            // with urls.get(s), so paths and urls are paired by
                                            // index. The image tag is wrapped in closing and
                                            // opening paragraph tags so it stands outside the
                                            // surrounding paragraph.
                                            content2 = content2.replaceAll("(@)(i)(m)(g)"+filePaths[s]+"(i)(m)(g)(@)", "</p><image  src=\""+urls.get(s)+"\"/><p>");
                                        }
                                        // Puts every ``` on its own line before conversion. For
                                        // example, "a```x```" becomes "a\n```\nx\n```\n", so
                                        // markedj sees the fences at line starts.
                                        String replaceAll = content2.replaceAll("```", "\n" + "```" + "\n");
                                        String myhtml = Marked.marked(replaceAll);

                                        final String pathName = Environment.getExternalStorageDirectory()+"/notes/iMoodTextshare.html";
                                        File saveFile = new File(pathName);
                                        // write2SDCard reports success as a boolean; on false the
                                        // user only sees the failure Snackbar.
                                        boolean isSuccess = MDUtil.write2SDCard(saveFile,myhtml);
                                        if(isSuccess){
                                            // htmlFile and saveFile name the same path, so the
                                            // uploaded file is the html just written.
                                            final BmobFile bmobFile = new BmobFile(htmlFile);
                                            if(isSuccess){
                                                // Uploads the html file; only after the upload
                                                // succeeds does the file have the url that the
                                                // OpenWebPage record stores.
                                                bmobFile.upload(new UploadFileListener() {
                                                    @Override
                                                    public void done(BmobException e) {
                                                        if (e == null) {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), bmobFile.getFileUrl(), Snackbar.LENGTH_SHORT).show();
                                                            // The record keeps the original content text, not
                                                            // the converted content2, together with the uploaded
                                                            // file, its page url from getFileUrl and its getUrl
                                                            // value as the delete url.
                                                            OpenWebPage post = new OpenWebPage();
                                                            MyUser user = BmobUser.getCurrentUser(MyUser.class);
                                                            post.setAuthor(user);
                                                            post.setTitle(title.getText().toString());
                                                            post.setPreview(preview.getText().toString());
                                                            post.setContent(content.getText().toString());
                                                            post.setBmobFile(bmobFile);
                                                            post.setPageUrl(bmobFile.getFileUrl());
                                                            post.setDeleteUrl(bmobFile.getUrl());
                                                            post.save(new SaveListener<String>() {
                                                                @Override
                                                                public void done(String objectId, BmobException e) {
                                                                    if (e == null) {
                                                                        if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链已生成完毕！", Snackbar.LENGTH_SHORT).show();
                                                                    } else {
                                                                        if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！"+e, Snackbar.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！"+e, Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }else{
                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！", Snackbar.LENGTH_SHORT).show();

                                        }
                                    }
                                }

                                @Override
                                public void onError(int statuscode, String errormsg) {
                                    // A failed batch upload ends the publish; no html is written
                                    // or uploaded in that case.
                                    if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！"+errormsg, Snackbar.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
                                    // Records the index of the file being uploaded.
                                    currentUploadPic = curIndex;
                                }
                            });
                        }else{
                            // Unlike the image branch, spaces are not turned into &nbsp; here, so
                            // markedj receives the text as the user wrote it apart from the ```
                            // line breaks.
                            String replaceAll = content2.replaceAll("```", "\n" + "```" + "\n");
                            String myhtml = Marked.marked(replaceAll);

                            final String pathName = Environment.getExternalStorageDirectory()+"/notes/iMoodTextshare.html";
                            File saveFile = new File(pathName);
                            boolean isSuccess = MDUtil.write2SDCard(saveFile,myhtml);
                            if(isSuccess){
                                // htmlFile and saveFile are the same path, so this uploads the
                                // page just written.
                                final BmobFile bmobFile = new BmobFile(htmlFile);
                                if(isSuccess){
                                    bmobFile.upload(new UploadFileListener() {
                                        @Override
                                        public void done(BmobException e) {
                                            if (e == null) {
                                                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), bmobFile.getFileUrl(), Snackbar.LENGTH_SHORT).show();
                                                OpenWebPage post = new OpenWebPage();
                                                MyUser user = BmobUser.getCurrentUser(MyUser.class);
                                                post.setAuthor(user);
                                                post.setTitle(title.getText().toString());
                                                post.setPreview(preview.getText().toString());
                                                post.setContent(content.getText().toString());
                                                post.setBmobFile(bmobFile);
                                                post.setPageUrl(bmobFile.getFileUrl());
                                                post.setDeleteUrl(bmobFile.getUrl());
                                                post.save(new SaveListener<String>() {
                                                    @Override
                                                    public void done(String objectId, BmobException e) {
                                                        if (e == null) {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链已生成完毕！", Snackbar.LENGTH_SHORT).show();
                                                        } else {
                                                            if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！"+e, Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！"+e, Snackbar.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }

                            }else{
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "云链生成失败！", Snackbar.LENGTH_SHORT).show();
                            }

                        }


                    }
                });
            }

        });

        // First load as a refresh, so the list starts from skip 0 when the view is created.
        queryData(STATE_REFRESH, STATE_REFRESH);
        return view;
    }

    @Override
    public View getScrollableView() {
        // Gives the ScrollableHelper container the inner ListView so it can check that view's
        // scroll position.
        return mListview;
    }

    private int limit = 50;
    private int curPage = 0;

    /**
     * Loads up to 50 of the current user's cloud notes, newest first, into notes. A refresh
     * replaces the list, also with nothing. A load-more appends to it; an empty one leaves the
     * list and curPage unchanged. The pull indicator is always stopped.
     */
    private void queryData(int page, final int actionType) {
        MyUser currentuser = BmobUser.getCurrentUser(MyUser.class);
        // The log prints the limit field, while the query below uses the literal 50; both must
        // agree for the page arithmetic to hold.
        Log.i("bmob", "pageN:" + page + " limit:" + limit + " actionType:" + actionType);
        BmobQuery<PrivateCloudNote> bmobQuery = new BmobQuery<PrivateCloudNote>();
        bmobQuery.addWhereEqualTo("author", currentuser);
        bmobQuery.order("-createdAt");
        if (actionType == STATE_MORE) {
            // Pages are 50 records wide: page 2 skips 100 and returns records 101 to 150 in
            // newest-first order.
            bmobQuery.setSkip(page*50);
        } else {
            bmobQuery.setSkip(0);
        }
        bmobQuery.setLimit(50);
        bmobQuery.findObjects(new FindListener<PrivateCloudNote>() {
            @Override
            public void done(List<PrivateCloudNote> object,BmobException e) {
                if(e==null){
                    if (object.size() > 0) {
                        // The list is cleared only once a refresh has returned, so the rows
                        // already shown stay until then.
                        if (actionType == STATE_REFRESH) {
                            curPage = 0;
                            notes.clear();
                        }
                        for (PrivateCloudNote td : object) {
                            notes.add(td);
                        }
                        // curPage counts the non-empty pages loaded since the last refresh. A
                        // refresh resets it to 0 and then this makes it 1, so the next pull-up
                        // skips 50.
                        curPage++;
                    } else if (actionType == STATE_MORE) {
                    } else if (actionType == STATE_REFRESH) {
                        curPage = 0;
                        notes.clear();
                    }
                    // The pull indicator is stopped on both success and error, but the adapter is
                    // only notified on success, since only then can notes have changed.
                    mPullToRefreshView.onRefreshComplete();
                    ((NoteListAdapter) mMsgListView.getAdapter()).notifyDataSetChanged();

                }else{
                    mPullToRefreshView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Binds notes to the list rows. It keeps every field in the row's TextViews, including the
     * objectId, because the click handler reads them from there.
     */
    private class NoteListAdapter extends BaseAdapter {
        Context context;

        public NoteListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, and the holder is stored as the tag so recycled
                // rows skip the findViewById calls below.
                convertView = LayoutInflater.from(context).inflate(R.layout.listfragment1_item, null);
                holder = new ViewHolder();
                holder.listfragment_1_tv_title = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_title);
                holder.listfragment_1_tv_preview = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_preview);
                holder.listfragment_1_tv_content = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_content);
                holder.listfragment_1_tv_subtitle = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_subtitle);
                holder.listfragment_1_tv_category = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_category);
                 holder.listfragment_1_tv_todolist = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_todolist);
                holder.listfragment_1_tv_weather = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_weather);
                holder.listfragment_1_tv_time = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_time);
                holder.listfragment_1_tv_objectid = (TextView) convertView
                        .findViewById(R.id.listfragment_1_tv_objectid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PrivateCloudNote td = (PrivateCloudNote) getItem(position);
            holder.listfragment_1_tv_title.setText(td.getTitle());
            holder.listfragment_1_tv_preview.setText(td.getPreview());
            holder.listfragment_1_tv_content.setText(td.getContent());
            holder.listfragment_1_tv_subtitle.setText(td.getSubtitle());
            holder.listfragment_1_tv_category.setText(td.getCategory());
            holder.listfragment_1_tv_todolist.setText(td.getTodolist());
            holder.listfragment_1_tv_weather.setText(td.getWeather());
            // The time view gets the cloud updatedAt, which the item-click actions later pass on
            // as the note time.
            holder.listfragment_1_tv_time.setText(td.getUpdatedAt());
            // The objectId is kept in a row view because the delete and preview actions read it
            // from there.
            holder.listfragment_1_tv_objectid.setText(td.getObjectId());

            return convertView;
        }

        class ViewHolder {

            TextView listfragment_1_tv_title;
            TextView listfragment_1_tv_preview;
            TextView listfragment_1_tv_content;
            TextView listfragment_1_tv_subtitle;
            TextView listfragment_1_tv_category;
            TextView listfragment_1_tv_todolist;
            TextView listfragment_1_tv_weather;
            TextView listfragment_1_tv_time;
            TextView listfragment_1_tv_objectid;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across refreshes that reorder
            // or replace notes.
            return position;
        }
    }
}
