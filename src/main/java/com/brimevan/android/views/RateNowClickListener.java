/*
 * Handles a Rate Now tap by reading whole stars from the rating bar and taking one of three paths
 * on RateDialogFragment.
 */
package com.brimevan.android.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;

import com.brimevan.android.activities.FeedbackActivity;

class RateNowClickListener implements View.OnClickListener
{
	final RateDialogFragment dialog;
	final RatingBar ratingBar;

	RateNowClickListener( RateDialogFragment dialogFragment, RatingBar bar )
	{
		dialog = dialogFragment;
		ratingBar = bar;
	}



	@Override
	public void onClick( View v )
	{
		if( ratingBar != null )
		{
			// Fractional ratings are truncated, so 4.5 stars counts as 4.
			int rating = (int) ratingBar.getRating( );
			// No stars chosen: prompt for a rating and keep the dialog open.
			if( rating == 0 )
			{
				dialog.showRatingPrompt( );
			}
			else if( rating == 5 )
			{
				// Five stars: open this app's own store page, then send the rating.
				try
				{
					dialog.getActivity( ).startActivity(
														 new Intent( Intent.ACTION_VIEW,
																	 Uri.parse( "market://details?id="
																			    + dialog.getActivity( ).getPackageName( ) ) ) );
				}
				catch( ActivityNotFoundException e )
				{
					// No app can open the store page; the rating is still sent below.
				}
				dialog.submitRating( rating );
			}
			else
			{
				// One to four stars: open FeedbackActivity with the count under extra_star. No
				// rating request is sent on this path.
				dialog.getActivity( ).startActivity(
													 new Intent( dialog.getActivity( ), FeedbackActivity.class )
															     .putExtra( "extra_star", rating ) );
				dialog.dismissDialog( 1500 );
			}
		}
	}
}
