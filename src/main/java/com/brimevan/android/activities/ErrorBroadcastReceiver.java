/*
 * Turns error broadcasts into UI for its activity, keyed on an action string in the error extra
 * and compared without regard to case. Auth errors show a rejoin dialog, and no-internet errors
 * are handled only by a song player activity. SD card errors show one retry alert at a time.
 * Broadcasts without that extra are ignored.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brimevan.android.libraries.MessageUtils;
import com.shellanoo.mm.R;

class ErrorBroadcastReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    ErrorBroadcastReceiver(BaseActivity host) {
        activity = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("com.shellanoo.mm.EXTRA_ERROR_ACTION");
        if (!MessageUtils.isNullOrEmpty(action)) {
            // Any error that carries an action clears queued tips before it is handled.
            activity.resetIdleTimer();
            if ("com.shellanoo.mm.ACTION_AUTH_ERROR".equalsIgnoreCase(action)) {
                if (!activity.showAuthAlerts) {
                    return;
                }

                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setMessage(R.string.rejoin_dialog_body)
                        .setPositiveButton(R.string.button_ok_button,
                                new RejoinDialogClickListener(this));

                ad.create().show();
            }
            else if (activity instanceof SongPlayerActivity
                    && "com.shellanoo.mm.ACTION_NO_INTERNET".equalsIgnoreCase(action)) {
                // The song player checks connectivity and marks itself alive in the result extras.
                // Aborting then keeps lower-priority receivers of this ordered broadcast from
                // receiving it.
                MessageUtils.checkInternetConnection(activity);
                getResultExtras(true).putBoolean("com.shellanoo.mm.EXTRA_IS_ALIVE", true);
                abortBroadcast();
            }
            else if ("com.shellanoo.mm.ACTION_NO_SD_CARD".equalsIgnoreCase(action)) {
                // While an alert is up, repeats are neither shown nor aborted, so they pass on to
                // other receivers.
                if(!activity.sdCardAlertShowing) {
                    activity.sdCardAlertShowing = true;
                    MessageUtils.showAlertDialog(
                            activity,
                            activity.getString(R.string.join_general_error_dialog_title),
                            activity.getString(R.string.error_sd_card_general),
                            new SdCardRetryClickListener(this),
                            new SdCardDismissListener(this)
                    );

                    abortBroadcast();
                }
            }
        }
    }
}
