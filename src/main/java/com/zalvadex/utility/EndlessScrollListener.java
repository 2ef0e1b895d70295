package com.zalvadex.utility;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list is scrolled to within visibleThreshold rows of its end, once per
 * growth of the list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int previousTotalItemCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > previousTotalItemCount
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore();
}
