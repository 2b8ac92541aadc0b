/*
 * Volley success callback for the feedback request from RateDialogFragment.submitRating.
 * onResponse casts the raw response to JSONObject and hands it to onRatingSaved.
 */
package com.brimevan.android.views;

import com.android.volley.Response.Listener;

import org.json.JSONObject;

class RatingResponseListener implements Listener
{
    final RateDialogFragment dialog;

    RatingResponseListener( RateDialogFragment dialogFragment )
    {
        dialog = dialogFragment;
    }



    @Override
    public void onResponse( Object response )
    {
        // The raw Listener type delivers an Object, so a response that is not a JSONObject throws
        // ClassCastException here.
        this.onRatingSaved( (JSONObject) response );
    }



    public void onRatingSaved( JSONObject response )
    {
    }

}
