/*
 * Closes the country picker on click by finishing the activity without setting a result here.
 */
package com.brimevan.android.activities;

import android.view.View;

class SelectCountryCloseListener implements View.OnClickListener {
	final SelectCountryActivity activity;
	SelectCountryCloseListener(SelectCountryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
