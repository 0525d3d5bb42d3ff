/*
 * Base for list screens: initViews binds a standard layout of a progress view, a swipe-refresh
 * RecyclerView and a failure panel with a reload button, and starts out showing progress.
 * Subclasses call loadSuccess or one of the loadDataFailed variants to switch between those
 * states. A scroll listener does paging: near the end of the list, while pageIndex is below
 * pageCount, it increments pageIndex, calls the subclass's refresh to fetch that page and shows an
 * indefinite loading snackbar that the next success or failure call dismisses. Subclasses must set
 * mLayoutManager and pageCount and implement reload for the retry button.
 */
package com.peltatix.crm.activity;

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

public abstract class BaseRecyclerViewActivity extends BaseActivity {


    /**
     * Set only when a next page is requested, and dismissed by loadSuccess and loadDataFailed.
     */
    Snackbar loadingSnackBar;
    private OnRecyclerViewScrollListener recyclerViewScrollListener;


    View reload = null, internalEmpty = null;

    ViewGroup listContainer = null;

    public SwipeRefreshLayout mSwipeRefresh = null;

    public RecyclerView mRecyclerView = null;

    View progressContainer = null;
    TextView failedDesc = null;

    /**
     * Both start at 1, so no page loads on scroll until a subclass raises pageCount; pageIndex is
     * incremented before refresh runs, so refresh sees the page it should fetch.
     */
    protected int pageIndex = 1, pageCount = 1;

    public RecyclerView.LayoutManager mLayoutManager = null;
    /**
     * Kept so that each padding setter can reapply the other side unchanged.
     */
    int topPadding = 0, bottomPadding = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initViews() {
        // Must run after setContentView with a layout holding all these ids, since every view
        // found here is used without a null check.
        reload = $(R.id.reload);
        internalEmpty = $(R.id.internalEmpty);
        listContainer = $(R.id.listContainer);
        mSwipeRefresh = $(R.id.mSwipeRefresh);
        mRecyclerView = $(R.id.mRecyclerView);
        failedDesc = $(R.id.failedDesc);
        progressContainer = $(R.id.progressContainer);
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        // Added once here, so paging works only after initViews has run.
        mRecyclerView.addOnScrollListener(onScrollListener);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    public void loadSuccess() {
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        internalEmpty.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);
        // Dismisses both this snackbar and whatever SnackbarManager is currently showing.
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
            SnackbarManager.dismiss();
        }
    }

    public void listEmpty() {
        // These three wrappers differ only in the message text passed to loadDataFailed.
        loadDataFailed("什么都没有");
    }

    public void connectFailed() {
        loadDataFailed("服务器连接失败:(\n请检查网络");
    }

    public void loadError() {
        loadDataFailed("服务器出错");
    }

    public void loadDataFailed(String text) {
        // Failure hides the swipe layout and list and shows the internalEmpty panel with the text,
        // while listContainer itself stays visible.
        failedDesc.setText(text);
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        internalEmpty.setVisibility(View.VISIBLE);
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
            SnackbarManager.dismiss();
        }
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        // Left and right padding are always reset to 0.
        mRecyclerView.setPadding(0, topPadding, 0, bottomPadding);
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        mRecyclerView.setPadding(0, topPadding, 0, bottomPadding);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The external listener, when set, is told first, before the paging check below.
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
            int pastVisiblesItems = 0, visibleItemCount = 0, totalItemCount = 0;

            // GridLayoutManager extends LinearLayoutManager, so it is checked first
            if (mLayoutManager instanceof GridLayoutManager) {
                pastVisiblesItems = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                // The threshold is two rows' worth of cells.
                visibleItemCount = ((GridLayoutManager) mLayoutManager).getSpanCount() * 2;
            } else if (mLayoutManager instanceof LinearLayoutManager) {
                pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                visibleItemCount = 2;
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                // In a staggered layout each span reports its own last visible position, and the
                // largest one is used.
                int[] positions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i] > pastVisiblesItems) pastVisiblesItems = positions[i];
                }
                visibleItemCount = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount() * 2;
            }
            // mLayoutManager must be assigned by the subclass before the user scrolls, because it
            // is dereferenced here.
            totalItemCount = mLayoutManager.getItemCount();
            // For a linear list of 20 items, showing item 18 meets 18 >= 20 - 2 and loads the next
            // page; a grid with span 3 and 30 items triggers once item 24 is visible, because 30 -
            // 6 = 24.
            if (pageIndex < pageCount && pastVisiblesItems >= totalItemCount - visibleItemCount) {
                pageIndex++;
                loadingSnackBar = Snackbar.with(mContext)
                        .text("正在加载更多...")
                        .actionLabel("取消")
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xFF434142)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {

                            }
                        })
                        .margin(0, 0, 0, bottomPadding)
                        .actionColor(getResources().getColor(android.R.color.white));
                // The snackbar is shown after refresh is started, under listContainer and raised
                // by bottomPadding.
                refresh();
                SnackbarManager.show(loadingSnackBar, listContainer);
            }
        }
    };

    public void setRecyclerViewScrollListener(OnRecyclerViewScrollListener recyclerViewScrollListener) {
        this.recyclerViewScrollListener = recyclerViewScrollListener;
    }

    public abstract void reload();

}
