/*
 * Collects the user's name during joining and sends it, with the stored phone number and
 * activation code, in an activation request. The name field is filled from saved state first, then
 * from a stored user name, then from the device owner's contact profile. Before Marshmallow the
 * profile is read directly; on later releases it is read only after READ_CONTACTS is granted.
 * Pressing back saves the typed name and opens the home screen instead of closing, and pending
 * requests are cancelled in onStop.
 */
package com.brimevan.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.android.volley.RequestQueue;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.request.ActivateRequest;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.MMEditText;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

public class YourNameActivity extends BaseActivity {

    MMEditText nameInput;
    String userId;
    ABView titleBar;
    RequestQueue requestQueue;
    /**
     * Instance-state key, written only when the typed name is not blank.
     */
    private final String bundleKey = "YOUR_NAME";
    public boolean inviteDismissed = false;

    private void loadProfileName() {
        ContentResolver contentResolver = getContentResolver();
        // Reads the display name from the device owner's profile; a null or empty cursor leaves
        // the field unchanged.
        Cursor c = contentResolver.query(ContactsContract.Profile.CONTENT_URI, new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                nameInput.setText(c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME)));
                // Puts the cursor after the loaded name so typing continues from the end.
                nameInput.setSelection(nameInput.getText().length());
            }
        }

        // Closed outside the row check, so an empty cursor is still closed.
        if (c != null) {
            c.close();
        }

    }

    private void requestContactsPermission() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        // Asks only for permissions not yet granted; the answer arrives in onPermissionResult.
        requestPermissionsIfNeeded(getMissingPermissions(perms));
    }

    private void bindViews() {
        titleBar = (ABView) findViewById(R.id.ab_view);
        nameInput = (MMEditText) findViewById(R.id.btn_name);
    }

    private void setListeners() {
        nameInput.setOnEditorActionListener(new NameEditorActionListener(this));
        titleBar.setRightAction(new NameRightActionListener(this));
    }

    final void showInviteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.join_your_name_invite_dialog_title));
        // Not cancelable, so only OK or No can dismiss the dialog.
        dialog.setMessage(getString(R.string.join_your_name_invite_dialog_body))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok_button), new InviteDialogConfirmListener(this))
                .setNegativeButton(getString(R.string.button_no_no_button), new InviteDialogCancelListener(this));
        AlertDialog alert = dialog.create();
        alert.show();
    }

    final void submitName() {
        String pin = AppPreferences.getActivationCode();
        userId = AppPreferences.getPhoneNumber();
        // The name is sent exactly as typed, without trimming; the success listener also receives
        // it.
        final String name = nameInput.getText().toString();
        requestQueue.add(ActivateRequest.create(userId, pin, name, new NameSubmitSuccessListener(this, name), new NameSubmitErrorListener(this)));
    }

    @Override
    protected void onPermissionResult(String permission,
                                      boolean isPermissionGranted) {
        super.onPermissionResult(permission, isPermissionGranted);

        // The profile name loads only on a grant; a denial leaves the field as it is.
        if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)
                && isPermissionGranted) {
            this.loadProfileName();
        }
    }

    @Override
    public void onBackPressed() {
        // commit writes synchronously, so the name is stored before the home screen opens.
        AppPreferences.getPrefs().edit().putString("USER_NAME", nameInput.getText().toString()).commit();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Opens the home screen without finishing this activity, so returning shows the same
        // screen and the same input.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_name);
        showAuthAlerts = false;

        Analytics.getInstance().trackScreen("Join - Your Name");

        requestQueue = MessageUtils.createRequestQueue(this);
        bindViews();
        setListeners();

        if (titleBar != null) {
            titleBar.getIvRight().setContentDescription(getString(R.string.speak_next_button));
        }

        // If saved state exists but has no name because the field was blank, the stored name and
        // the profile are not tried.
        if (savedInstanceState != null) {
            final String result = savedInstanceState.getString(bundleKey);
            if (result != null) {
                nameInput.setText(result);
            }
        } else if (!MessageUtils.isNullOrEmpty(AppPreferences.getUserName())) {
            nameInput.setText(AppPreferences.getUserName());
            //Don't ask permission to read contacts if name was provided by user anyway.
        } else if (!isMarshmallowOrLater()) {
            this.loadProfileName();
        } else {
            requestContactsPermission();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empty or whitespace-only text is not saved, so restoring it leaves the field as the
        // layout set it.
        if (StringUtils.isNotBlank(nameInput.getText())) {
            outState.putString(bundleKey, nameInput.getText().toString());
        }

    }

    @Override
    protected void onStop() {

        MessageUtils.cancelAllRequests(requestQueue);

        super.onStop();
    }

}
