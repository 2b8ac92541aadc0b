/*
 * Back handler for ContactsActivity that finishes it and then picks the closing animation from its
 * flow flags.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.shellanoo.mm.R;

class ContactsBackClickListener implements View.OnClickListener {

    final ContactsActivity activity;

    ContactsBackClickListener(ContactsActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();

        // Only a media share that is neither a forward nor a playlist send uses the activity's own
        // animation; every other case gets the vertical close transition.
        if (!activity.isForwardFlow && activity.isMediaShare && !activity.isSendPlaylist) {
            activity.overrideActivityAnimation(false);
        } else {
            activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.vertical_activity_close_exit);
        }
    }
}
