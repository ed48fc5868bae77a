/*
 * Lists the signed-in user's saved web pages from Bmob in a pull-to-refresh list that loads 50
 * rows per page. Each row offers delete, in-app reading, copy and share actions. onCreateView
 * connects the pull gestures to queryData, which fetches a page and then either replaces or
 * extends links, the list the inner adapter reads from. curPage is the shared state between these
 * steps: each non-empty result raises it by one, and a pull-up asks for the page it names. The
 * pull labels switch between top and bottom wording as the list scrolls, because a single label
 * proxy serves both ends.
 */
package com.velvotor.test.myscrolllayout.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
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
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartezo.lifer.R;
import com.gartezo.utils.utils.ThemeUtils;
import com.thefinestartist.finestwebview.FinestWebView;
import com.velvotor.test.clouddata.MyUser;
import com.velvotor.test.clouddata.OpenWebPage;
import com.velvotor.test.myscrolllayout.fragment.base.ScrollAbleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollableContainer so an enclosing scrollable layout can ask which view scrolls;
 * getScrollableView answers with the inner ListView.
 */
public class ListFragment3 extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Wraps the real ListView. After every query, onRefreshComplete must be called on it, or its
     * spinner keeps running.
     */
    PullToRefreshListView mPullToRefreshView;
    ListView mMsgListView;
    private ListView mListview;
    private LinkListAdapter mLinkAdapter;
    /**
     * Shared between queryData, which fills it, and LinkListAdapter, which takes its row count and
     * items from it.
     */
    List<OpenWebPage> links = new ArrayList<>();
    private int limit = 50; // 分页大小
    /**
     * Counts the pages loaded since the last refresh, so it is also the index of the next page to
     * ask for.
     */
    private int curPage = 0; // 当前页，从0开始
    /**
     * These two constants tell queryData whether to replace links or append to it.
     */
    private static final int STATE_REFRESH = 0;// 下拉刷新
    private static final int STATE_MORE = 1;// 加载更多
    /**
     * Label proxy taken from the pull-to-refresh view. The scroll listener rewrites its texts so
     * that one set of labels suits whichever end the user is at.
     */
    private ILoadingLayout loadingLayout;

    /**
     * Takes no arguments. All state is built in onCreateView.
     */
    public static ListFragment3 newInstance() {
        return new ListFragment3();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false. The container only supplies layout params, and the
        // fragment machinery adds the view itself.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mPullToRefreshView = (PullToRefreshListView)view.findViewById(R.id.listview);

        // Starts with the bottom wording. The scroll listener replaces it with the top wording as
        // soon as it sees the first item at the top.
        loadingLayout= mPullToRefreshView.getLoadingLayoutProxy();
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
                // When the first row is visible, the next gesture is a pull-down, so the labels
                // get the top wording.
                if (firstVisibleItem == 0) {

                    loadingLayout.setLastUpdatedLabel("");
                    loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_top_pull));
                    loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_top_refreshing));
                    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_top_release));
                } else if (firstVisibleItem + visibleItemCount + 1 == totalItemCount) {

                    // Reached when first visible index plus visible count plus one equals the
                    // total, e.g. 4 + 7 + 1 = 12. Scroll positions between the two ends keep
                    // whatever labels were set last.
                    loadingLayout.setLastUpdatedLabel("");
                    loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
                    loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
                    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
                }
            }
        });

        // OnRefreshListener2 gives one callback per direction. A pull-down reloads from page 0. A
        // pull-up passes curPage, the number of pages already shown.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryData(0, STATE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryData(curPage, STATE_MORE);
            }
        });
        // getRefreshableView returns the inner ListView. The adapter and the click listener go on
        // it, and mListview keeps the same reference for getScrollableView.
        mMsgListView = mPullToRefreshView.getRefreshableView();
        mListview = mMsgListView;
        mLinkAdapter = new LinkListAdapter(getActivity());
        mMsgListView.setAdapter(mLinkAdapter);

        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Item data is read back from the row's own text views, not from links. Each
                // action therefore uses what the adapter last bound to that row, including the
                // hidden object id and delete URL fields.
                final TextView title = (TextView) view.findViewById(R.id.listfragment_3_tv_title);
                final TextView preview = (TextView) view.findViewById(R.id.listfragment_3_tv_preview);
                TextView content = (TextView) view.findViewById(R.id.listfragment_3_tv_content);
                final TextView pageUrl = (TextView) view.findViewById(R.id.listfragment_3_tv_pageUrl);
                final TextView shortUrl = (TextView) view.findViewById(R.id.listfragment_3_tv_shortUrl);
                final TextView deleteUrl = (TextView) view.findViewById(R.id.listfragment_3_tv_deleteUrl);
                final TextView objectid = (TextView) view.findViewById(R.id.listfragment_3_tv_objectid);
                // The dialog's own buttons only close it, since its positive callback is empty.
                // The work is done by the four rows of the custom view. Delete, copy and share
                // dismiss the dialog themselves; the reader row leaves it open.
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(title.getText())
                        .customView(R.layout.dialog_show_item_click_action_cloudlink)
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

                // The dialog shows the clicked row's preview text and page URL, both copied from
                // the row's text views.
                final TextView click_action_preview = (TextView) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_1_preview_link);

                final TextView click_action_link = (TextView) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_1_link_link);
                final LinearLayout click_action_1 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_1_link);
                final LinearLayout click_action_2 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_2_link);
                final LinearLayout click_action_3 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_3_link);
                final LinearLayout click_action_4 = (LinearLayout) dialog.getCustomView().findViewById(R.id.dialog_show_item_click_action_4_link);

                click_action_preview.setText(preview.getText());
                click_action_link.setText(pageUrl.getText());

                click_action_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes in two steps. First the record is removed by its object id. Only
                        // if that succeeds is the stored file removed through its delete URL. The
                        // snackbar appears only when both succeed. links is not changed here, so
                        // the row stays listed until the next refresh that returns rows.
                        OpenWebPage openWebPage = new OpenWebPage();
                        openWebPage.setObjectId(objectid.getText().toString());
                        openWebPage.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    BmobFile file = new BmobFile();
                                    file.setUrl(deleteUrl.getText().toString());
                                    file.delete(new UpdateListener() {

                                        @Override
                                        public void done(BmobException e) {
                                            // The callback can arrive after the fragment has left
                                            // its activity, when getActivity returns null. The
                                            // check skips the snackbar in that case.
                                            if (e == null && getActivity() != null) {
                                                Snackbar.make(getActivity().findViewById(android.R.id.content), "删除云链成功！", Snackbar.LENGTH_SHORT).show();
                                            }
                                        }

                                    });

                                }
                            }

                        });


                        // Runs right after the delete request is sent, without waiting for either
                        // callback.
                        dialog.dismiss();
                    }
                });//点击删除


                click_action_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the current theme and applies it to the activity before the web
                        // view opens over it.
                        ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(getContext());
                        ThemeUtils.changeTheme(getActivity(), theme);
                                                // Opens the page URL in an in-app browser with a
                                                // black toolbar and white text, hides the URL bar,
                                                // and uses slide animations for entry and exit.
                                                new FinestWebView.Builder(getActivity())
                                .theme(R.style.FinestWebViewTheme)
                                .toolbarScrollFlags(0)
                                .titleDefault("加载中")
                                .showUrl(false)
                                .statusBarColorRes(R.color.Color_Black)
                                .toolbarColorRes(R.color.Color_Black)
                                .titleColorRes(R.color.finestWhite)
                                .urlColorRes(R.color.finestWhite)
                                .iconDefaultColorRes(R.color.finestWhite)
                                .progressBarColorRes(R.color.finestWhite)
                                .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                                .showSwipeRefreshLayout(true)
                                .swipeRefreshColorRes(R.color.Color_Black)
                                .menuSelector(R.drawable.selector_light_theme)
                                .menuTextGravity(Gravity.CENTER)
                                .menuTextPaddingRightRes(R.dimen.defaultMenuTextPaddingLeft)
                                .dividerHeight(0)
                                .gradientDivider(false)
                                .setCustomAnimations(R.anim.slide_up, R.anim.hold, R.anim.hold, R.anim.slide_down)
                                .show(pageUrl.getText().toString());

                    }
                });//点击在外部阅读

                click_action_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the page URL as plain text through the framework clipboard
                        // service, then confirms with a snackbar on the activity's content view.
                        ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        cmb.setText(pageUrl.getText().toString());
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "已复制到粘贴板！", Snackbar.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });//点击拷贝

                click_action_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SEND with text/plain lets any app that accepts text receive the
                        // share.
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                        share_intent.setType("text/plain");//设置分享内容的类型
                        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享优记云链");//添加分享内容标题
                        // The body is the preview, a blank line, the page URL, a blank line and a
                        // fixed footer line.
                        share_intent.putExtra(Intent.EXTRA_TEXT, preview.getText().toString() +"\n\n" + pageUrl.getText().toString() +"\n\n----来自优记----\n\n");//添加分享内容
                        //创建分享的Dialog
                        share_intent = Intent.createChooser(share_intent, getString(com.cjj.R.string.app_name));
                        // The chooser is titled with app_name from the com.cjj resources and
                        // always asks which app to use.
                        startActivity(share_intent);
                        dialog.dismiss();
                    }
                });//点击分享
            }
        });

        // The first load on each view creation runs as a refresh. It starts at page 0 and replaces
        // whatever links holds.
        queryData(0, STATE_REFRESH);
        return view;
    }


    @Override
    public View getScrollableView() {
        return mListview;
    }

    /**
     * Fetches one page of the current user's pages, newest first, and merges the result into
     * links on the Bmob callback. A refresh always asks for page 0. A load-more asks for
     * curPage.
     */
    private void queryData(final int page, final int actionType) {
        MyUser currentuser = BmobUser.getCurrentUser(MyUser.class);

        Log.i("bmob", "pageN:" + page + " limit:" + limit + " actionType:" + actionType);
        BmobQuery<OpenWebPage> query = new BmobQuery<OpenWebPage>();
        // Matches only rows whose author field equals the user returned by getCurrentUser.
        query.addWhereEqualTo("author", currentuser);
        // 按时间降序查询
        query.order("-createdAt");
        // 如果是加载更多
        if (actionType == STATE_MORE) {
            // With curPage 1 this skips 50 rows; with curPage 2 it skips 100. Refresh always
            // starts at row 0. The page size here is the literal 50, so changing limit alone does
            // not change the skip or the row count.
            query.setSkip(page * 50);
        } else {
            query.setSkip(0);
        }
        // 设置每页数据个数
        query.setLimit(50);
        // findObjects runs asynchronously. All list, page and spinner updates happen inside done,
        // not in this method.
        query.findObjects(new FindListener<OpenWebPage>() {
            @Override
            public void done(List<OpenWebPage> list, BmobException e) {
                if (e == null) {
                    // An empty load-more leaves the list, curPage and the adapter untouched, so
                    // pulling up past the last page only ends the spinner. An empty refresh
                    // clears the list.
                    if (list.size() > 0) {
                        // 如果是下拉刷新，则清空列表
                        if (actionType == STATE_REFRESH) {
                            // Refresh resets the page counter and drops old rows only once new
                            // rows have arrived. If the query fails, the previous list stays on
                            // screen.
                            curPage = 0;
                            links.clear();
                        }
                        for (OpenWebPage td : list) {
                            links.add(td);
                        }
                        mLinkAdapter.notifyDataSetChanged();

                        // Worked example: a refresh returns 50 rows, so curPage becomes 1. A
                        // pull-up then skips 50 rows and returns 20, so curPage becomes 2. The
                        // next pull-up skips 100 rows.
                        curPage++;
                    } else if (actionType == STATE_MORE) {
                    } else if (actionType == STATE_REFRESH) {
                        // A refresh with no rows empties the screen, so the list no longer shows
                        // pages the server no longer returns for this user.
                        curPage = 0;
                        links.clear();
                        mLinkAdapter.notifyDataSetChanged();
                    }

                    // Called on success, including an empty result.
                    mPullToRefreshView.onRefreshComplete();
                } else {
                    // On a failed query links, curPage and the adapter are left as they were; only
                    // the spinner is stopped.
                    mPullToRefreshView.onRefreshComplete();
                }

            }

        });

    }

    /**
     * Binds the links to listfragment3_item rows. Row count and items come straight from that
     * list, so notifyDataSetChanged must follow every change to it.
     */
    private class LinkListAdapter extends BaseAdapter {
        /**
         * Used only to get a LayoutInflater when a row is built.
         */
        Context context;

        public LinkListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its seven text views
            // are looked up once and cached in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listfragment3_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.listfragment_3_tv_title);
                holder.preview = (TextView) convertView.findViewById(R.id.listfragment_3_tv_preview);
                holder.content = (TextView) convertView.findViewById(R.id.listfragment_3_tv_content);
                holder.pageUrl = (TextView) convertView.findViewById(R.id.listfragment_3_tv_pageUrl);
                holder.shortUrl = (TextView) convertView.findViewById(R.id.listfragment_3_tv_shortUrl);
                holder.objectid = (TextView) convertView.findViewById(R.id.listfragment_3_tv_objectid);
                holder.deleteUrl = (TextView) convertView.findViewById(R.id.listfragment_3_tv_deleteUrl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call, because a recycled row still holds the text of
            // the row it showed before. The click handler reads the object id and delete URL
            // straight from these views.
            OpenWebPage td = (OpenWebPage) getItem(position);
            holder.title.setText(td.getTitle());
            holder.preview.setText(td.getPreview());
            holder.content.setText(td.getContent());
            holder.pageUrl.setText(td.getPageUrl());
            holder.shortUrl.setText(td.getShortUrl());
            holder.objectid.setText(td.getObjectId());
            holder.deleteUrl.setText(td.getDeleteUrl());
            return convertView;
        }

        @Override
        public int getCount() {
            // Zero while links is empty, so the list shows no rows.
            return links.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the OpenWebPage at that position. getView casts the result back to that
            // type.
            return links.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so the same id refers to a different page after a
            // refresh or after rows are added.
            return position;
        }

        /**
         * Holds the seven text views of one row, found once when the row is inflated and reused on
         * every rebind.
         */
        class ViewHolder {
            TextView title;
            TextView deleteUrl;
            TextView content;
            TextView objectid;
            TextView pageUrl;
            TextView preview;
            TextView shortUrl;
        }
    }
}
