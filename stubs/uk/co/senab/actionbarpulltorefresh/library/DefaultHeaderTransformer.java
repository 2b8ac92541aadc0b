/*
 * Stand-in for ActionBar-PullToRefresh's DefaultHeaderTransformer (uk.co.senab.actionbarpulltorefresh,
 * not served): drives the header's ProgressBar (id ptr_progress, in the app's header layout) while
 * the user pulls and while a refresh runs.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.shellanoo.mm.R;

public class DefaultHeaderTransformer {
    private ProgressBar progressBar;

    /**
     * Called once the header layout is inflated, before it is first shown.
     */
    public void onViewCreated(Activity activity, View headerView) {
        progressBar = (ProgressBar) headerView.findViewById(R.id.ptr_progress);
    }

    /**
     * pulled runs from 0 (not pulled) to 1 (far enough to refresh).
     */
    void onPulled(float pulled) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(Math.round(progressBar.getMax() * pulled));
    }

    void onRefreshStarted() {
        progressBar.setIndeterminate(true);
    }

    /**
     * Called when the header is hidden again: after a pull that was let go too early, or when the
     * refresh completes.
     */
    public void onReset() {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
    }
}
