/*
 * Base for list screens built around a RecyclerView inside a SwipeRefreshLayout. initViews binds
 * views by fixed ids and hides the container until loadSuccess shows the list or loadDataFailed
 * shows the failure panel with a message. The scroll listener passes events to an optional
 * external listener. Near the end of the list, when more pages remain, it advances pageIndex,
 * shows an indefinite loading snackbar and calls the subclass's refresh. The subclass must set
 * mLayoutManager and pageCount, then answer each load with loadSuccess or loadDataFailed so that
 * pageLoading is cleared and the next page can be requested.
 */
package com.peltatix.crm.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.utils.listener.OnRecyclerViewScrollListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

/**
 * 显示列表的Fragment的基类，实现一个显示RecyclerView的Fragment所需
 * 的方法和变量，如果需要显示列表，可以让自己的Fragment继承此类
 */
public abstract class BaseRecyclerViewFragment extends BaseFragment {
    View reload = null;
    View internalEmpty = null;
    ViewGroup listContainer = null;
    public SwipeRefreshLayout mSwipeRefresh = null;
    public RecyclerView mRecyclerView=null;
    TextView failedDesc = null;
    /**
     * pageIndex is the last page requested, starting at 1. Paging stops once it reaches pageCount,
     * so with both left at 1 no scroll ever triggers a page load.
     */
    public int pageIndex = 1;
    public int pageCount = 1;
    /**
     * True from a scroll's page request until loadSuccess or loadDataFailed reports its answer;
     * no further page is asked for meanwhile.
     */
    boolean pageLoading = false;
    /**
     * A subclass must assign this before scrolling starts, because onScrolled calls getItemCount
     * on it.
     */
    public RecyclerView.LayoutManager mLayoutManager = null;
    Snackbar loadingSnackBar;
    /**
     * Both paddings are remembered so that each setter keeps the other side intact; bottomPadding
     * also sets the loading snackbar's bottom margin.
     */
    int topPadding = 0;
    int bottomPadding = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public abstract void reload();

    @Override
    public void initViews() {
        // Needs the layout to contain all six ids and rootView to be set already, so this runs
        // after onActivityCreated.
        reload = $(R.id.reload);
        internalEmpty = $(R.id.internalEmpty);
        listContainer = $(R.id.listContainer);
        mSwipeRefresh = $(R.id.mSwipeRefresh);
        mRecyclerView = $(R.id.mRecyclerView);
        failedDesc = $(R.id.failedDesc);
        listContainer.setVisibility(View.GONE);
        // setOnScrollListener replaces any scroll listener set earlier; outside callers hook in
        // through setRecyclerViewScrollListener instead.
        mRecyclerView.setOnScrollListener(onScrollListener);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * 显示列表
     *
     */
    public void loadSuccess() {
        pageLoading = false;
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        internalEmpty.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
            SnackbarManager.dismiss();
        }
    }

    /**
     * listEmpty, connectFailed and loadError each pass a fixed message to loadDataFailed.
     */
    public void listEmpty() {
        loadDataFailed("什么都没有");
    }

    public void connectFailed() {
        loadDataFailed("服务器连接失败:(\n请检查网络");
    }

    public void loadError() {
        loadDataFailed("服务器出错");
    }

    /**
     * Hides the refresh layout and the list, shows internalEmpty with the given text, and clears
     * pageLoading so a later scroll can retry.
     */
    public void loadDataFailed(String text) {
        pageLoading = false;
        failedDesc.setText(text);
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        internalEmpty.setVisibility(View.VISIBLE);
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
            SnackbarManager.dismiss();
        }
    }

    public void setTopPadding(int paddingTop) {
        topPadding = paddingTop;
        mRecyclerView.setPadding(0, paddingTop, 0, bottomPadding);
    }

    public void setBottomPadding(int paddingBottom) {
        bottomPadding = paddingBottom;
        mRecyclerView.setPadding(0, topPadding, 0, paddingBottom);
    }

    private OnRecyclerViewScrollListener recyclerViewScrollListener;

    /**
     * Forwards both scroll callbacks and decides when to request the next page.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerViewScrollListener != null) {
                recyclerViewScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerViewScrollListener != null) {
                recyclerViewScrollListener.onScrolled(recyclerView, dx, dy);
            }

            // lastVisibleItem and visibleThreshold stay 0 for any layout manager type not handled
            // below.
            int lastVisibleItem = 0;
            int visibleThreshold = 0;
            if (mLayoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                visibleThreshold = 2;
            } else if (mLayoutManager instanceof GridLayoutManager) {
                lastVisibleItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                visibleThreshold = ((GridLayoutManager) mLayoutManager).getSpanCount() * 2;
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                // Takes the largest of the per-span last positions; for example [7, 9] gives 9.
                int[] lastPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                //获取最大的一个.
                int max = 0;
                for (int i = 0; i < lastPositions.length; i++) {
                    if (lastPositions[i] > max) {
                        max = lastPositions[i];
                    }
                    lastVisibleItem = max;
                }
                visibleThreshold = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount() * 2;
            }
            int totalItemCount = mLayoutManager.getItemCount();
            // Example with a linear layout: 20 items and a threshold of 2 trigger once the last
            // visible position reaches 18. With pageIndex 1 and pageCount 3, pageIndex becomes 2.
            if (!pageLoading && pageIndex < pageCount && lastVisibleItem >= totalItemCount - visibleThreshold) {
                // Set before refresh so that further scroll events during the load cannot request
                // another page.
                pageLoading = true;
                pageIndex++;
                loadingSnackBar = Snackbar.with(mContext)
                        .text("正在加载更多...")
                        .actionLabel("取消")
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xff434142)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                            }
                        })
                        .margin(0, 0, 0, bottomPadding)
                        .actionColor(getResources().getColor(android.R.color.white));
                // refresh runs with pageIndex already advanced, so a subclass that reads it
                // fetches the next page.
                refresh();
                SnackbarManager.show(loadingSnackBar, listContainer);
            }
        }
    };

    /**
     * Only one external listener is kept; setting a new one replaces the old, and null stops
     * forwarding.
     */
    public void setRecyclerViewScrollListener(OnRecyclerViewScrollListener onScrollListener) {
        this.recyclerViewScrollListener = onScrollListener;
    }

}
