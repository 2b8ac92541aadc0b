/*
 * Runs the phone-number activation screen, where a 4-digit code is typed into four separate
 * one-character fields and sent to the server for checking. submitCode joins the fields, removes
 * the U+200E filler character that clearCode puts into fields 2 to 4, and posts a ValidateRequest
 * on this screen's request queue. Resend requests are gated by a start time kept in the
 * "mm:resend:start" preference, so the wait carries over when the screen is recreated. When the
 * call-me option is enabled, a countdown timer keeps its button disabled until it ends or a push
 * arrives. The "CALL_ME_COUNTDOWN_ENDED" preference lets a later launch skip the countdown.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.request.ValidateRequest;
import com.brimevan.android.views.ABView;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

public class ActivateNumberActivity extends BaseActivity {

	private String number;
	private String countryCode;
	private ABView actionBarView;
	EditText codeInput1;
	EditText codeInput2;
	EditText codeInput3;
	EditText codeInput4;
	TextView callMeText;
	private TextView resendSpanText;
	private TextView resendText;
	private String displayNumber;
	private long resendIntervalSeconds = 60;
	private long resendStartTime;
	CountDownTimer callMeTimer;
	private EditText focusedInput;
	RequestQueue requestQueue;
	String userId;
	boolean callMeEnabled;

	void resendCode(View v) {
		long currentTime = System.currentTimeMillis();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Elapsed time is counted in whole seconds, and integer division drops the fraction. With
		// the default 60-second interval, 60.9 s gives diff 60, which is not greater than 60, so
		// the resend is refused. 61.2 s gives 61, which is allowed.
		long diff = (currentTime - resendStartTime) / 1000;
		// a resend is allowed only once the interval has passed
		if (diff > resendIntervalSeconds) {

			// The daily notification is cancelled and then scheduled again only on the call-me
			// layout.
			if (callMeEnabled) {
				MessageUtils.cancelDailyNotification(this);
				MessageUtils.scheduleDailyNotification(this);
			}

			Analytics.getInstance().trackEvent("Join", "Resend Code");
			// reset timer
			resendStartTime = System.currentTimeMillis();
			// The new start time is saved so that onCreate restores it, and the next resend must
			// wait a full interval again.
			AppPreferences.setLongPref("mm:resend:start", resendStartTime);

			// show message
			builder.setTitle(displayNumber);
			builder.setMessage(getString(R.string.join_validation_resend_dialog_body))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.button_resend_button),
							new ActivateDialogListener(this))
					.setNegativeButton(getString(R.string.button_edit_button),
							new ResendDialogListener(this));
		} else {
			Analytics.getInstance().trackEvent("Join", "Resend Code Reject");

			// show message
			builder.setMessage(getString(R.string.join_validation_resend_early_dialog_body))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.button_ok_button),
							new ActivateNumberCancelListener(this));
		}
		// Both branches fill the same builder, so a single dialog is created and shown either way.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The field is remembered as well as focused, so onResume can put focus back on the same
	 * digit.
	 */
	void requestFocusOn(EditText editText) {
		editText.requestFocus();
		focusedInput = editText;
	}

	private void bindViews() {
		actionBarView = (ABView) findViewById(R.id.ab_view);
		codeInput1 = (EditText) findViewById(R.id.activate1).findViewById(
				R.id.et_activate);
		codeInput2 = (EditText) findViewById(R.id.activate2).findViewById(
				R.id.et_activate);
		codeInput3 = (EditText) findViewById(R.id.activate3).findViewById(
				R.id.et_activate);
		codeInput4 = (EditText) findViewById(R.id.activate4).findViewById(
				R.id.et_activate);

		resendSpanText = (TextView) findViewById(R.id.tv_resend_span);
		resendText = (TextView) findViewById(R.id.tv_resend);
		callMeText = (TextView) findViewById(R.id.tv_callme);

		// Long-press is turned off on every digit field, so the text selection and paste menu is
		// not offered there.
		codeInput1.setLongClickable(false);
		codeInput2.setLongClickable(false);
		codeInput3.setLongClickable(false);
		codeInput4.setLongClickable(false);

		codeInput1.setText("");
	}

	private void bindListeners() {
		// Each digit field has its own watcher and focus-listener classes. Only the fourth field
		// also handles the keyboard's editor action.
		codeInput1.addTextChangedListener(new ActivateNumberTextWatcher(this));
		codeInput1
				.setOnFocusChangeListener(new ActivateNumberFocusListener(this));
		codeInput2.addTextChangedListener(new ActivationCodeWatcher(this));
		codeInput2.setOnFocusChangeListener(new ActivateFocusListener(this));
		codeInput3.addTextChangedListener(new NumberInputWatcher(this));
		codeInput3.setOnFocusChangeListener(new FocusResetListener(this));
		codeInput4.addTextChangedListener(new FourthDigitWatcher(this));
		codeInput4.setOnFocusChangeListener(new FourthDigitFocusListener(this));
		codeInput4.setOnEditorActionListener(new FourthDigitEditorListener(this));
	}

	/**
	 * Fields 2 to 4 are filled with an invisible U+200E character rather than left empty.
	 * submitCode strips that character before counting digits, so a reset code counts as length 0.
	 */
	final void clearCode() {
		codeInput1.setText("");

		String invisibleNumberUnicode = "\u200E";
		codeInput2.setText(invisibleNumberUnicode);
		codeInput3.setText(invisibleNumberUnicode);
		codeInput4.setText(invisibleNumberUnicode);

		requestFocusOn(codeInput1);
	}

	final void submitCode(boolean quiet) {
		String invisibleNumber = "\u200E";
		String codeNumber = codeInput1.getText().toString()
				+ codeInput2.getText().toString()
				+ codeInput3.getText().toString()
				+ codeInput4.getText().toString();
		// The filler is removed before the length check. For example, "7" followed by three
		// fillers becomes "7", whose length 1 is under 4. replaceAll treats its argument as a
		// regex, but U+200E has no special meaning there and matches literally.
		codeNumber = (codeNumber.replaceAll(invisibleNumber, ""));
		if (codeNumber.length() < 4) {

			// With quiet set, a short code is ignored without a dialog. Otherwise the user is told
			// the code is too short.
			if (!quiet) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						getString(R.string.join_validation_short_code_dialog_body))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.button_ok_button),
								new ShortCodeDialogListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			// The start time and the code are passed to the success listener together with the
			// request.
			long start = System.currentTimeMillis();

			showProgressDialog(null, null);

			// Add the request to the RequestQueue.
			requestQueue.add(ValidateRequest.create(userId, codeNumber, 
					new CodeSubmitSuccessListener(this, codeNumber, start), 
					new CodeSubmitErrorListener(this)));
		}
	}

	/**
	 * Clears the saved countdown and marks it as ended. A later onCreate will then take the branch
	 * that shows the call-me button already enabled.
	 */
	public void enableCallMe() {
		AppPreferences.removePref("mm:callme:timer");
		callMeTimer = null;
		AppPreferences.getPrefs().edit()
				.putBoolean("CALL_ME_COUNTDOWN_ENDED", true).commit();
		// onCreate calls this after bindViews, but callMeText is still checked because the method
		// is public.
		if (callMeText != null) {
			callMeText.setText(getString(R.string.button_call_me));

			callMeText
					.setTextColor(getResources().getColor(R.color.mm_join_me_color));
			callMeText.setEnabled(true);
		}
	}

	/**
	 * Back opens the home screen in a new task instead of finishing this screen, so the activation
	 * step stays on the task.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showAuthAlerts = false;

		// read if stored in shared prefs
		resendStartTime = AppPreferences.getLongPref("mm:resend:start", 0);
		// A stored value of 0 is the preference default, meaning no start time was saved.
		if (resendStartTime == 0) {
			// not stored yet: the wait starts now
			resendStartTime = System.currentTimeMillis();
		}
		// Writing the value back at once fixes the first-seen time. Later launches then measure
		// the resend wait from it.
		AppPreferences.setLongPref("mm:resend:start", resendStartTime);

		setContentView(R.layout.activity_activate_number);

		requestQueue = MessageUtils.createRequestQueue(this);

		Analytics.getInstance().trackScreen("Join - Activation");

		// These settings are stored as strings and parsed with Long.valueOf, so a non-numeric
		// stored value throws NumberFormatException. The defaults are 86400 s (24 hours), a 150 s
		// countdown and a 60 s resend interval.
		Long callMeIntervalSeconds = Long.valueOf(AppPreferences
				.getStringPref("callme.interval", String.valueOf(86400)));
		Long callMeCountdownSeconds = Long.valueOf(AppPreferences
				.getStringPref("callme.countdown", String.valueOf(150)));
		resendIntervalSeconds = Long.valueOf(AppPreferences.getStringPref(
				"resend.code.interval", String.valueOf(60)));

		// The views must be bound before the listeners and before any code below touches the
		// fields or text views.
		bindViews();
		bindListeners();

		// Each value comes from the intent extras first, then from preferences. If neither has it,
		// the value becomes an empty string.
		userId = getIntent().getExtras().getString("com.shellanoo.mm.EXTRA_USER_ID");
		if (TextUtils.isEmpty(userId)) {
			// fall back to the stored value
			userId = AppPreferences.getStringPref("com.shellanoo.mm.EXTRA_ID", "");
		}
		number = getIntent().getExtras().getString("com.shellanoo.mm.EXTRA_NUMBER");
		if (TextUtils.isEmpty(number)) {
			number = AppPreferences.getStringPref("com.shellanoo.mm.EXTRA_NUMBER", "");
		}
		countryCode = getIntent().getExtras().getString(
				"com.shellanoo.mm.EXTRA_COUNTRY_CODE");
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = AppPreferences.getStringPref("com.shellanoo.mm.EXTRA_COUNTRY_CODE",
					"");
		}

		// A push arrival ends the countdown and forces the call-me extra to true. The check
		// further down then shows the call-me layout with the button already enabled.
		if (getIntent().getExtras().getBoolean("push_arrived")) {
			this.enableCallMe();
			getIntent().putExtra("com.shellanoo.mm.CALL_ME_ENABLED", true);
		}

		String carrierCountryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getSimCountryIso();
		if (StringUtils.isBlank(carrierCountryIso)) {
			getResources().getConfiguration().locale.getCountry();
		}

		if (actionBarView != null) {
			String formattedNum = number;

			// The title combines the country code and the number. For example, country code "33"
			// and number "612" show as "+33 612". The field used for the resend dialog keeps only
			// the number.
			String displayNumber = "+" + countryCode + " " + formattedNum;
			actionBarView.setTitle(displayNumber);
			// number shown as the resend dialog title
			this.displayNumber = formattedNum;
		}

		callMeEnabled = getIntent().getBooleanExtra("com.shellanoo.mm.CALL_ME_ENABLED",
				false);

		// On the call-me layout, the separators, the call-me button and the plain resend text are
		// shown, and the inline resend link is hidden. The button starts disabled until the
		// countdown branch decides.
		if (callMeEnabled) {
			findViewById(R.id.separator_up).setVisibility(View.VISIBLE);
			findViewById(R.id.separator_down).setVisibility(View.VISIBLE);
			resendSpanText.setVisibility(View.GONE);
			callMeText.setVisibility(View.VISIBLE);
			resendText.setVisibility(View.VISIBLE);
			resendText.setOnClickListener(new ActivateNumberClickListener(this));
			callMeText.setEnabled(false);
			if (AppPreferences.getBooleanPref(
					"CALL_ME_COUNTDOWN_ENDED", false)) {
				callMeText.setText(getString(R.string.button_call_me));
				callMeText.setTextColor(getResources().getColor(R.color.mm_join_me_color));
				callMeText.setEnabled(true);
			} else {
				// A saved remaining time is read in milliseconds and turned into seconds. For
				// example, 42000 becomes 42, and the timer restarts for 42000 ms with 1000 ms
				// ticks. Without one, the full countdown is used, which is 150000 ms by default.
				long timer = AppPreferences.getLongPref("mm:callme:timer", 0);
				Long callMeTimerSeconds;
				if (timer > 0) {
					callMeTimerSeconds = timer / 1000;
				} else {
					// first time - start a fresh timer

					callMeTimerSeconds = callMeCountdownSeconds;
				}

				callMeTimer = new CallMeCountDownTimer(this, callMeTimerSeconds * 1000,
						1000);
				callMeTimer.start();
			}
			callMeText.setOnClickListener(new CallMeButtonListener(this, 
					callMeIntervalSeconds));

		}

		// The body text must contain two '~' markers around the link text. Their positions are
		// read before the markers are removed, so the end moves back by the first marker.
		String activationNumberText = getString(R.string.join_validation_page_body);
		// For example, "Tap ~here~ now" gives a start of 4 and an end of 9 - 1 = 8. After the
		// markers are removed, the text "Tap here now" has "here" at positions 4 to 7, and the
		// span end is exclusive.
		int indexResend1 = activationNumberText.indexOf('~');
		int indexResend2 = activationNumberText.lastIndexOf('~') - 1;
		activationNumberText = activationNumberText.replace("~", "");
		SpannableString activationNumberSpan = new SpannableString(activationNumberText);
		activationNumberSpan.setSpan(new ActivateLinkSpan(this),
				indexResend1, indexResend2, 0);
		activationNumberSpan.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.mm_join_me_color)), indexResend1, indexResend2,
				0);
		resendSpanText.setText(activationNumberSpan);
		// LinkMovementMethod is needed for the clickable span to receive taps.
		resendSpanText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If no field has been focused yet, the first digit field gets focus.
		if (focusedInput == null) {
			focusedInput = codeInput1;
		}
		if (focusedInput != null) {
			focusedInput.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen; its last saved remaining time lets the next screen
		// resume it.
		if (callMeTimer != null) {
			callMeTimer.cancel();
			callMeTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Requests still pending on this screen's queue are cancelled when it stops.
		MessageUtils.cancelAllRequests(requestQueue);
		// drop focus and hide the keyboard
		if (codeInput1 != null) {
			codeInput1.clearFocus();
			codeInput2.clearFocus();
			codeInput3.clearFocus();
			codeInput4.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeInput1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(codeInput2.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(codeInput3.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(codeInput4.getWindowToken(), 0);
		}
		super.onStop();
	}

}
