/*
 * Serves pre-built views to a ViewPager. Each page is added to the container when it is
 * instantiated and removed when it is destroyed. The view itself is the key object, so
 * isViewFromObject is an identity check. The context argument is not kept, and titles needs at
 * least as many entries as there are pages.
 */
package com.zalvadex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Pages the given views, titled by the matching entry of titles.
 */
public class GamesViewPagerAdapter extends PagerAdapter {
    private Vector<View> pages;
    private String[] titles;

    public GamesViewPagerAdapter(Context context, Vector<View> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can sit in only one parent; destroyItem removes it again before the pager asks
        // for the same position once more.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
