/*
 * Submit button handler on the join screen; each tap opens the number confirmation dialog through
 * activity.showConfirmDialog().
 */
package com.brimevan.android.activities;

import android.view.View;

class JoinSubmitClickListener implements View.OnClickListener {
    final JoinActivity activity;

    JoinSubmitClickListener(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showConfirmDialog();
    }
}
