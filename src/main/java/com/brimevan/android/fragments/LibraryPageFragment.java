package com.brimevan.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brimevan.android.MMApplication;
import com.brimevan.android.callbacks.MediaPageListener;
import com.brimevan.android.views.ClearableEditText;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Base for the search fragments. It holds the host, the application, and the searching and
 * scrolled flags that the scroll listeners read and write.
 */
public abstract class LibraryPageFragment extends Fragment {

    protected int pageIndex;
    protected MediaPageListener host;
    protected MMApplication application;
    protected int selection = 0;
    protected boolean searching = false;
    /**
     * The scroll listeners set this to 1 on their first scroll-state change. Nothing in this class
     * resets it.
     */
    int scrolled = 0;

    /**
     * The Handler binds to the calling thread's Looper, so call this on the main thread. The
     * posted runnable calls UiUtils.hideKeyboard on the field and is never cancelled.
     */
    protected void hideKeyboardDelayed(int millis, ClearableEditText searchEditText) {

        new Handler().postDelayed(new HideSearchKeyboardRunnable(this, searchEditText), millis);
    }

    protected void setSearchAction(EditText searchEditText) {

        // A null field is ignored. A non-null field hides its keyboard and clears its focus on
        // Done.
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this, searchEditText));
        }
    }

    protected void attachScrollListener(ListView resultsList, View layoutSearch, ClearableEditText searchEditText) {

        resultsList.setOnScrollListener(new ListScrollListener(this, searchEditText, resultsList, layoutSearch));
    }

    protected void attachScrollListener(StickyListHeadersListView resultsList, View layoutSearch,
                                        ClearableEditText searchEditText) {

        resultsList.setOnScrollListener(new StickyScrollListener(this, searchEditText, resultsList, layoutSearch));
    }

    @Override
    public void onAttach(Activity activity) {

        // The host activity must implement MediaPageListener, or the cast throws
        // ClassCastException.
        host = (MediaPageListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getActivity is non-null here while the fragment is attached.
        application = (MMApplication) getActivity().getApplicationContext();
    }
}
