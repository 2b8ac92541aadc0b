package com.brimevan.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.shellanoo.mm.R;

/**
 * Returns the tapped country to the caller of the picker.
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener {
	final SelectCountryActivity activity;
	CountryItemClickListener(SelectCountryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// These tags are set on each row by CountryListAdapter.getView.
		final Integer countryCode = (Integer) view.getTag(R.id.TAG_COUNTRY_CODE);
		final String countryName = (String) view.getTag(R.id.TAG_COUNTRY_NAME);
		// A row missing either tag is ignored and the picker stays open.
		if ((countryName != null) && (countryCode != null)) {
			final Intent data = new Intent();
			data.putExtra("com.shellanoo.mm.EXTRA_COUNTRY", countryName);
			data.putExtra("com.shellanoo.mm.EXTRA_COUNTRY_CODE", countryCode);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}

	}
}
