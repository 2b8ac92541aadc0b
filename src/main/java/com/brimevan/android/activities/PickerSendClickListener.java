/*
 * Sends the chosen playlist when the send button is clicked, and does nothing until the songs
 * adapter exists. It stores the song list on the app for the send service, starts that service
 * with the title and recipients, plays a short sound, then returns to the library's Messages tab
 * and closes the picker.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.brimevan.android.services.DBIntentService;
import com.shellanoo.mm.R;

class PickerSendClickListener implements View.OnClickListener {
	final PlaylistPickerActivity activity;
	PickerSendClickListener(PlaylistPickerActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Nothing happens until the songs adapter exists.
		if (activity.songsAdapter != null){
			// The songs go to the app's song list, where the send service reads them.
			activity.app.setSongList(activity.songsAdapter.getSongList(), activity.playlist.getId());
			// The title comes from the intent that opened the picker, and the recipients come from
			// pickerExtras.
			activity.startService(new Intent(activity, DBIntentService.class)
			.setAction("com.shellanoo.mm.ACTION_SEND_PLAYLIST")
			.putExtra("com.shellanoo.mm.EXTRA_TITLE", activity.getIntent().getStringExtra("com.shellanoo.mm.EXTRA_TITLE"))
			.putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", activity.pickerExtras.getSerializable("com.shellanoo.mm.EXTRA_RECIPIENTS")));

			// Play the sent sound
			MediaPlayer mp = MediaPlayer.create(activity.getApplicationContext(), R.raw.swoosh);
			// MediaPlayer.create returns null if the sound can't be prepared; then no sound plays
			// and sending still goes on.
			if(mp!=null){
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						// Each player frees itself once playback ends.
						player.release();
					}
				});
				mp.start();
			}

			// CLEAR_TOP brings back an existing library screen, dropping activities above it, and
			// shows its Messages tab without animations.
			activity.startActivity(new Intent(activity, LibraryActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			.putExtra("com.shellanoo.mm.EXTRA_PAGE", LibraryTab.MESSAGES)
			.putExtra("com.shellanoo.mm.EXTRA_FROM_CREATE", true)
			.putExtra("com.shellanoo.mm.EXTRA_WITH_ANIMATIONS", false));
			activity.finish();
			// Called right after finish so the closing animation replaces the default transition.
			activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.vertical_activity_close_exit);
		}
	}
}
