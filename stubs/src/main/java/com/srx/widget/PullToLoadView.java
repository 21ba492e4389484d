// Stand-in for com.srx.widget.PullToLoadView (tosslife/PullLoadView, as the app bundled it: its list is a
// ShimmerRecyclerView and its callback the app's unnamed.PullCallback): a SwipeRefreshLayout around the list
// that asks for a refresh on pull and for the next page when the last row shows.
package com.srx.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import unnamed.PullCallback;

public class PullToLoadView extends FrameLayout {
    private final SwipeRefreshLayout swipe;
    private final ShimmerRecyclerView recyclerView;
    private PullCallback callback;
    private boolean loadMoreEnabled = true;
    private boolean loading;

    public PullToLoadView(Context context) {
        this(context, null);
    }

    public PullToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        recyclerView = new ShimmerRecyclerView(context);
        swipe.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager lm = view.getLayoutManager();
                if (callback == null || loading || !loadMoreEnabled || callback.isRefreshing() || callback.isAllLoaded()
                        || !(lm instanceof LinearLayoutManager) || view.getAdapter() == null) return;
                if (((LinearLayoutManager) lm).findLastVisibleItemPosition() >= view.getAdapter().getItemCount() - 1) {
                    loading = true;
                    callback.onLoadMore();
                }
            }
        });
    }

    public ShimmerRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setPullCallback(PullCallback callback) {
        this.callback = callback;
    }

    public void isLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** The first load: shows the refresh state and asks for a refresh. */
    public void initLoad() {
        swipe.setRefreshing(true);
        refresh();
    }

    /** A load ended: the refresh state goes and the next page may be asked for. */
    public void setComplete() {
        swipe.setRefreshing(false);
        loading = false;
    }

    private void refresh() {
        if (callback != null) {
            loading = true;
            callback.onRefresh();
        }
    }
}
