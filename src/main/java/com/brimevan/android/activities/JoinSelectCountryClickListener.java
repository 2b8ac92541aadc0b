/*
 * Opens SelectCountryActivity and passes the current country name as an extra; the name is empty
 * when no valid country is set.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;

class JoinSelectCountryClickListener implements View.OnClickListener {
    final JoinActivity activity;

    JoinSelectCountryClickListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent countrySelector = new Intent(activity, SelectCountryActivity.class);
        countrySelector.putExtra("com.shellanoo.mm.EXTRA_COUNTRY", activity.countryName);
        // The result comes back to JoinActivity tagged with request code 1.
        activity.startActivityForResult(countrySelector, 1);
    }
}
