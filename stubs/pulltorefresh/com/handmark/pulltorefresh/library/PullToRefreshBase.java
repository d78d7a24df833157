// Stand-in for PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library):
// wraps a scrollable view; pulling down at its top refreshes, pulling up at its end loads more.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Only pull down, from the top (the default). */
        PULL_FROM_START,
        /** Pull down to refresh and pull up to load more. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout content;
    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    /** 1 while pulling down at the start, -1 while pulling up at the end, 0 otherwise. */
    private int pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        startLayout = new LoadingLayout(context, "下拉刷新...", "放开刷新...", "正在载入...");
        endLayout = new LoadingLayout(context, "上拉加载...", "放开加载...", "正在载入...");
        content = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        content.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(startLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected void addToContent(View view) {
        content.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) startLayout.updated.setText(label);
                if (includeEnd) endLayout.updated.setText(label);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) startLayout.pullLabel = pullLabel;
                if (includeEnd) endLayout.pullLabel = pullLabel;
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) startLayout.refreshingLabel = refreshingLabel;
                if (includeEnd) endLayout.refreshingLabel = refreshingLabel;
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) startLayout.releaseLabel = releaseLabel;
                if (includeEnd) endLayout.releaseLabel = releaseLabel;
            }
        };
    }

    /** Ends a refresh or load-more and hides its indicator. */
    public void onRefreshComplete() {
        refreshing = false;
        startLayout.show(0, null);
        endLayout.show(0, null);
    }

    private boolean startPull(float y) {
        float dy = y - downY;
        if (dy > touchSlop && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            pulling = -1;
        }
        return pulling != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            return startPull(ev.getY());
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling != 0 || startPull(ev.getY())) {
                    int distance = (int) Math.abs(ev.getY() - downY) / 2;
                    LoadingLayout layout = pulling > 0 ? startLayout : endLayout;
                    layout.show(distance, distance >= threshold ? layout.releaseLabel : layout.pullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int distance = (int) Math.abs(ev.getY() - downY) / 2;
                boolean start = pulling > 0;
                if (pulling != 0 && distance >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    pulling = 0;
                    doRefresh(start);
                } else {
                    pulling = 0;
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void doRefresh(boolean start) {
        LoadingLayout layout = start ? startLayout : endLayout;
        refreshing = true;
        layout.show(threshold, layout.refreshingLabel);
        if (listener == null) {
            onRefreshComplete();
        } else if (start) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }

    /** The indicator above (pull down) or below (pull up) the list. */
    private static class LoadingLayout extends LinearLayout {
        final TextView label;
        final TextView updated;
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshingText) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshingText;
            label = new TextView(context);
            label.setTextColor(Color.DKGRAY);
            updated = new TextView(context);
            updated.setTextColor(Color.GRAY);
            updated.setTextSize(12);
            addView(label);
            addView(updated);
        }

        void show(int height, CharSequence text) {
            label.setText(text);
            getLayoutParams().height = height;
            requestLayout();
        }
    }
}
