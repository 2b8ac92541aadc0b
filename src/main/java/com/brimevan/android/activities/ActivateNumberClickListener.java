/*
 * Forwards every click to the owning activity's resendCode, passing the clicked view along so the
 * activity can resend the activation code.
 */
package com.brimevan.android.activities;

import android.view.View;

class ActivateNumberClickListener implements View.OnClickListener {
	final ActivateNumberActivity activity;
	ActivateNumberClickListener(ActivateNumberActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resendCode(v);
	}
}
