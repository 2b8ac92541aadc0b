/*
 * Button listener for the alert that showRatingPrompt builds.
 */
package com.brimevan.android.views;

import android.content.DialogInterface;

class RateCancelClickListener implements DialogInterface.OnClickListener
{
	final RateDialogFragment dialog;

	RateCancelClickListener( RateDialogFragment dialogFragment )
	{
		dialog = dialogFragment;
	}




	@Override
	public void onClick( DialogInterface dialog, int id )
	{
		// The parameter hides the field, so this cancels the alert that was tapped and leaves the
		// rating dialog open.
		dialog.cancel( );
	}
}
