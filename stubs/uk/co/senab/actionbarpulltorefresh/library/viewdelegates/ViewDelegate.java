/*
 * Stand-in for ActionBar-PullToRefresh's ViewDelegate (uk.co.senab.actionbarpulltorefresh,
 * not served): decides whether a pullable view of a given class may start a pull.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {
    /**
     * x and y are the touch point in the view's own coordinates.
     */
    boolean isReadyForPull(View view, float x, float y);
}
