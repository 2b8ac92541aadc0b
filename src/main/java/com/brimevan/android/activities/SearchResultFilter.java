/*
 * Filters the country list for the adapter on a worker thread and publishes the result back to it.
 * On first use, it copies the adapter's full list into filteredCountries. Each query is then
 * matched against that copy, by lowercase name or by digits inside the country's value. Publishing
 * replaces the adapter's countries and toggles a no-results banner.
 */
package com.brimevan.android.activities;

import android.view.View;
import android.widget.Filter;

import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.NamedValue;
import com.shellanoo.mm.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

class SearchResultFilter extends Filter {
    final CountryListAdapter adapter;

    SearchResultFilter(CountryListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence filterText) {
        ArrayList<NamedValue> filtered;
        FilterResults results = new FilterResults();

        // keep a copy of all countries before the first filtering
        if (adapter.filteredCountries == null) {
            // From here on, filteredCountries holds the full list that every query is matched
            // against, while adapter.countries is replaced by each result.
            synchronized (adapter.lock) {
                adapter.filteredCountries = new ArrayList<NamedValue>(adapter.countries);
            }
        }

        // A null or empty query returns a copy of the whole stored list.
        if (filterText == null || filterText.length() == 0) {
            synchronized (adapter.lock) {
                filtered = new ArrayList<>(adapter.filteredCountries);
            }
            results.values = filtered;
            results.count = filtered.size();
        } else {
            String filterString = filterText.toString().toLowerCase();
            // Copying under the lock lets the loop run without holding it.
            synchronized (adapter.lock) {
                filtered = new ArrayList<>(adapter.filteredCountries);
            }
            final int count = filtered.size();
            final ArrayList<NamedValue> founded = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                final NamedValue country = filtered.get(i);
                // A country matches if its toString contains the query, ignoring case; otherwise a
                // numeric query is compared with its value, e.g. query "044" is parsed to 44 and
                // matches any value containing "44".
                if (country.toString().toLowerCase().contains(filterString)) {
                    founded.add(country);
                } else {
                    try {
                        Integer codeSeach = Integer.valueOf(filterString);
                        String countryCodeStr = country.getValue().toString();
                        if (StringUtils.contains(countryCodeStr, codeSeach.toString())) {
                            founded.add(country);
                        }
                    } catch (NumberFormatException e) {
                        // filter text is not a country code
                    }
                }
            }
            results.values = founded;
            results.count = founded.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The banner ends up visible only when the query has non-blank text and nothing matched;
        // tablets also get extra padding on it in that case.
        View banner = adapter.activity.findViewById(R.id.banner);
        banner.setVisibility(StringUtils.isNotBlank(constraint) && results.count == 0 ? View.VISIBLE : View.GONE);
        banner.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(constraint) && results.count == 0) {
            if (MessageUtils.isTablet(adapter.activity)) {
                banner.setPadding(10, 24, 10, 0);
            }
        } else {
            banner.setVisibility(View.GONE);
        }
        // With results, the adapter is told its data changed; with zero, it is invalidated
        // instead.
        adapter.countries = (ArrayList<NamedValue>) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

}
