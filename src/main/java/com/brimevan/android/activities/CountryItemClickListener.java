package com.brimevan.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brimevan.android.models.NamedValue;

/**
 * Returns the tapped country to the caller of the picker.
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener {
	final SelectCountryActivity activity;
	CountryItemClickListener(SelectCountryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list hands over its own wrapper around the row, so the country is read from the
		// adapter's item rather than from the row's tags.
		final NamedValue country = (NamedValue) parent.getItemAtPosition(position);
		final Integer countryCode = country.getValue();
		final String countryName = country.getName();
		// A country missing its name or code is ignored and the picker stays open.
		if ((countryName != null) && (countryCode != null)) {
			final Intent data = new Intent();
			data.putExtra("com.shellanoo.mm.EXTRA_COUNTRY", countryName);
			data.putExtra("com.shellanoo.mm.EXTRA_COUNTRY_CODE", countryCode);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}

	}
}
