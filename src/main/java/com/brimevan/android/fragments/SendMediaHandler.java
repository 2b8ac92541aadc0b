/*
 * The casts here require the fragment's host to be a BaseActivity; any other activity throws
 * ClassCastException before the dialog is built.
 */
package com.brimevan.android.fragments;

import com.brimevan.android.activities.BaseActivity;
import com.brimevan.android.adapters.MediaCallback;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.Media;

/**
 * Opens the add-to-playlist chooser for the chosen media, then drops search focus and hides the keyboard.
 */
class SendMediaHandler implements MediaCallback {
    final ExploreFragment owner;

    SendMediaHandler(ExploreFragment owner){
        this.owner = owner;
    }

    @Override
    public void onMediaSelected(Media media) {
        ((BaseActivity)owner.getActivity()).createPlaylistDialog();
        // playlistDialog is read only after createPlaylistDialog has been called on the same
        // activity, so that call must stay first.
        MessageUtils.updateMediaImage(owner.getActivity(), media, ((BaseActivity)owner.getActivity()).playlistDialog);
        owner.searchEditText.clearFocus();
        UiUtils.hideKeyboard(owner.getActivity(), owner.searchEditText);
    }
}
