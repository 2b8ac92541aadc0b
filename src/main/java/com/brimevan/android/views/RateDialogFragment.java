/*
 * Asks the user for a star rating in a dialog placed at the top of the screen. onCreate sets the
 * style. onCreateView inflates the layout, creates the request queue and wires the Rate Now and
 * close listeners. onActivityCreated then adjusts the dialog window. RateNowClickListener calls
 * back into showRatingPrompt, submitRating or dismissDialog, depending on how many stars are
 * chosen.
 */
package com.brimevan.android.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.android.volley.RequestQueue;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.request.FeedbackRequest;
import com.shellanoo.mm.R;

public class RateDialogFragment
    extends DialogFragment
{
    /**
     * Set only in onCreateView, so submitRating must not run before the view exists.
     */
    private RequestQueue requestQueue;

    /**
     * Used when Rate Now is tapped with no stars chosen. Back and outside touches cannot close
     * this alert, only its one button can.
     */
    final void showRatingPrompt( )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this.getActivity( ) );
        builder.setMessage( this.getString( R.string.rate_select_rating_dialog_title ) )
               .setCancelable( false )
               .setNegativeButton( this.getString( R.string.button_ok_button ),
                                   new RateCancelClickListener( this ) );
        AlertDialog alert = builder.create( );
        alert.show( );
    }




    /**
     * Queues the rating with an empty comment string, with response and error listeners that both
     * hold this fragment. The dialog closes straight after queuing and does not wait for the
     * reply.
     */
    final void submitRating( int rating )
    {
        this.requestQueue.add( FeedbackRequest.create( this.getActivity( ),
                                                  rating,
                                                  "",
                                                  new RatingResponseListener( this ),
                                                  new RatingErrorListener( this ) ) );
        this.dismissDialog( 50 );
    }



    /**
     * Shared closing path for both rating outcomes in RateNowClickListener.
     */
    final void dismissDialog( int delay )
    {
        this.dismiss( );
    }



    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // The window is adjusted here, after the dialog has been created, so the changes apply to
        // the dialog that is shown.
        Window window = this.getDialog( ).getWindow( );
        window.setGravity( Gravity.TOP );
        WindowManager.LayoutParams params = window.getAttributes( );
        // The status bar colour calls exist only from Lollipop on, hence the version check.
        if( MessageUtils.isLollipopOrNewer( ) )
        {
            window.addFlags( android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( this.getResources( ).getColor( R.color.mm_blue ) );
        }
        params.width = -1;
        params.height = -1;
        params.gravity = 48;
        // Uses the same animation style as TipDialogFragment.
        params.windowAnimations = R.style.TipAnimation;
        window.setAttributes( params );
    }



    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Back may close the dialog. onCreateView sets this again and also blocks closing by
        // outside touch.
        setCancelable( true );
        setStyle( DialogFragment.STYLE_NO_TITLE, R.style.RateDialog );
    }



    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );
        setCancelable( true );
        // Outside taps do nothing, so the dialog ends only by back, the close image or a rating
        // path.
        getDialog( ).setCanceledOnTouchOutside( false );
        this.requestQueue = MessageUtils.createRequestQueue( this.getActivity( ) );
        View view = inflater.inflate( R.layout.dialog_rate, container, false );
        RatingBar ratingBar = (RatingBar) view.findViewById( R.id.ratingBar );
        RobotoAutoFitTextView rateNow = (RobotoAutoFitTextView) view.findViewById( R.id.textViewRateNow );
        rateNow.setOnClickListener( new RateNowClickListener( this, ratingBar ) );
        view.findViewById( R.id.imageViewClose ).setOnClickListener( new RateCloseClickListener( this ) );
        return view;
    }
}
