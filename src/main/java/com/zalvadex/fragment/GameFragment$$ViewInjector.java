/*
 * Binds GameFragment's tabs and pager fields to the views with those ids under source, and reset
 * sets both back to null. findRequiredView fails with an error naming the field when a view is
 * missing, and castView converts the found view to the field's type.
 */
package com.zalvadex.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvadex.activity.R;
import com.zalvadex.ui.PagerSlidingTabStrip;

public class GameFragment$$ViewInjector<T extends com.zalvadex.fragment.GameFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
  }

  @Override public void reset(T target) {
    target.tabs = null;
    target.pager = null;
  }
}
