/*
 * Shows the logged-in user's notes in a pull-to-refresh list, fetched from Bmob in pages of 50,
 * newest first. onCreateView sets up the loading labels, the scroll and refresh listeners and the
 * adapter, then starts a first refresh. Each pull calls queryData, which filters notes by author
 * and skips earlier pages. Its callback then replaces or extends the shared notes list, moves
 * curPage on, tells the adapter and ends the refresh animation. getScrollableView hands the same
 * ListView to the scrollable layout helper.
 */
package com.velvotor.test.myscrolllayout.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartezo.lifer.R;
import com.velvotor.test.clouddata.MyUser;
import com.velvotor.test.clouddata.PrivateCloudNote;
import com.velvotor.test.myscrolllayout.fragment.base.ScrollAbleFragment;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Action types for queryData: a refresh reloads from offset 0 and replaces notes, while
     * load-more skips curPage pages and appends.
     */
    private static final int STATE_MORE = 1;
    private static final int STATE_REFRESH = 0;
    private ILoadingLayout loadingLayout;
    private ListView mListview;
    ListView mMsgListView;
    PullToRefreshListView mPullToRefreshView;
    /**
     * The adapter's backing list; only the queryData callback changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    List<PrivateCloudNote> notes = new ArrayList<>();
    private NoteListAdapter adapter;
    /**
     * Read only in queryData's log line; the skip and limit sent to the query use the literal 50.
     */
    private int limit = 50;
    /**
     * The number of pages loaded since the last non-empty refresh. For example, a refresh that
     * returns 50 notes leaves it at 1, so the next pull-up skips 50. If that returns 30 notes, it
     * becomes 2.
     */
    private int curPage = 0;

    public static ListFragment newInstance() {
        return new ListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mPullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.listview);
        loadingLayout = mPullToRefreshView.getLoadingLayoutProxy();
        // The list starts with the bottom labels; onScroll switches them as the scroll position
        // changes.
        loadingLayout.setLastUpdatedLabel("");
        loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
        mPullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Show the top labels at the start of the list and the bottom labels near its end
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    loadingLayout.setLastUpdatedLabel("");
                    loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_top_pull));
                    loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_top_refreshing));
                    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_top_release));
                } else if (firstVisibleItem + visibleItemCount + 1 == totalItemCount) {
                    // Reached only when the sum is exact. For example, with the first item at 39,
                    // 10 visible and 50 in total, 39 + 10 + 1 = 50.
                    loadingLayout.setLastUpdatedLabel("");
                    loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
                    loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
                    loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
                }
            }
        });
        // Pulling down reloads from page 0, and pulling up asks for the page at curPage.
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
        // The pull-to-refresh view wraps a plain ListView, and the adapter is set on that inner
        // list.
        mMsgListView = mPullToRefreshView.getRefreshableView();
        mListview = mMsgListView;
        adapter = new NoteListAdapter(getActivity());
        mMsgListView.setAdapter(adapter);
        // Each time the view is created, the first page is loaded again.
        queryData(0, STATE_REFRESH);
        return view;
    }

    @Override
    public View getScrollableView() {
        // mListview is the list shown, the same as mMsgListView.
        return mListview;
    }

    private void queryData(int page, final int actionType) {
        MyUser currentuser = BmobUser.getCurrentUser(MyUser.class);
        Log.i("bmob", "pageN:" + page + " limit:" + limit + " actionType:" + actionType);
        BmobQuery<PrivateCloudNote> query = new BmobQuery<>();
        // Only notes whose author field matches the logged-in MyUser are returned.
        query.addWhereEqualTo("author", currentuser);
        // The minus sign sorts by createdAt in descending order, so page 0 holds the newest notes.
        query.order("-createdAt");
        if (actionType == STATE_MORE) {
            // With page 2, for example, the query skips 2 * 50 = 100 notes.
            query.setSkip(page * 50);
        } else {
            query.setSkip(0);
        }
        query.setLimit(50);
        query.findObjects(new FindListener<PrivateCloudNote>() {
            @Override
            public void done(List<PrivateCloudNote> list, BmobException e) {
                // A null exception means the find succeeded and list holds the results.
                if (e == null) {
                    // An empty load-more leaves the list and curPage as they are; an empty refresh
                    // clears the list.
                    if (list.size() > 0) {
                        if (actionType == STATE_REFRESH) {
                            // A refresh resets curPage to 0 before the increment below, so a
                            // non-empty refresh always ends at 1.
                            curPage = 0;
                            notes.clear();
                        }
                        for (PrivateCloudNote td : list) {
                            notes.add(td);
                        }
                        curPage++;
                        adapter.notifyDataSetChanged();
                    } else if (actionType != STATE_MORE && actionType == STATE_REFRESH) {
                        curPage = 0;
                        notes.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The refresh is ended on both success and failure, so the loading indicator
                    // stops. On failure, notes and curPage are left as they were.
                    mPullToRefreshView.onRefreshComplete();
                } else {
                    mPullToRefreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Reads the fragment's notes list directly, so its count and items follow whatever queryData
     * last stored.
     */
    private class NoteListAdapter extends BaseAdapter {
        Context context;

        public NoteListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed. Its TextView is cached
            // in the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_bankcard, null);
                holder = new ViewHolder();
                holder.tv_cardNumber = (TextView) convertView.findViewById(R.id.tv_cardNumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PrivateCloudNote td = (PrivateCloudNote) getItem(position);
            // Each row shows the note's inherited object id, not its title or content.
            holder.tv_cardNumber.setText(td.getObjectId());
            return convertView;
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
            // The id is just the position, so it points at a different note after a refresh
            // changes the list.
            return position;
        }

        class ViewHolder {
            TextView tv_cardNumber;
        }
    }
}
