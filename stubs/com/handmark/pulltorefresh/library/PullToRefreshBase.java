// Stands in for Android-PullToRefresh (com.handmark.pulltorefresh.library), served only as an apklib.
// Kind: working replacement, kept small: a vertical LinearLayout holding the scrollable view;
// pulling down at the top (or up at the end) past a threshold, as the mode allows, starts a
// refresh and calls the OnRefreshListener; onRefreshComplete ends it. No header or footer is
// drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The real Mode also has MANUAL_REFRESH_ONLY and the aliases PULL_DOWN_TO_REFRESH and
         * PULL_UP_TO_REFRESH, which code cannot use against this stub.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Distance of a pull, in dp, that starts a refresh. */
    private static final int PULL_THRESHOLD_DP = 64;

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    private boolean tracking;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first content at the top (a pull down may start a refresh). */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last content at the bottom (a pull up may start a refresh). */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children given in XML go into the scrollable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // Adds the child here when the inner view is not a ViewGroup; the real class throws
            // UnsupportedOperationException instead.
            super.addView(child, index, params);
        }
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from code (as the user's pull would), calling the listener. */
    public final void setRefreshing() {
        if (!refreshing && mode != Mode.DISABLED) {
            startRefresh();
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        // Never takes the gesture, so the inner view keeps every event and scrolls as usual; the
        // real view intercepts a pull to move its header.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        return super.onTouchEvent(event);
    }

    private void trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                tracking = !refreshing && (mode.permitsPullFromStart() || mode.permitsPullFromEnd());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dy = event.getY() - downY;
                float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                // Fires mid-move once the pull passes 64 dp (128 px at density 2); the real view
                // waits for the finger to lift.
                if ((dy >= threshold && mode.permitsPullFromStart() && isReadyForPullStart())
                        || (-dy >= threshold && mode.permitsPullFromEnd() && isReadyForPullEnd())) {
                    tracking = false;
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }

    private void startRefresh() {
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
