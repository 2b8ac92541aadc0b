/*
 * Otto bus subscriber that acts on a search fragment. A CreateFlowEvent clears the search field
 * and calls scrollToTop(true), but only when getSearchText() is not blank. A TabReclickedEvent is
 * passed straight to the fragment's own onEvent handler.
 */
package com.brimevan.android.fragments;

import org.apache.commons.lang3.StringUtils;

import com.brimevan.android.data.CreateFlowEvent;
import com.brimevan.android.data.TabReclickedEvent;
import com.squareup.otto.Subscribe;

class PlaylistBusListener {
    final BaseSearchFragment fragment;

    PlaylistBusListener(BaseSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Subscribe
    public void onLibraryTabChanged(CreateFlowEvent event) {
        if (StringUtils.isNotBlank(this.fragment.getSearchText())) {
            this.fragment.searchField.setText("");
            this.fragment.scrollToTop(true);
        }
    }

    @Subscribe
    public void onTabReclicked(TabReclickedEvent event) {
        this.fragment.onEvent(event);
    }
}
