/*
 * On every change to the search text, runs the list adapter's filter with the trimmed text, then
 * passes the untrimmed text to the activity's applyFilter.
 */
package com.brimevan.android.activities;

import android.widget.Filterable;

import com.brimevan.android.libraries.SimpleTextWatcher;

class CountrySearchWatcher extends SimpleTextWatcher {
	final SelectCountryActivity activity;
	CountrySearchWatcher(SelectCountryActivity activity){
		this.activity = activity;
	}
	
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
        ((Filterable) activity.listView.getAdapter()).getFilter().filter(s.toString().trim());
        activity.applyFilter(s.toString());
    }
}
