package com.zalvadex.utility;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list is scrolled to within visibleThreshold rows of its end, once per
 * growth or move of the list, so a page that failed is asked for again on the next scroll.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int previousTotalItemCount = 0;
    private int previousFirstVisibleItem = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((totalItemCount > previousTotalItemCount || firstVisibleItem != previousFirstVisibleItem)
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            previousFirstVisibleItem = firstVisibleItem;
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore();
}
