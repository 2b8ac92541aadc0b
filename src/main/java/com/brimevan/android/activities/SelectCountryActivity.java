/*
 * Shows a country list with sticky headers and a search field, passing the country from the intent
 * to the adapter. applyFilter switches fast scroll on for an empty keyword and off while
 * filtering, and records which one in showingAll. onCreate must run initViews before applyFilter
 * and initListeners, because both use listView and abView. Closing, item clicks and search text
 * and editor events go to helper listener objects built with this activity.
 */
package com.brimevan.android.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.ClearableEditText;
import com.shellanoo.mm.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectCountryActivity extends BaseActivity {

	private ABView abView;

	StickyListHeadersListView listView;
	ClearableEditText searchField;

	/**
	 * True while no search keyword is applied, meaning the full list with fast scroll.
	 */
	boolean showingAll = true;

	private void initViews() {
		abView = (ABView) findViewById(R.id.ab_view);
		abView.setTitleMargin(0f);
		listView = (StickyListHeadersListView) findViewById(R.id.list);

	}


	/**
	 * For example, "fr" turns fast scroll off and "" turns it back on. The empty branch has no
	 * null check, so listView must already be set when it runs.
	 */
	void applyFilter(String keywprd) {
		if (!TextUtils.isEmpty(keywprd)) {
			showingAll =false;
			if (listView!= null) {
				listView.setFastScrollAlwaysVisible(false);
				listView.setFastScrollEnabled(false);
			}
		} else {
			showingAll = true;
			listView.setFastScrollAlwaysVisible(true);
			listView.setFastScrollEnabled(true);
		}
	}

	private void initListeners() {
		abView.setLeftAction(new SelectCountryCloseListener(this));
		listView.setOnItemClickListener(new CountryItemClickListener(this));
	}

	private void initSearch() {
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		searchField = (ClearableEditText) searchLayout.findViewById(R.id.et_search);
		searchField.clearFocus();
		// The visible-password variation plus no-suggestions keeps the keyboard from offering
		// suggestions or autocorrect.
		searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		searchField.setHint(R.string.join_your_country_search_bar);
		searchField.setVisibility(View.VISIBLE);
		searchField.addTextChangedListener(new CountrySearchWatcher(this));
		searchField.setOnEditorActionListener(new CountrySearchEditorListener(this));
		searchField.setTag(R.id.TAG_SEARCH, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_country);

		Analytics.getInstance().trackScreen("Join - Your Country");
		initViews();
		initSearch();
		String country = getIntent().getStringExtra("com.shellanoo.mm.EXTRA_COUNTRY");
		listView.setAdapter(new CountryListAdapter(this, this, MessageUtils.loadCountryCodeModels(this, R.array.countries), country));
		// An empty keyword starts the screen in the show-all state with fast scroll on.
		applyFilter("");

		initListeners();
	}

	@Override
	protected void onPause() {
		// The keyboard is hidden before pausing; any exception is printed and swallowed, so
		// super.onPause still runs.
		if (getWindow() != null) {
			try {
				UiUtils.hideKeyboard(this, getWindow().getDecorView().findViewById(android.R.id.content));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onPause();
	}
}
