/*
 * Click listener for the rating dialog's close image; a tap dismisses the whole RateDialogFragment
 * and sends no rating.
 */
package com.brimevan.android.views;

import android.view.View;

class RateCloseClickListener implements View.OnClickListener
{
	final RateDialogFragment dialog;

	RateCloseClickListener( RateDialogFragment dialogFragment )
	{
		dialog = dialogFragment;
	}



	@Override
	public void onClick( View v )
	{
		dialog.dismiss( );
	}
}
