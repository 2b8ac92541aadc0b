/*
 * Holds the name, country-code and checkmark views of one country list row, looked up once from
 * the row's view so callers can reuse them for a recycled row without searching again.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shellanoo.mm.R;

class CountryViewHolder {
	public TextView countryName;
	public ImageView checkedIcon;
	public TextView countryCode;

    final SelectCountryActivity activity;

	public CountryViewHolder(SelectCountryActivity activity, View convertView) {
        this.activity = activity;
        countryName = (TextView) convertView.findViewById(R.id.country);
		countryCode = (TextView) convertView.findViewById(R.id.country_code);
		checkedIcon = (ImageView) convertView.findViewById(R.id.country_checked);
	}
}
