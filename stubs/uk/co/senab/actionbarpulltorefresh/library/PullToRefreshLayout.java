/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab.actionbarpulltorefresh,
 * not served): a FrameLayout that shows its header (the options' header layout, laid over its top)
 * and starts a refresh when a pullable view that is ready for a pull is pulled down far enough.
 * setRefreshing(true) only shows the header (the app's caller fetches nothing with it);
 * setRefreshComplete hides the header again.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {
    /**
     * Share of this layout's height a pull must cover to start a refresh.
     */
    private static final float PULL_DISTANCE = 0.5f;

    private final int touchSlop;
    private View[] pullableViews;
    private Map<Class<?>, ViewDelegate> viewDelegates;
    private OnRefreshListener listener;
    private DefaultHeaderTransformer headerTransformer;
    private View headerView;

    private boolean refreshing;
    private boolean pulling;
    /**
     * The pullable view under the touch that went down, when it was ready for a pull; else null.
     */
    private View pulledView;
    private float initialX;
    private float initialY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Activity activity, View[] pullableViews, Map<Class<?>, ViewDelegate> viewDelegates,
            OnRefreshListener listener, Options options) {
        this.pullableViews = pullableViews;
        this.viewDelegates = viewDelegates;
        this.listener = listener;
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = LayoutInflater.from(getContext()).inflate(options.headerLayout, this, false);
        headerView.setVisibility(refreshing ? VISIBLE : GONE);
        addView(headerView);
        headerTransformer = options.headerTransformer;
        headerTransformer.onViewCreated(activity, headerView);
        if (refreshing) {
            headerTransformer.onRefreshStarted();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * true shows the header as a running refresh, without telling the listener; false completes it.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!this.refreshing) {
                this.refreshing = true;
                headerView.setVisibility(VISIBLE);
                headerTransformer.onRefreshStarted();
            }
        } else {
            setRefreshComplete();
        }
    }

    public void setRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            hideHeader();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && !refreshing && trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        trackPull(event);
        return pulledView != null;
    }

    /**
     * Follows one touch gesture; returns true while it is a pull.
     */
    private boolean trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pulling = false;
            initialX = event.getX();
            initialY = event.getY();
            pulledView = findViewReadyForPull(event.getRawX(), event.getRawY());
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - initialY;
            if (!pulling && pulledView != null && dy > touchSlop
                    && dy > Math.abs(event.getX() - initialX)) {
                pulling = true;
                headerView.setVisibility(VISIBLE);
            }
            if (pulling) {
                float pulled = Math.max(0f, dy / (getHeight() * PULL_DISTANCE));
                if (pulled >= 1f) {
                    pulling = false;
                    startRefresh(pulledView);
                } else {
                    headerTransformer.onPulled(pulled);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                hideHeader();
            }
            pulledView = null;
            break;
        }
        return pulling;
    }

    /**
     * The first shown pullable view under the screen point decides: it is returned when it is
     * ready for a pull, else null.
     */
    private View findViewReadyForPull(float rawX, float rawY) {
        int[] location = new int[2];
        for (View view : pullableViews) {
            if (view == null || !view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            float x = rawX - location[0];
            float y = rawY - location[1];
            if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
                continue;
            }
            return isReadyForPull(view, x, y) ? view : null;
        }
        return null;
    }

    private boolean isReadyForPull(View view, float x, float y) {
        for (Map.Entry<Class<?>, ViewDelegate> entry : viewDelegates.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                return entry.getValue().isReadyForPull(view, x, y);
            }
        }
        return !view.canScrollVertically(-1);
    }

    private void startRefresh(View view) {
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        headerTransformer.onRefreshStarted();
        listener.onRefreshStarted(view);
    }

    private void hideHeader() {
        headerView.setVisibility(GONE);
        headerTransformer.onReset();
    }
}
