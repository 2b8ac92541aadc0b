/*
 * Volley success listener for a send-message request. If the JSON response holds an aws_bundle, it
 * sends the message asynchronously to the thread's recipients with the bundle data and media
 * fields. In every case it logs analytics with the recipient count. It then asks DBIntentService
 * to store the media as recently added and opens the messages library.
 */
package com.brimevan.android.libraries;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.brimevan.android.models.AWSBundle;
import com.brimevan.android.models.ImageText;
import com.brimevan.android.models.Media;
import com.brimevan.android.services.DBIntentService;

import java.util.LinkedHashSet;

import org.json.JSONObject;

final class SendMessageResponseListener implements Response.Listener {
	final Activity activity;
	final ImageText imageText;
	final Media media;
	final LinkedHashSet recipients;
	final Long threadId;
	
	SendMessageResponseListener(final Long threadId, final LinkedHashSet recipients,
			final Media media, final ImageText imageText, final Activity activity) {
		this.threadId = threadId;
		this.recipients = recipients;
		this.media = media;
		this.imageText = imageText;
		this.activity = activity;
	}
	
	@Override
	public void onResponse(Object response) {
		// The response must be a JSONObject, otherwise the cast throws ClassCastException.
		handleResponse((JSONObject) response);
	}
	
	public void handleResponse(final JSONObject response) {
		// opt returns null when the key is absent, which skips the send but still runs the steps
		// below. A present value must be an AWSBundle object, or the cast throws.
		final Object responseRaw = response.opt("aws_bundle");
		AWSBundle responseBundle = null;
		if (responseRaw != null) {
			responseBundle = (AWSBundle) responseRaw;
			// threadId is unboxed here, so it must be non-null whenever a bundle is present.
			MessageUtils.sendMessageAsync((long) this.threadId, recipients,
					responseBundle.getData(), media.getFileName(), media.getFilePath(),
					media.getAlbumArt(), media.getChecksum(), imageText);
		}
		Analytics.getInstance().trackEventWithValue("Send Message",
				"Send", Long.valueOf(recipients.size()));
		
		final Bundle params = new Bundle();
		params.putLong("RECIPIENTS_SIZE", (long) recipients.size());
		Analytics.getInstance().logFacebookEvent(
			"SendMessage",
			params
		);
		
		// Store the sent media in the database.
		final ContentValues values = new ContentValues();
		values.put("media_path", media.getGenre());
		values.put("image_path", media.getAlbumArt());
		values.put("artist", media.getTitle());
		values.put("album", media.getArtist());
		values.put("title", media.getAlbum());
		values.put("duration", media.getDurationMs());
		values.put("external_id", media.getThumbnailUrl());
		values.put("video_id", media.getFileName());
		values.put("video_type", media.getFilePath());
		// A missing source URL falls back to the album art. This also changes the shared media
		// object, not just the stored row.
		if (media.getSourceUrl() == null) {
			media.setSourceUrl(media.getAlbumArt());
		}
		values.put("selected_image_path", media.getSourceUrl());
		values.put("artist_updated_at", System.currentTimeMillis());
		values.put("username", media.getChecksum());
		activity.startService(new Intent(activity, DBIntentService.class)
		.setAction("com.shellanoo.mm.ACTION_CREATE_MEDIA_FROM_VALUES")
		.putExtra("com.shellanoo.mm.EXTRA_VALUES", values)
		.putExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", true));
		
		// Opened after the database store is requested. The service runs independently, so the
		// insert may not have finished yet.
		MessageUtils.openMessagesLibrary(activity);
	}
}
