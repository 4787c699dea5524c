// Stand-in for SmartRefreshLayout 1.x (not served by any registry): only what this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A FrameLayout around one content view (the list declared as its child in XML). A vertical drag
 * down while the content cannot scroll further up pulls in a header; a drag up while it cannot
 * scroll further down pulls in a footer. The content moves by the finger distance times the drag
 * rate. Letting go once the header or footer (40dp) is fully shown starts a refresh or a load-more,
 * which holds until finishRefresh or finishLoadMore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final int barHeight;
    private final int touchSlop;
    private final TextView header;
    private final TextView footer;

    private float dragRate = 0.5f;
    private float headerMaxDragRate = 2f;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loadMoreWhenContentNotFull = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private int state = IDLE;
    private int dragDirection;
    private float downX;
    private float downY;
    private float startY;
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = makeBar(Gravity.TOP);
        footer = makeBar(Gravity.BOTTOM);
        setOffset(0);
    }

    private TextView makeBar(int gravity) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        addView(bar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    public void setDragRate(float rate) {
        dragRate = Math.max(rate, 0.01f);
    }

    /** Largest header offset as a multiple of the header height; values below 1 count as 1. */
    public void setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
    }

    /** The first color fills the header and footer. */
    @SuppressWarnings("deprecation")
    public void setPrimaryColorsId(int... colorIds) {
        // Only the first color is used here. The library also takes a second color, which it uses
        // for the header and footer text and icons; this stub ignores it and keeps gray text.
        if (colorIds.length > 0) {
            header.setBackgroundColor(getResources().getColor(colorIds[0]));
            footer.setBackgroundColor(getResources().getColor(colorIds[0]));
        }
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** When false, pulling up does nothing while the content cannot scroll at all. */
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The library first shows a finished state in the header and only then closes it. This
        // stub collapses at once, and it ignores finishRefresh while no refresh is running.
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            tryStartDrag(ev);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && !tryStartDrag(ev)) {
                    break;
                }
                float value = (ev.getY() - startY) * dragRate;
                if (dragDirection > 0) {
                    setOffset(Math.min(Math.max(value, 0), barHeight * Math.max(1f, headerMaxDragRate)));
                } else {
                    setOffset(Math.max(Math.min(value, 0), -2f * barHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                dragDirection = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a drag when the finger moved vertically past the slop and the content is at that edge. */
    private boolean tryStartDrag(MotionEvent ev) {
        View content = getContent();
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (content == null || state != IDLE || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // Load-more starts here only from a finished pull-up. The library can also start a load by
        // itself when the list is scrolled to its end, but this stub never does that.
        if (dy > 0 && enableRefresh && !canScroll(content, -1)) {
            dragDirection = 1;
        } else if (dy < 0 && enableLoadMore && !canScroll(content, 1)
                && (loadMoreWhenContentNotFull || canScroll(content, -1))) {
            dragDirection = -1;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        startY = ev.getY() - offset / dragRate;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void release(boolean fingerUp) {
        if (fingerUp && dragDirection > 0 && offset >= barHeight) {
            state = REFRESHING;
            header.setText("正在刷新...");
            animateTo(barHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (fingerUp && dragDirection < 0 && -offset >= barHeight) {
            state = LOADING;
            footer.setText("正在加载...");
            animateTo(-barHeight);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(value - barHeight);
        footer.setTranslationY(value + barHeight);
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        if (state == IDLE) {
            header.setText(value >= barHeight ? "释放立即刷新" : "下拉刷新");
            footer.setText(-value >= barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** Whether the view or any visible view inside it can still scroll in that direction. */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
