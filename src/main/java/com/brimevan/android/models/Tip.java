package com.brimevan.android.models;

import android.view.View;

import com.shellanoo.mm.R;

/**
 * The tips shown once each next to a control. Screens set the anchor view, its edge (anchorId, a
 * Gravity value; -1 for none) and the alignment along it (position) before showing a tip. Shown
 * flags are stored by ordinal, so new tips go at the end.
 */
public enum Tip {
    PREVIEW_EDIT_IMAGE(R.string.tip_edit_image),
    PREVIEW_ADD_TEXT(R.string.tip_add_text),
    PREVIEW_SEND_TO(R.string.tip_send_two),
    CREATE_ADD_TO_PLAYLIST(R.string.tip_add_to_playlist),
    CREATE_SEND_IT(R.string.tip_send_it),
    INBOX_ADD_TO_PLAYLIST(R.string.tip_add_to_playlist),
    INBOX_LOVE_IT(R.string.tip_love_it),
    INBOX_SHARE(R.string.tip_share),
    INBOX_SEND_MUSIC(R.string.tip_send_music);

    public View anchorView;
    public int anchorId = -1;
    public int position;
    public int labelRes;

    Tip(int labelRes) {
        this.labelRes = labelRes;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
