/*
 * Text watcher on the messages search field that reloads the list for each new query, ignoring
 * changes that differ only in letter case.
 */
package com.brimevan.android.fragments;

import org.apache.commons.lang3.StringUtils;

import com.brimevan.android.libraries.SimpleTextWatcher;

class SearchTextWatcher extends SimpleTextWatcher {
    final MessagesFragment fragment;

    SearchTextWatcher(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A null lastQuery always loads; otherwise, for example, "Ann" followed by "ann" does not
        // reload.
        if (fragment.lastQuery == null ||
                !fragment.lastQuery.equalsIgnoreCase(charSequence.toString())) {

            // Whitespace-only text marks search as inactive, yet that text is still passed to
            // loadWithQuery.
            fragment.searchActive = StringUtils.isNotBlank(charSequence);
            fragment.loadWithQuery(charSequence.toString());

            // Stored after the load call, so the next change is compared against this text.
            fragment.lastQuery = charSequence.toString();
        }
    }
}
