package unnamed;

/** What PullToLoadView asks of its owner: refresh, load the next page, and the paging state. */
public interface PullCallback {
    void onRefresh();

    void onLoadMore();

    boolean isRefreshing();

    boolean isAllLoaded();
}
