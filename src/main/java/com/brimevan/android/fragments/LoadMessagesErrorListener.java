/*
 * Error handler for the message load request. It always schedules a layout refresh with a delay of
 * 500. It checks the internet connection only when the host activity's current position equals
 * MessageStatus.PENDING's value.
 */
package com.brimevan.android.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.libraries.MessageStatus;
import com.brimevan.android.libraries.MessageUtils;

class LoadMessagesErrorListener implements Response.ErrorListener {
    final MessagesFragment fragment;

    LoadMessagesErrorListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // update the layout
        fragment.scheduleLayoutRefresh(500);


        // The host is cast to LibraryActivity, so this listener is only usable inside that
        // activity.
        LibraryActivity activity = (LibraryActivity)fragment.getActivity();
        if (activity.getCurrentPosition() == MessageStatus.PENDING.intValue()) {
            MessageUtils.checkInternetConnection(fragment.getActivity());
        }
    }
}
