/*
 * Hosts an ExploreFragment for choosing music to send, giving it the intent extras plus
 * recipients, a show-playlists flag, the picker flag and the create-flow flag as arguments. It is
 * on the bus only between onResume and onPause; during that time it mirrors audio play state on
 * the action bar equalizer and shows a notification dialog for sent messages. Leaving with back
 * sends a terminate action to the audio service. A reply bundle switches the open and close
 * animations to the vertical ones. onStop cancels the countdown timer and the audio controller if
 * either is set.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.fragments.ExploreFragment;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.request.SearchRequest;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ABView;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashSet;

public class SelectMusicActivity extends BaseActivity {

	private CountDownTimer countDownTimer = null;
	private SearchRequest audioController;
	private ABView abView;
	private Bundle args;
	/**
	 * Set when launched with a reply bundle; onBackPressed then uses the vertical close animation.
	 */
	private boolean hasReplyBundle = false;
	/**
	 * True only between onResume and onPause; it gates the sent-message dialog.
	 */
	private boolean resumed = false;

	@Subscribe
	public void onAudioStateChanged(AudioStateEvent e) {
		if (abView != null)
			abView.setEqualizerVisible(e.playing, true);
	}

	@Override
	public void onBackPressed() {
		// Stop media service
		startService(new Intent(this, MusicAudioServiceForground.class).setAction("com.shellanoo.mm.ACTION_TERMINATE"));
		super.onBackPressed();

		// Called after super.onBackPressed, so it sets the animation for the finishing transition.
		if (hasReplyBundle) {
			overridePendingTransition(R.anim.activity_close_enter,
					R.anim.vertical_activity_close_exit);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent's extras bundle is reused as the fragment's arguments; an empty one is
		// created if there are none.
		args = getIntent().getExtras();

		if (args == null) {
			args = new Bundle();
		}

		LinkedHashSet recipients = (LinkedHashSet) getIntent()
                .getSerializableExtra("com.shellanoo.mm.EXTRA_RECIPIENTS");

        args.putSerializable("com.shellanoo.mm.EXTRA_RECIPIENTS", recipients);

		final Bundle replyBundle = getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");

		setContentView(R.layout.activity_select_music);
		abView = (ABView) findViewById(R.id.ab_view);
		abView.setTitleMargin(0f);

		abView.setLeftAction(new TerminateClickListener(this));

		if (replyBundle != null) {
			hasReplyBundle = true;
			// Applied right after launch so the screen enters with the vertical animation.
			overridePendingTransition(R.anim.vertical_activity_open_enter,
					R.anim.activity_open_exit);
		}

		boolean createFlow = getIntent().getBooleanExtra(".CREATE_FLOW", false);

		// If we're being restored from a previous state,
		// then we don't need to do anything and should return or else
		// we could end up with overlapping fragments.
		if (findViewById(R.id.explore_fragment_container) != null) {
			if (savedInstanceState != null) {
				// This early return also skips the trackScreen call at the end, so a restored
				// screen is not tracked again.
				return;
			}

			// Create an instance of ExploreFragment
			ExploreFragment exploreFragment = new ExploreFragment();

			// In case this activity was started with special instructions from an Intent,
			// pass the Intent's extras to the fragment as arguments
			int mediaCount = AppPreferences.getIntPref("MEDIAS_COUNT", 0);
			int mostPlayedCount = AppPreferences.getIntPref("MOST_PLAYED_COUNT", 0);
			// For example, 0 songs and 0 most played gives false; a positive count in either gives
			// true.
			args.putBoolean("com.shellanoo.mm.EXTRA_SHOW_PLAYLISTS", !(mediaCount <= 0 && mostPlayedCount <= 0));

			args.putBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", true);

			args.putBoolean(".CREATE_FLOW", createFlow);

			exploreFragment.setArguments(args);
			// Add the fragment to the explore fragment container
			getSupportFragmentManager().beginTransaction()
					.add(R.id.explore_fragment_container, exploreFragment)
					.commitAllowingStateLoss();
		}

		Analytics.getInstance().trackScreen("Send - Explore");
	}

	@Subscribe
	public void onNewMessages(MessageRecord message) {
		if(resumed && message.isSent()){
			UiUtils.showNotificationDialog(this, message.retries, message.uploadId, message.type, message.timestamp, getSupportFragmentManager());
		}
	}

	@Override
	protected void onPause() {
		// Hide keyboard
		if (getWindow() != null) {
			try {
				UiUtils.hideKeyboard(this, getWindow().getDecorView().findViewById(android.R.id.content));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Unregistered before resumed is cleared, matching the order used in onResume.
		BusProvider.getBus().unregister(this);
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBus().register(this);
		resumed = true;
		// Requested right after registering, so any reply posted on the bus can reach
		// onAudioStateChanged.
		startService(new Intent(this, MusicAudioServiceForground.class).setAction("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE"));
	}

	@Override
	protected void onStop() {
		// Each field is cancelled and then nulled, so a repeated onStop does nothing.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		if (audioController != null) {
			audioController.cancel();
			audioController = null;
		}

		super.onStop();
	}
}
