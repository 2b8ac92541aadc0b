/*
 * Lets a user enter a phone number with a country code and confirm it. onCreate fills the code
 * field from the SIM's dialing code or from intent extras, looks up the country name, and sends a
 * CountryCodeRequest if the field is still blank. The country button opens a picker whose result
 * arrives in onActivityResult. Submitting calls showConfirmDialog, which checks both fields and
 * shows either an error dialog or a confirmation whose approve listener receives the international
 * number. The screen listens on the bus only while resumed and cancels its requests on stop.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppException;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.request.CountryCodeRequest;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.MMEditText;
import com.shellanoo.mm.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Sign-up screen used to allow phone verification
 */
public class JoinActivity extends BaseActivity {
    RequestQueue requestQueue;
    ArrayList<Integer> countryCodes;
    ArrayList<String> countryNames;
    MMEditText phoneNumberField;
    MMEditText countryCodeField;
    Button countryButton;
    ABView abView;
    Integer countryCode;
    String countryName;
    private TextView whyText;
    /**
     * Set false while a picked country's code is written into the field and true otherwise, for
     * listeners that read it.
     */
    boolean updatingCountry = true;

    private void bindViews() {
        abView = (ABView) findViewById(R.id.ab_view);
        countryButton = (Button) findViewById(R.id.btn_country);
        phoneNumberField = (MMEditText) findViewById(R.id.et_number);
        countryCodeField = (MMEditText) findViewById(R.id.cc_number);
        whyText = (TextView) findViewById(R.id.textViewWhy);
    }

    private void bindListeners() {
        countryButton.setOnClickListener(new JoinSelectCountryClickListener(this));
        countryCodeField.addTextChangedListener(new CountryCodeTextWatcher(this));
        phoneNumberField.addTextChangedListener(new PhoneNumberTextWatcher(this));
        phoneNumberField.setOnEditorActionListener(new JoinEditorActionListener(this));
        whyText.setOnClickListener(new JoinWhyClickListener(this));
        abView.setRightAction(new JoinSubmitClickListener(this));
    }

    /**
     * Checks run in order. A blank code, or the invalid-country label on the button, marks an
     * error. Each of these cases gets its own non-cancelable dialog: an error with a blank number,
     * an error alone, a blank number, and a number under 4 digits once leading zeros are stripped.
     * For example, 00123 becomes 123 and fails the length check, while 000 passes the blank check
     * but strips to blank.
     */
    final void showConfirmDialog() {
        boolean error = false;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        String countryCodeValue = countryCodeField.getText().toString();
        String numberValue = StringUtils.stripStart(phoneNumberField.getText().toString(), "0");

        String content = getString(R.string.join_your_number_confirm_dialog_title, countryCodeValue, numberValue);
        if (StringUtils.isBlank(countryCodeValue) ||
                countryButton.getText().toString().equals(getString(R.string.join_your_number_country_name_field_invalid_country))) {
            error = true;
        }

        // Phone number validation
        if (error && StringUtils.isBlank(phoneNumberField.getText())) {
            builder.setMessage(getString(R.string.join_your_number_no_code_or_number_dialog_body))
                    .setCancelable(false).
                    setNegativeButton(getString(R.string.button_ok_button), new JoinEditCancelListener(this));
        } else if (error) {
            builder.setMessage(getString(R.string.join_your_number_invalid_or_no_country_code_dialog_body))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.button_ok_button), new JoinRetryCancelListener(this));
        } else if (StringUtils.isBlank(phoneNumberField.getText())) {
            builder.setMessage(getString(R.string.join_your_number_no_number_entered_dialog_body))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.button_ok_button), new JoinNumberCancelListener(this));
        } else if (StringUtils.isBlank(numberValue) || numberValue.length() < 4) {
            builder.setMessage(getString(R.string.new_contact_invalid_parse_dialog_body))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.button_ok_button), new JoinCountryCancelListener(this));
        } else {
            try {
                // The confirmation text built from the code and number is converted and cut to at
                // most 18 characters. A parse failure shows the invalid-number dialog instead.
                String inter = StringUtils.substring(MessageUtils.toInternationalNumber(content), 0, 18);
                builder.setTitle(R.string.join_your_number_confirm_dialog_title_android)
                        .setMessage(content + "\n" + getString(R.string.join_your_number_confirm_dialog_android))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_yes_button), new JoinApproveNumberClickListener(this, inter, countryCodeValue, numberValue))
                        .setNegativeButton(getString(R.string.button_edit_button), new JoinEditNumberClickListener(this));
            } catch (AppException e) {
                builder.setMessage(getString(R.string.new_contact_invalid_parse_dialog_body))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.button_ok_button), new JoinApproveCancelListener(this));
            }
        }

        builder.create().show();
    }

    /**
     * Overridden with an empty body, so the base class's version does not run for this screen.
     */
    @Override
    protected void overrideActivityAnimation(boolean isAppearing) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the country picker's result. A missing country name leaves the button
        // as it was, and a missing code defaults to 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String country = data.getStringExtra("com.shellanoo.mm.EXTRA_COUNTRY");

            if (country != null) {
                countryName = country;
                countryButton.setText(country);
                updatingCountry = false;
            }

            Integer code = data.getIntExtra("com.shellanoo.mm.EXTRA_COUNTRY_CODE", 1);
            countryCodeField.setText(code.toString());
            updatingCountry = true;
            countryCode = code;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than going through super.onBackPressed.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAuthAlerts = false;
        setContentView(R.layout.activity_join);

        Analytics.getInstance().trackScreen("Join - Start");

        bindViews();
        bindListeners();
        abView.getIvRight().setContentDescription(getString(R.string.speak_next_button));

        requestQueue = MessageUtils.createRequestQueue(this);

        // The SIM's dialing code prefills the field. The intent extras below replace it only when
        // both code and number are present, and only then is countryCode set; otherwise it stays
        // null.
        String dialingCode = MessageUtils.getDialingCodeForSim(this);
        if (StringUtils.isNotBlank(dialingCode)) {
            countryCodeField.setText(dialingCode);
        }

        Intent intent = getIntent();
        String extraCountryCode = intent.getStringExtra("com.shellanoo.mm.EXTRA_COUNTRY_CODE");
        String extraNumber = intent.getStringExtra("com.shellanoo.mm.EXTRA_NUMBER");

        if (extraCountryCode != null && extraNumber != null) {
            countryCode = Integer.parseInt(extraCountryCode);
            countryCodeField.setText(extraCountryCode);
            phoneNumberField.setText(extraNumber);
            phoneNumberField.setSelection(extraNumber.length());
        }

        if (countryCodes == null || countryNames == null) {
            Object[] arr = MessageUtils.loadCountryCodes((Context) this, R.array.countries);
            countryCodes = (ArrayList) arr[0];
            countryNames = (ArrayList) arr[1];
        }

        // When the code is in the list, its name is used, unless the SIM's dialing code maps to a
        // name, which takes priority.
        int index = countryCodes.indexOf(countryCode);
        if (index != -1) {
            countryName = (String) countryNames.get(index);
            String idName = MessageUtils.getCountryName(dialingCode);
            if (idName != null) {
                countryName = idName;
            }
            countryButton.setText(countryName);
        }

        // A code is requested only when neither the SIM nor the intent supplied one; the response
        // goes to JoinCodeResponseListener.
        if (StringUtils.isBlank(countryCodeField.getText())) {
            requestQueue.add(CountryCodeRequest.getCountryCode(new JoinCodeResponseListener(this)));
        }

        // Terms Of Service & Privacy Policy span inits
        String termsAndPpText = getString(R.string.join_your_number_page_terms);
        // The terms string is expected to hold four tildes marking the terms link text and the
        // privacy link text, and the indices are shifted to match the text once the tildes are
        // removed. For a ~ToS~ and ~PP~. the tildes sit at 2, 6, 12 and 15. The stripped a ToS and
        // PP. splits into a ToS, spanned 2 to 5, and and PP., spanned 10 - 6 = 4 to 12 - 6 = 6.
        int tildeIndex = termsAndPpText.indexOf('~', 0);
        int tildeIndex2 = termsAndPpText.indexOf('~', tildeIndex + 1);
        int tildeIndex3 = termsAndPpText.indexOf('~', tildeIndex2 + 1);
        int ppIndexStart = tildeIndex3 - 2;
        int ppIndexEnd = termsAndPpText.lastIndexOf('~') - 3;

        termsAndPpText = termsAndPpText.replace("~", "");

        // tildeIndex2 - 1 is where the second tilde lands once the first is gone.
        SpannableString tosStr = new SpannableString(termsAndPpText.substring(0, tildeIndex2 - 1));
        tosStr.setSpan(new TermsOfServiceSpan(this), tildeIndex, tildeIndex2 - 1, 0);
        tosStr.setSpan(new StyleSpan(Typeface.BOLD), tildeIndex, tildeIndex2 - 1, 0);
        SpannableString ppStr = new SpannableString(termsAndPpText.substring(tildeIndex2));
        ppStr.setSpan(new PrivacyPolicySpan(this), ppIndexStart - tildeIndex2, ppIndexEnd - tildeIndex2, 0);
        ppStr.setSpan(new StyleSpan(Typeface.BOLD), ppIndexStart - tildeIndex2, ppIndexEnd - tildeIndex2, 0);
        // The character between the two parts is dropped above, so a space joins them.
        TextView termsText = (TextView) findViewById(R.id.textViewTerms);
        termsText.setText(TextUtils.concat(tosStr, " ", ppStr));
        // LinkMovementMethod lets taps reach the clickable spans.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        // Requests still pending on this screen's queue, such as the country code lookup, are
        // cancelled when the screen stops.
        MessageUtils.cancelAllRequests(requestQueue);
        super.onStop();
    }
}
