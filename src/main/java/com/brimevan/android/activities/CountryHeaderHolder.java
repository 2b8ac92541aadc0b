/*
 * Holds a list section header's root and title views, looking both up once from the inflated
 * header view so the country adapter can set the letter and toggle visibility.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shellanoo.mm.R;

class CountryHeaderHolder {
	public ViewGroup rootView;
	public TextView titleView;
	final CountryListAdapter adapter;

	public CountryHeaderHolder(CountryListAdapter adapter, View view) {
		this.adapter = adapter;
		rootView = (ViewGroup) view.findViewById(R.id.section_root_view);
		titleView = (TextView) view.findViewById(R.id.tv_title);
	}
}
