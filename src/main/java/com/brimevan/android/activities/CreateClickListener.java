/*
 * Starts the create-message flow from the library screen. Clicks do nothing while the action bar
 * view is locked, and if contacts access is still needed the permission request is made instead of
 * starting the flow. Otherwise the click is logged to analytics with the current page's label,
 * music playback is stopped, contacts open in create mode and a CreateFlowEvent is posted on the
 * shared bus.
 */
package com.brimevan.android.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimevan.android.data.CreateFlowEvent;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.services.MusicAudioServiceForground;

class CreateClickListener implements View.OnClickListener {
	final LibraryActivity activity;
	CreateClickListener(LibraryActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.abView != null && activity.abView.isViewsLocked()) {
			return;
		}
		// When the permission is requested, the flow does not start; the user must click again
		// after granting.
		boolean shouldRequestContacts = activity.shouldRequestReadContacts();
		if (shouldRequestContacts) {
			activity.requestPermissionsIfNeeded(activity.getMissingPermissions(new String[]{Manifest.permission.READ_CONTACTS}));
		}
		else {
			String label = "Messages";
			// Page 1 is labelled Explore and page 2 Playlists; page 0 or any other keeps the
			// Messages label.
			if (activity.viewPager.getCurrentItem() == 1) {
				label = "Explore";
			}
			else if (activity.viewPager.getCurrentItem() == 2) {
				label = "Playlists";
			}
			Analytics.getInstance().trackEventWithLabel("Send Message", "Start", label);

			Bundle facebookParameters = new Bundle();
			facebookParameters.putString("CREATE_FROM", label);
			Analytics.getInstance().logFacebookEvent("StartCreateProcess", facebookParameters);
			
			if (MessageUtils.isKitKatOrNewer()) {
			}
			// Stops the foreground music service before the contacts screen opens.
			activity.stopService(new Intent(activity, MusicAudioServiceForground.class));
			activity.startActivity(new Intent(activity, ContactsActivity.class).putExtra(".CREATE_FLOW", true));
			BusProvider.getBus().post(new CreateFlowEvent());
		}
	}

}
