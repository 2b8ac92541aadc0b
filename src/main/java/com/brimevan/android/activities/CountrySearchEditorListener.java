/*
 * When the keyboard's Done action fires, hides the soft keyboard and clears focus from the
 * activity's search field, if that field exists.
 */
package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brimevan.android.libraries.UiUtils;

class CountrySearchEditorListener implements TextView.OnEditorActionListener {
	final SelectCountryActivity activity;
	CountrySearchEditorListener(SelectCountryActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE){
			if (activity.searchField != null) {
				UiUtils.hideKeyboard(activity, activity.searchField);
				UiUtils.clearFocus(activity.searchField);
			}
		}
		// Always returns false, marking the action unhandled, so default editor handling still
		// runs.
		return false;
	}
}
