/*
 * On click, cancels any pending stream-URL request and, if a media item is current, queues a new
 * one for it; UrlResponseListener opens the returned URL and IgnoreErrorListener drops failures.
 */
package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.request.StreamUrlRequest;

class LinkOpenClickListener implements View.OnClickListener {
    final SongPlayerActivity player;

    LinkOpenClickListener(SongPlayerActivity player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // Cancelling first means repeated clicks leave at most one request tracked in
        // pendingRequest.
        if (player.pendingRequest != null) {
            player.pendingRequest.cancel();
        }
        if (player.currentMedia != null) {
            player.pendingRequest = StreamUrlRequest.create(
                    String.valueOf(player.currentMedia.getId()), player.currentMedia.getMediaType(),
                    new UrlResponseListener(this),
                    new IgnoreErrorListener(this));
            player.requestQueue.add(player.pendingRequest);
        }
    }
}
