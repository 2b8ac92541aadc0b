/*
 * Feeds the country picker's sticky-header list from a fixed list of countries, one row per
 * country with its name, dialling code and a check mark on the selected one. Rows are grouped
 * under the uppercase first letter of each name, and an A–Z index maps letters to positions for
 * fast scrolling. The header letter comes from getHeaderId, which the sticky-header library also
 * uses to group rows. Filtering goes through a lazily created SearchResultFilter that receives
 * this adapter, while header visibility follows the activity's showingAll flag.
 */
package com.brimevan.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.brimevan.android.models.NamedValue;
import com.shellanoo.mm.R;

import java.util.ArrayList;
import java.util.HashMap;

class CountryListAdapter extends BaseAdapter
implements Filterable, SectionIndexer, se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
	final SelectCountryActivity activity;
	private String selectedCountryName;
	private SearchResultFilter filter;
	private Context context;
	ArrayList<NamedValue> filteredCountries;
	final Object lock = new Object();
	ArrayList<NamedValue> countries;
	private LayoutInflater inflater;

	private Object[] sections;
	/**
	 * Maps an uppercase first letter to the position of the first country whose name starts with
	 * it; built once in the constructor and not rebuilt later.
	 */
	private HashMap<Character, Integer> sectionIndex;

	CountryListAdapter(SelectCountryActivity activity, Context context,
			ArrayList<NamedValue> countries, String selectedCountryName) {
		super();
		this.activity = activity;
		this.context = context;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedCountryName = selectedCountryName;
		this.countries = countries;

		// Compute the sections and initialize character indexer
		sections = new Object[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

		sectionIndex = new HashMap<Character, Integer>();
		// Only the first position per letter is kept, so for "Chad" at 10 and "Chile" at 11, 'C'
		// maps to 10. Every name must be non-empty, since charAt(0) is read.
		for (int i = 0; i < countries.size(); i++) {
			Character letter = java.lang.Character.toUpperCase(getCountry(i).getName().charAt(0));
			if (sectionIndex.get(letter) == null) {
				sectionIndex.put(letter, i);
			}
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_list_section, parent, false);
		}

		CountryHeaderHolder holder = (CountryHeaderHolder) convertView.getTag();
		if (holder == null) {
			holder = new CountryHeaderHolder(this, convertView);
		}

		// The header id is a character code, so 67 becomes 'C' for the title.
		char headerChar = (char) getHeaderId(position);
		holder.titleView.setText(String.format("%c", headerChar));
		// Headers are shown only while the activity shows the full list. The list library needs
		// a header view for every row, so otherwise the header's content is hidden.
		holder.rootView.setVisibility(activity.showingAll == true ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public NamedValue getCountry(int position) {
		return countries.get(position);
	}

	@Override
	public long getHeaderId(int position) {
		String name = getCountry(position).getName();
		// Any name containing "Congo" goes under the 'C' header whatever its first letter, so
		// "Republic of the Congo" shows under C, not R.
		if (name.contains("Congo")) {
			return (long) 'C';
		}
		return java.lang.Character.toUpperCase(name.charAt(0));
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Filter getFilter() {
        if (filter == null)
            filter = new SearchResultFilter(this);
        return filter;
	}

	@Override
	public Object getItem(int position) {
		return (getCountry(position));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids can't tell countries apart.
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section numbers count from 'A': section 2 looks up 'C'. A letter with no country falls
		// back to position 0, the top of the list.
		Character sectionChar = (char) (section + 'A');
		Integer a = sectionIndex.get(sectionChar);
		return a != null ? (int) a : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		Character chr = java.lang.Character.toUpperCase(getCountry(position).getName().charAt(0));
		// Returns the letter's offset from 'A', so "Denmark" gives 3.
		return chr - 'A';
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CountryViewHolder holder;
		// New row views get a holder stored as their tag; recycled views reuse it, so the child
		// lookups happen once per view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder = new CountryViewHolder(activity, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CountryViewHolder) convertView.getTag();
		}
		final NamedValue data = getCountry(position);
		final Integer countryCode = data.getValue();
		final String countryName = data.getName();
		holder.countryName.setText(countryName);
		// Code 44 shows as "+44".
		holder.countryCode.setText("+" + countryCode);

		// Save the country name and country code as metadata tags of the item view
		// so we could access them when the item is clicked
		convertView.setTag(R.id.TAG_COUNTRY_NAME, countryName);
		convertView.setTag(R.id.TAG_COUNTRY_CODE, countryCode);

		// Mark the selected country with a check
		holder.checkedIcon.setVisibility(countryName.equals(selectedCountryName)?View.VISIBLE:View.INVISIBLE);

		return convertView;
	}
}
