/*
 * Dialog button listener that dismisses the dialog whichever button was pressed.
 */
package com.brimevan.android.libraries;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
