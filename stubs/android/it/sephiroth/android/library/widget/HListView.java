// Stand-in for HListView's HListView: a horizontal list that makes a view for every item (no
// recycling), followed by its footers, and keeps only the visible ones as children, so that
// getChildAt(position - getFirstVisiblePosition()) is that position's view. It scrolls by
// horizontal drags and by smoothScrollToPosition, and reports taps as item clicks.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {
    private ListAdapter adapter;
    private final List<View> footers = new ArrayList<View>();
    private final List<Boolean> footersSelectable = new ArrayList<Boolean>();
    private final List<View> views = new ArrayList<View>();
    private int offset;
    private int firstPosition;
    private boolean scrollPending;
    private int scrollTarget;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0;
        rebuild();
    }

    /**
     * The data argument is ignored in this stub; in the library it is the item that the list hands
     * back for the footer's position.
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        footers.add(v);
        footersSelectable.add(isSelectable);
        rebuild();
    }

    /**
     * Jumps straight to the position at the next layout instead of animating there, so the
     * listener sees a fling state and then idle around that single layout pass.
     */
    public void smoothScrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
                scrollTarget = position;
                scrollPending = true;
                requestLayout();
            }
        });
    }

    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    public int pointToPosition(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return firstPosition + i;
            }
        }
        return -1;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        views.clear();
        for (int i = 0; i < itemCount(); i++) {
            views.add(adapter.getView(i, null, this));
        }
        views.addAll(footers);
        for (View v : views) {
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(generateDefaultLayoutParams());
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        for (View v : views) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            v.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
            contentWidth += v.getMeasuredWidth();
            contentHeight = Math.max(contentHeight, v.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (scrollPending) {
            scrollPending = false;
            bringIntoView(scrollTarget);
            layoutVisible();
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            layoutVisible();
        }
    }

    private void bringIntoView(int position) {
        if (position < 0 || position >= views.size()) {
            return;
        }
        int left = 0;
        for (int i = 0; i < position; i++) {
            left += views.get(i).getMeasuredWidth();
        }
        int right = left + views.get(position).getMeasuredWidth();
        if (left < offset) {
            offset = left;
        } else if (right > offset + innerWidth()) {
            offset = right - innerWidth();
        }
    }

    private int innerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void layoutVisible() {
        int[] lefts = new int[views.size() + 1];
        for (int i = 0; i < views.size(); i++) {
            lefts[i + 1] = lefts[i] + views.get(i).getMeasuredWidth();
        }
        offset = Math.max(0, Math.min(offset, lefts[views.size()] - innerWidth()));
        int first = 0;
        while (first < views.size() && lefts[first + 1] <= offset) {
            first++;
        }
        int last = first;
        while (last < views.size() && lefts[last] < offset + innerWidth()) {
            last++;
        }
        if (first != firstPosition || last - first != getChildCount()) {
            removeAllViewsInLayout();
            for (int i = first; i < last; i++) {
                addViewInLayout(views.get(i), -1, views.get(i).getLayoutParams(), true);
            }
            firstPosition = first;
        }
        int top = getPaddingTop();
        for (int i = first; i < last; i++) {
            View v = views.get(i);
            int x = getPaddingLeft() + lefts[i] - offset;
            v.layout(x, top, x + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
        invalidate();
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, firstPosition, getChildCount(), views.size());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    offset += (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    layoutVisible();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                } else if (Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
                    clickAt((int) ev.getX(), (int) ev.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    /**
     * A drag ends without any fling in this stub: the list stops where the finger let go and
     * reports idle at once, whereas the library's list keeps scrolling with the finger's speed
     * before it goes idle.
     */
    private void endDrag() {
        dragging = false;
        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void clickAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position < 0) {
            return;
        }
        int count = itemCount();
        if (position >= count && !footersSelectable.get(position - count)) {
            return;
        }
        long id = position < count ? adapter.getItemId(position) : -1;
        performItemClick(getChildAt(position - firstPosition), position, id);
    }
}
