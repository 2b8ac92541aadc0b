/*
 * Base for library list fragments that put a search box above the list and a song-count footer
 * below it, switching fast scroll and the list's right padding by item count. Subclasses supply
 * the list view, search text, hint and count string. They must assign adapter before
 * onViewCreated, because the first updateFooter and updateTotalSongsText calls read
 * adapter.getCount(). Setup runs once in onViewCreated. A bus listener is registered in onResume
 * and unregistered in onPause, and a TabReclickedEvent leads to scrollToTop.
 */
package com.brimevan.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevan.android.MMApplication;
import com.brimevan.android.data.TabReclickedEvent;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.Confirmable;
import com.brimevan.android.views.ClearableEditText;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseSearchFragment extends LibraryPageFragment {

    /**
     * Footer row holding totalSongsText; it is added to the list as a non-selectable footer.
     */
    protected View footerView;
    protected ClearableEditText searchField;
    protected TextView totalSongsText;
    protected Adapter adapter;
    protected boolean loaded = false;
    /**
     * The listener registered in onResume, kept so that onPause unregisters the same instance.
     */
    private Object updateListener;

    protected abstract void applySearch(CharSequence search);
    protected abstract String getSearchText();
    protected abstract int getSearchHintResId();
    protected abstract int getTotalSongsStringResId();
    protected abstract ListView getListView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header and footer are built before the two updates, which skip their work while
        // totalSongsText or searchField is still null.
        setupListView();
        updateFooter(false);
        updateTotalSongsText();
    }

    protected void setupListView() {
        ListView listView = getListView();

        //setup search box
        View header = View.inflate(getActivity(), R.layout.header_search, null);
        searchField = (ClearableEditText)header.findViewById(R.id.et_search);
        searchField.clearFocus();
        // The watcher is added before setText, so it is also notified of the initial search text.
        searchField.addTextChangedListener(new ApplySearchTextWatcher(this));
        searchField.setHint(getSearchHintResId());
        searchField.setText(getSearchText());

        header.setTag("TAG_SEARCH");
        // As a header view this row is list position 0.
        listView.addHeaderView(header);

        footerView = View.inflate(getActivity(), R.layout.view_library_footer, null);
        totalSongsText = (TextView) footerView.findViewById(R.id.tv_total_songs);

        // empty line added before the footer
        TextView textView = new TextView(MMApplication.getAppContext());
        textView.setLines(0);
        // An empty zero-line row, added as selectable, sits between the items and the footer; the
        // footer itself is added as not selectable.
        listView.addFooterView(textView, null, true);
        listView.addFooterView(footerView, null, false);

        listView.setFooterDividersEnabled(true);
        // The footer's left padding comes from the fast-scroll right-padding dimension, while its
        // top, right and bottom padding are kept.
        footerView.setPadding(
            getResources().getDimensionPixelSize(R.dimen.library_listview_right_padding_fastscroll),
            footerView.getPaddingTop(),
            footerView.getPaddingRight(),
            footerView.getPaddingBottom());
        updateTotalSongsText();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(updateListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is created on each resume and tracked in updateListener so the matching
        // onPause removes it.
        updateListener = new PlaylistBusListener(this);
        BusProvider.getBus().register(updateListener);
    }

    protected void onEvent(final TabReclickedEvent event) {
        scrollToTop(event.scrollToTop);
    }

    protected void updateFooter(boolean resetScroll) {
        updateSearchVisibility();

        if (totalSongsText != null) {
            int count = adapter.getCount();
            // 15 items is the threshold both for showing the count and for enabling fast scroll.
            boolean hasEnoughContent = count >= 15;

            boolean isSearching = StringUtils.isNotBlank(getSearchText());
            // For example, 20 items with blank search text shows the count; 20 items while
            // searching "ab", or only 10 items, hides it.
            if (hasEnoughContent && !isSearching) {
                totalSongsText.setVisibility(View.VISIBLE);
            } else {
                totalSongsText.setVisibility(View.GONE);
            }

            ListView listView = getListView();
            if (listView != null) {
                // Fast scroll also requires that the subclass does not suppress it. The right
                // padding follows it, using the fast-scroll dimension only when fast scroll is on.
                boolean fastScrollActive =
                        hasEnoughContent
                        && !isSearching
                        && !isFastScrollSuppressed();
                int xPadding = fastScrollActive ?
                    getResources().getDimensionPixelSize(R.dimen.library_listview_right_padding_fastscroll) :
                    getResources().getDimensionPixelSize(R.dimen.library_listview_right_padding_normal);
                listView.setFastScrollEnabled(fastScrollActive);
                listView.setFastScrollAlwaysVisible(fastScrollActive);
                listView.setPadding(
                    listView.getPaddingLeft(),
                    listView.getPaddingTop(),
                    xPadding,
                    listView.getPaddingBottom());
            }
        }
    }

    /**
     * Hook for subclasses to turn fast scroll off regardless of the item count; the default never
     * suppresses it.
     */
    protected boolean isFastScrollSuppressed() {
        return false;
    }

    protected void updateTotalSongsText() {
        if (totalSongsText != null) {
            Integer songCount = adapter.getCount();
            // With zero items the previous text is left as it was. The count goes into the string
            // resource as text and the result is parsed as HTML, so the resource may carry markup.
            if (songCount > 0) {
                totalSongsText.setText(Html.fromHtml(getString(getTotalSongsStringResId(), songCount.toString())));
            }
        }
    }

    protected void scrollToTop(boolean shouldJump) {
        if (shouldJump) {
            ListView listView = getListView();
            if (listView != null) {
                // Position 0 is the search header, so the jump brings the search box into view as
                // well as the first item.
                listView.setSelection(0);
            }
        }
    }

    protected void updateSearchVisibility() {
        if (searchField != null) {
            // Any item makes the search field visible. It is only switched when currently GONE, so
            // other visibility states are left alone.
            boolean shouldShowSearch = adapter != null && adapter.getCount() >= 1;
            if (shouldShowSearch) {
                if (searchField.getVisibility() == View.GONE) {
                    searchField.setVisibility(View.VISIBLE);
                }
            } else {
                // With an empty adapter, visibility follows the adapter's Confirmable toggle, so
                // the adapter must implement Confirmable; a null adapter hides the field.
                shouldShowSearch = adapter != null && ((Confirmable)adapter).isToggled();
                searchField.setVisibility(shouldShowSearch ? View.VISIBLE : View.GONE);
            }
        }
    }
}
