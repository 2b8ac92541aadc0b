/*
 * Shows an alert explaining why the phone number is needed. The alert is titled with the Why label
 * and has an OK button handled by JoinWhyDismissListener, which closes it.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;

class JoinWhyClickListener implements View.OnClickListener {
    final JoinActivity activity;

    JoinWhyClickListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UiUtils.showAlertDialog(this.activity,
                activity.getString(R.string.button_why_button),
                activity.getString(R.string.join_need_my_phone_body),
                activity.getString(R.string.button_ok_button),
                new JoinWhyDismissListener(this),
                null, null);
    }
}
