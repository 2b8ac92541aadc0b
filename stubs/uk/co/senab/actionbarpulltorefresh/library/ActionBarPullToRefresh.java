/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (uk.co.senab.actionbarpulltorefresh,
 * not served): the builder that sets up a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {
        private final Activity activity;
        private View[] pullableViews = new View[0];
        private final Map<Class<?>, ViewDelegate> viewDelegates = new LinkedHashMap<Class<?>, ViewDelegate>();
        private OnRefreshListener listener;
        private Options options;

        SetupWizard(Activity activity) {
            this.activity = activity;
        }

        /**
         * The views a pull may start on. Where several lie under the touch, the first one listed
         * decides; null entries are skipped.
         */
        public SetupWizard theseChildrenArePullable(View... views) {
            pullableViews = views;
            return this;
        }

        /**
         * Pullable views of this class (or a subclass) ask the delegate whether a pull may start.
         * Other views may start one when they cannot scroll further up.
         */
        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            viewDelegates.put(viewClass, delegate);
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /**
         * May be called again on the same layout: the new setup replaces the old one.
         */
        public void setup(PullToRefreshLayout layout) {
            layout.setup(activity, pullableViews, viewDelegates, listener, options);
        }
    }
}
