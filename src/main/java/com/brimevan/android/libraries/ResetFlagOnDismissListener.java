/*
 * Clears MessageUtils.internetDialogVisible when a dialog is dismissed, so the flag no longer
 * reports it shown.
 */
package com.brimevan.android.libraries;

import android.content.DialogInterface;

final class ResetFlagOnDismissListener implements DialogInterface.OnDismissListener {
	@Override
	public void onDismiss(final DialogInterface dialog) {
		MessageUtils.internetDialogVisible = false;
	}
}
