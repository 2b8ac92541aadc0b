/*
 * OK button of the invite dialog. It records an analytics event, then passes the
 * invite_native_title string as the title to MessageUtils.shareInviteText from the fragment's
 * activity. Both the title and the activity are read through the fragment, so it must still be
 * attached when the button is pressed.
 */
package com.brimevan.android.fragments;

import android.content.DialogInterface;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;
import com.shellanoo.mm.R;

class InviteOkClickListener implements DialogInterface.OnClickListener {
    final MessagesFragment fragment;

    InviteOkClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // analytics
        Analytics.getInstance().trackEvent("Invite Dialog", "OK");
        String title = fragment.getString(R.string.invite_native_title);
        MessageUtils.shareInviteText(fragment.getActivity(), title);
    }
}
