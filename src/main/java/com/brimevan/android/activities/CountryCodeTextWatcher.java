/*
 * Watches the country-code field while activity.updatingCountry is set. Each edit parses the
 * digits and looks them up in the activity's lazily loaded code list. It then writes the matched
 * country name, or an invalid or empty placeholder string, to the country button and
 * activity.countryName. It also stores the parsed code in activity.countryCode, using -1 for a
 * blank field. When updatingCountry is false, any change just sends focus to the phone number
 * field.
 */
package com.brimevan.android.activities;

import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.SimpleTextWatcher;
import com.shellanoo.mm.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

class CountryCodeTextWatcher extends SimpleTextWatcher {
    final JoinActivity activity;

    CountryCodeTextWatcher(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.updatingCountry) {
            Boolean validCountry = false;
            String validatedCountryCode = activity.getString(R.string.join_your_number_country_name_field_invalid_country);
            // The code and name lists are loaded once, on the first change, and are read as
            // parallel lists: index i of countryCodes pairs with index i of countryNames.
            if (activity.countryCodes == null || activity.countryNames == null) {
                Object[] countries = MessageUtils.loadCountryCodes(activity, R.array.countries);
                activity.countryCodes = (ArrayList<Integer>) countries[0];
                activity.countryNames = (ArrayList<String>) countries[1];
            }
            if (StringUtils.isBlank(s.toString())) {
                validatedCountryCode = activity.getString(R.string.join_your_number_country_name_field_no_country);
                activity.countryCode = -1;
            } else {
                // Integer.parseInt expects digits only. indexOf compares with Integer.equals, so
                // typing "44" finds the entry equal to 44, or returns -1 when there is none.
                Integer countryCodeInt = Integer.parseInt(s.toString());
                int index = activity.countryCodes.indexOf(countryCodeInt);
                if (index != -1) {
                    validCountry = true;
                    // The country name comes from MessageUtils first, falling back to the loaded
                    // list at the same index.
                    validatedCountryCode = MessageUtils.getCountryName(String.valueOf(countryCodeInt));
                    if (validatedCountryCode == null) {
                        validatedCountryCode = activity.countryNames.get(index);
                    }
                }
                // The parsed code is stored even when no country matched, so countryCode can hold
                // an unknown code while countryName is left empty.
                activity.countryCode = countryCodeInt;
            }
            activity.countryButton.setText(validatedCountryCode);
            activity.countryName = validCountry ? validatedCountryCode : "";
            // Focus moves only at exactly three characters. A known one- or two-digit code such as
            // "1" keeps focus here so more digits can still be typed.
            if (s.toString().length() == 3 && validCountry) {
                activity.phoneNumberField.requestFocus();
            }
        } else {
            activity.phoneNumberField.requestFocus();
        }
    }
}
