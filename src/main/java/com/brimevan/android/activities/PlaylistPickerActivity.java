/*
 * Turns the draggable playlist screen into a song picker: a tap or a long press on a song marks
 * the reply bundle as coming from the picker, logs analytics and passes the media and the bundle
 * to MessageUtils.openSongCreate. Selection mode is off and the context menu is emptied, so the
 * list is used only for picking. Both click handlers write into the same pickerExtras bundle taken
 * from the intent.
 */
package com.brimevan.android.activities;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.MediaPosition;
import com.shellanoo.mm.R;

public class PlaylistPickerActivity extends DraggablePlaylistActivity {

	/**
	 * Reply bundle from the launching intent; the click handlers add the picker flag to it before
	 * passing it on.
	 */
	Bundle pickerExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		abView.setLeftImageResource(R.drawable.mm_back);
		abView.setTitleMargin(0f);

		pickerExtras = getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");

		pickerExtras.getBoolean(".CREATE_FLOW", false);

		Analytics.getInstance().trackScreen("Send - My - Playlists - Page");

		// Disable selection
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		sendButton.setOnClickListener(new PickerSendClickListener(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Clearing after super removes every item the base class added, so no menu is shown.
		menu.clear();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A position whose media is null is ignored, and nothing is logged or opened.
		MediaPosition mediaPosition = (MediaPosition) songsAdapter.getComparable(position);
		Media m = mediaPosition.getMedia();
		if (m != null) {
			pickerExtras.putBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", true);
			// A "FromSearch" launch logs a Search event in addition to the Playlists event.
			if (getIntent().getBooleanExtra("FromSearch", false)) {
				Analytics.getInstance().trackEventWithLabel("Send Message", "My Music", "Search");
			}
			Analytics.getInstance().trackEventWithLabel("Send Message", "My Music", "Playlists");
			// The label is YES when the media has a genre and NO when it doesn't.
			Analytics.getInstance().trackEventWithLabel("Send Message", "From Local", m.getGenre() != null ? "YES" : "NO");
			MessageUtils.openSongCreate(this, m, pickerExtras);

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		MediaPosition mediaPosition = (MediaPosition) songsAdapter.getComparable(position);
		Media m = mediaPosition.getMedia();
		if (m != null) {
			pickerExtras.putBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", true);
			if (getIntent().getBooleanExtra("FromSearch", false)) {
				Analytics.getInstance().trackEventWithLabel("Send Message", "My Music", "Search");
			}
			Analytics.getInstance().trackEventWithLabel("Send Message", "My Music", "Playlists");

			Analytics.getInstance().trackEventWithLabel("Send Message", "From Local", m.getGenre() != null ? "YES" : "NO");

			MessageUtils.openSongCreate(this, m, pickerExtras);
			// The long press is consumed only when a song was opened; otherwise false is returned.
			return true;
		}
		return false;
	}

}
