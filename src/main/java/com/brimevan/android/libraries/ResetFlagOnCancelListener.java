/*
 * Clears MessageUtils.internetDialogVisible when a dialog is cancelled, so the flag no longer
 * reports it shown.
 */
package com.brimevan.android.libraries;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(final DialogInterface dialog) {
		MessageUtils.internetDialogVisible = false;
	}
}
