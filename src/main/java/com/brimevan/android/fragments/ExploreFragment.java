package com.brimevan.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brimevan.android.MMApplication;
import com.brimevan.android.adapters.ExploreListAdapter;
import com.brimevan.android.data.CreateFlowEvent;
import com.brimevan.android.data.PageChangedEvent;
import com.brimevan.android.data.TabReclickedEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageStatus;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.request.CategoryRequest;
import com.brimevan.android.request.SearchRequest;
import com.brimevan.android.views.ClearableEditText;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Explore page. It shows playlist categories through defaultAdapter and swaps to searchAdapter
 * while the search field holds text.
 */
public class ExploreFragment extends LibraryPageFragment {

    View rootView;
    StickyListHeadersListView resultsList;
    ClearableEditText searchEditText;
    private LinearLayout searchLayout;
    ProgressBar progressBar;
    View banner;
    View noInternetView;
    private View retryButton;

    PlaylistCategoryAdapter defaultAdapter;
    ExploreListAdapter searchAdapter;
    String searchQuery;

    boolean showingPlaylistSection;
    boolean showingRecentSection;

    Bundle arguments;

    SearchRequest searchRequest;
    int maxSearchResults = 5;

    private int topPadding = 0;

    boolean showPlaylists = true;
    boolean fromPicker = false;
    boolean createFlow = false;

    private CountDownTimer searchTimer = null;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    /**
     * Non-empty text switches to searchAdapter only once per search. Each keystroke cancels the
     * pending DelayedSearchTimer and starts a new one built with 600 and 50, so only the last
     * timer survives.
     */
    void filterSearch(CharSequence s) {

        if (s.length() > 0) {

            if (!searching) {

                searching = true;
                resultsList.setAdapter(searchAdapter);
            }

            if (searchTimer != null) {
                searchTimer.cancel();
            }

            searchTimer = new DelayedSearchTimer(this, 600, 50);
            searchTimer.start();
        } else {

            // Empty text hides the banner, restores the default list, empties the results and
            // drops the pending timer.
            banner.setVisibility(View.GONE);

            if (searching) {

                searching = false;
                resultsList.setAdapter(defaultAdapter);
                searchAdapter.clear();


                // This fires only on the switch from searching back to the default list.
                Analytics.getInstance().trackScreen("Send - Explore - Search");
            }

            if (searchTimer != null) {

                searchTimer.cancel();
                searchTimer = null;
            }
        }
    }

    void runSearch(String query) {

        // The request that is still in flight is cancelled, so it does not deliver a stale
        // response.
        if (searchRequest != null) {
            searchRequest.cancel();
        }

        searchRequest = SearchRequest.createSearch(query, new SearchResponseListener(this),
                new SearchErrorListener(this));

        MMApplication.getRequestQueue().add(searchRequest);
    }

    /**
     * The null checks allow this to be called before onViewCreated.
     */
    final void showResults() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Success goes to PlaylistsResponseListener and failure goes to ExploreErrorListener.
     */
    final void loadExploreItems() {

        MMApplication.getRequestQueue().add(
                CategoryRequest.getCategories(
                        new PlaylistsResponseListener(this),
                        new ExploreErrorListener(this)));
    }

    /**
     * The offset is added on top of the current padding, so repeated calls accumulate. onResume
     * resets the padding to topPadding alone: padding 10 plus offset 50 gives 60, then 50 after
     * resume. noInternetView must already exist.
     */
    public void setTopOffset(int offset) {

        topPadding = offset;
        noInternetView.setPadding(0, noInternetView.getPaddingTop() + offset, 0, 0);
    }

    /** Fragment impl **/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getArguments();
        // Missing arguments become an empty bundle, so the getBoolean defaults apply.
        if (arguments == null) {
            arguments = new Bundle();
        }

        showPlaylists = arguments.getBoolean("com.shellanoo.mm.EXTRA_SHOW_PLAYLISTS", false);
        fromPicker = arguments.getBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", false);
        // This key has no package prefix, unlike the other two, and callers must use it exactly.
        createFlow = arguments.getBoolean(".CREATE_FLOW", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        return rootView;
    }

    @Subscribe
    public void onLibraryTabChanged(CreateFlowEvent event) {

        // Only non-blank text is cleared, so the text watcher fires only when there is something
        // to clear.
        if (searchEditText != null && StringUtils.isNotBlank(searchEditText.getText())) {
            searchEditText.setText("");
            searchEditText.clearFocus();
        }

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden 100 ms later, and only if the input method is accepting text.
        if (imm.isAcceptingText()) {

            new Handler().postDelayed(new ExploreHideKeyboardRunnable(this), 100);
        }
    }

    @Subscribe
    public void onPageChangedEvent(PageChangedEvent event) {

        // On any page other than MessageStatus.SENT's int value, a visible no-internet view
        // triggers a retry of the category load.
        if (event.page != MessageStatus.SENT.intValue()) {
            if (noInternetView.getVisibility() == View.VISIBLE) {
                loadExploreItems();
            }
        }

        if (searchEditText != null) {
            searchEditText.clearFocus();
            hideKeyboardDelayed(100, searchEditText);
        }
    }

    @Override
    public void onPause() {

        BusProvider.getBus().unregister(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getBus().register(this);

        // The retry button is always shown and its listener is rebound on every resume.
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new PickerButtonListener(this));

        // Any increments added by setTopOffset are discarded here.
        noInternetView.setPadding(0, topPadding, 0, 0);

        if (fromPicker) {

            ViewUtils.addLayoutListener(rootView, new LayoutPaddingListener(this));
        }

        // Returning with a query and results puts the fragment back into search mode. Each section
        // that was expanded is expanded again.
        if (searchAdapter != null &&
                searchAdapter.getCount() > 0 &&
                !TextUtils.isEmpty(searchQuery)) {

            searching = true;

            if (showingPlaylistSection) {
                searchAdapter.setMoreShown("2");
            }
            if (showingRecentSection) {
                searchAdapter.setMoreShown("1");
            }
        }

        if (searchEditText != null) {
            searchEditText.clearFocus();
            hideKeyboardDelayed(300, searchEditText);
        }
    }

    @Override
    public void onStop() {

        // The timer and the request are cancelled and nulled on stop, so neither fires afterwards
        // and the next search starts fresh.
        if (searchTimer != null) {

            searchTimer.cancel();
            searchTimer = null;
        }

        if (searchRequest != null) {

            searchRequest.cancel();
            searchRequest = null;
        }

        super.onStop();
    }

    @Subscribe
    public void onTabReclicked(TabReclickedEvent tabReclickedEvent) {

        if (tabReclickedEvent.scrollToTop && resultsList != null) {
            resultsList.setSelection(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        resultsList = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        banner = view.findViewById(R.id.banner);
        noInternetView = view.findViewById(R.id.no_internet);
        retryButton = noInternetView.findViewById(R.id.btn_try_again);

        searchLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
        searchEditText = (ClearableEditText) searchLayout.findViewById(R.id.et_search);
        setSearchAction(searchEditText);
        searchEditText.clearFocus();

        // maxSearchResults stays 5 when "ex.search.max" is not stored.
        maxSearchResults = AppPreferences.getIntPref("ex.search.max", 5);
        searchEditText.addTextChangedListener(new ExploreSearchWatcher(this));

        // searchAdapter outlives the view, so results survive view recreation. It is built only
        // the first time.
        if (searchAdapter == null) {
            searchAdapter = new ExploreListAdapter(getActivity(), new ArrayList<>(0), 0);
            searchAdapter.setShowActions(true);
            searchAdapter.setCallback(new SendMediaHandler(this));
        }

        searchEditText.setHint(R.string.picker_explore_search_android_bar);
        searchEditText.setTag("TAG_SEARCH");
        searchEditText.setVisibility(View.VISIBLE);

        attachScrollListener(resultsList, searchLayout, searchEditText);

        resultsList.setOnItemClickListener(new PickerItemClickListener(this));

        // Cached categories with no query are reused, and a missing or empty adapter triggers a
        // load. Cached categories with a query leave the list untouched.
        if (defaultAdapter != null && defaultAdapter.getCount() > 0 &&
                TextUtils.isEmpty(searchQuery)) {

            resultsList.setAdapter(defaultAdapter);
        } else if (defaultAdapter == null || defaultAdapter.getCount() == 0) {

            loadExploreItems();
        }

        Analytics.getInstance().trackScreen("Explore");
    }
}
