/*
 * Value object for one explore playlist category row: an id, a title, a cover URL and a selected
 * flag that starts out false.
 */
package com.brimevan.android.fragments;

public class PlaylistItem {
    final ExploreFragment fragment;
    private String id;
    private String title;
    private String coverUrl;
    private boolean selected;

    PlaylistItem(ExploreFragment fragment, String id, String title, String coverUrl) {
        this.fragment = fragment;
        selected = false;

        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        // org.json's getString yields the text "null" for a JSON null, so that text becomes a real
        // null and the adapter falls back to a default image.
        if ("null".equals(coverUrl)) {
            this.coverUrl = null;
        }
    }

    public String getId() {
        return id;
    }

    public void setSelected(boolean selected) { this.selected = selected; }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isSelected() {
        return selected;
    }
}
