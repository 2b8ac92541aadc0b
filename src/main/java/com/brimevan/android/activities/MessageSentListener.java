/*
 * Handles a successful comment send from SongActivityMessages by resetting the activity's sending
 * flag and returning the screen to its state before typing.
 */
package com.brimevan.android.activities;

import com.android.volley.Response;
import com.brimevan.android.libraries.UiUtils;

import org.json.JSONObject;

/**
 * The comment was sent: the keyboard closes and the screen leaves comment mode.
 */
class MessageSentListener implements Response.Listener<JSONObject> {
    final SongActivityMessages activity;
    final String body;

    MessageSentListener(SongActivityMessages activity, String body) {
        this.activity = activity;
        this.body = body;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The flag is cleared before any view changes, so it no longer reads true by the time the
        // screen switches modes.
        activity.sending = false;
        UiUtils.hideKeyboard(activity, activity.commentEdit);
        activity.showCommentMode(true);
    }
}
