/*
 * Parses one explore result from JSON and turns it into a Media that the explore list can show and
 * play.
 */
package com.brimevan.android.adapters;

import com.brimevan.android.models.Media;

import org.json.JSONException;
import org.json.JSONObject;

public class ExploreItem {
	private String videoType;
	private String id;
	private String title;
	private String artist;
	private String album;
	private String cover;
    private String username;
	private Long mediaId;

	public ExploreItem(JSONObject json) throws JSONException {
		id = json.optString("id", null);
		// title and artist are required, because getString throws JSONException when they are
		// absent, and the literal text "null" becomes null. video_type falls back to "1" only when
		// the key is missing.
		title = json.getString("title");
		if ("null".equals(title)) {
			title = null;
		}
		artist = json.getString("artist");
		if ("null".equals(artist)) {
			artist = null;
		}

		cover = json.optString("cover", null);
		album = json.optString("album", null);
		videoType = "1";
		if (json.has("video_type")) {
			videoType = json.optString("video_type", null);
		}

        username = json.optString("username", null);
	}

	public String getVideoType() {
		return videoType;
	}

    public Media toMedia() {
		Media media = new Media(mediaId, artist, null, title, null, cover, 0L, id, videoType, cover, username);
		// ExploreListAdapter compares this caption with its playing id to highlight the row.
		media.caption = id + "_explore";
		return media;
	}

}
