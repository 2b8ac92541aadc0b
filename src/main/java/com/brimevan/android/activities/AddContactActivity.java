/*
 * Lets the user add a contact by typing a name and a phone number. Saving starts DBIntentService
 * with a create-contact action and then closes the screen. The number is first converted to
 * international form and cut to 18 characters. A result that formatPhoneNumber returns unchanged
 * is treated as unparseable, and an error dialog is shown instead. The screen registers with the
 * event bus only between onResume and onPause, so message notifications appear only while it is in
 * the foreground.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppException;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.MMEditText;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

public class AddContactActivity extends BaseActivity {

	private ABView actionBarView;
	private MMEditText nameInput;
	private MMEditText numberInput;
	protected boolean resumed = false;

	private void bindViews() {
		actionBarView = (ABView) findViewById(R.id.ab_view);
		actionBarView.setTitleMargin(0);
		nameInput = (MMEditText) findViewById(R.id.contact_name);
		nameInput.requestFocus();
		numberInput = (MMEditText) findViewById(R.id.contact_number);
	}

	private void bindListeners() {
		actionBarView.setRightAction(new AddContactSubmitListener(this));
		actionBarView.setLeftAction(new AddContactCloseListener(this));
		numberInput.setOnEditorActionListener(new AddContactEditorActionListener(this));
	}

	final void saveContact() {

		String name = nameInput.getText().toString();
		String number = numberInput.getText().toString();
		// If both fields are blank, the screen closes. If only one is blank, an error dialog is
		// shown. Only a name together with a number goes on to number parsing.
		if (StringUtils.isBlank(name) && StringUtils.isBlank(number)) {
			// no input - close and go back to the previous screen
			finish();
		} else if (StringUtils.isBlank(name) || StringUtils.isBlank(number)) {
			// sends an error dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.new_contact_invalid_dialog_body))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.button_ok_button),
							new AddContactDialogCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// name+number exist
			try {
				Analytics.getInstance().trackEvent("Send Message", "Add Contact");
				Analytics.getInstance().logFacebookSimpleEvent("AddContact");

				// toInternationalNumber can throw AppException, which is handled below with the
				// same parse-error dialog.
				String internationalNumber = MessageUtils
						.toInternationalNumber(number);

				// truncate the number to at most 18 chars
				internationalNumber = StringUtils.substring(internationalNumber,
						0, 18);
				String dbInternationalNumber = internationalNumber;
				String formattedNumber = MessageUtils
						.formatPhoneNumber(internationalNumber);
				// When formatting gives back exactly its input, the number counts as unparseable.
				// Focus is cleared before the error dialog appears.
				if (formattedNumber.equals(dbInternationalNumber)) {
					clearInputFocus();
					showParseError();
				} else {
					// The contact is stored with the truncated international number, not the
					// formatted display string. The screen closes right after the service starts.
					Intent createContactIntent = new Intent(this,
							DBIntentService.class).setAction(
							"com.shellanoo.mm.ACTION_CREATE_CONTACT").putExtra(
							"com.shellanoo.mm.EXTRA_CONTACT_NAME", name).putExtra(
							"com.shellanoo.mm.EXTRA_CONTACT_NUMBER", dbInternationalNumber);
					startService(createContactIntent);
					finish();
				}
			} catch (AppException ex) {
				// the number could not be parsed
				showParseError();
			}
		}
	}

	/**
	 * Both parse failures, the unchanged formatting result and an AppException, show this dialog,
	 * and its button goes to AddContactRetryListener.
	 */
	private void showParseError() {
		AlertDialog.Builder parsebuilder = new AlertDialog.Builder(
				this);
		parsebuilder.setMessage(
				getString(R.string.new_contact_invalid_parse_dialog_body))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.button_ok_button),
						new AddContactRetryListener(this));
		AlertDialog dialog = parsebuilder.create();
		dialog.show();
	}

	public void clearInputFocus() {
		if (numberInput != null) {
			numberInput.clearFocus();
		}
		if (nameInput != null) {
			nameInput.clearFocus();
		}
	}

	@Override
	protected void overrideActivityAnimation(boolean before) {
		int enterAnim;
		int exitAnim;

		if (before) {
			enterAnim = R.anim.vertical_activity_open_enter;
			exitAnim = R.anim.activity_open_exit;
		} else {
			enterAnim = R.anim.activity_close_enter;
			exitAnim = R.anim.vertical_activity_close_exit;
		}

		boolean withAnimations = getIntent().getBooleanExtra(
				"com.shellanoo.mm.EXTRA_WITH_ANIMATIONS", true);
		if (withAnimations) {
			overridePendingTransition(enterAnim, exitAnim);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Both fields lose focus before the default back handling closes the screen.
		clearInputFocus();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);

		bindViews();
		bindListeners();

		if (actionBarView != null) {
			actionBarView.getIvRight().setContentDescription(getString(R.string.speak_save));
			actionBarView.getIvLeft().setContentDescription(getString(R.string.speak_close));
		}

		// The number field can be prefilled from an intent extra. The name field gets focus in
		// bindViews.
		String number = getIntent().getStringExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER");
		if (number != null && numberInput != null) {
			numberInput.setText(number);
		}

		Analytics.getInstance().trackScreen("Contacts - Add Contact");

	}

	@Subscribe
	public void onNewMessages(MessageRecord record) {
		// A notification dialog is shown only for sent records and only while the screen is
		// resumed.
		if (resumed && record.isSent()) {

			UiUtils.showNotificationDialog(this, record.retries, record.uploadId,
					record.type, record.timestamp, getSupportFragmentManager());
		}
	}

	@Override
	protected void onPause() {
		// The resumed flag is cleared and the screen leaves the bus here, then both are restored
		// in onResume. Events only reach onNewMessages in the foreground.
		resumed = false;
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		BusProvider.getBus().register(this);
	}

}
