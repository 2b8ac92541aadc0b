/*
 * Volley error callback attached to each feedback request that RateDialogFragment.submitRating
 * queues; it keeps a reference to that fragment.
 */
package com.brimevan.android.views;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class RatingErrorListener implements ErrorListener
{
	final RateDialogFragment dialog;

	RatingErrorListener( RateDialogFragment dialogFragment )
	{
		dialog = dialogFragment;
	}


	@Override
	public void onErrorResponse( VolleyError error )
	{
	}
}
