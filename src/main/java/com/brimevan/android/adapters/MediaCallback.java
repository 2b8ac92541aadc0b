/*
 * Receives the Media behind an explore row's add-to-playlist button when it is clicked.
 */
package com.brimevan.android.adapters;

import com.brimevan.android.models.Media;

public interface MediaCallback {
	public void onMediaSelected(Media media);
}
