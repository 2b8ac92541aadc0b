/*
 * Maps a screen class to a fixed integer ID through a chain of equality checks. An unknown class
 * throws IllegalArgumentException naming it, so each new screen needs its own branch before it can
 * be passed in.
 */
package com.brimevan.android.libraries;

import com.brimevan.android.activities.AllMusicActivity;
import com.brimevan.android.activities.ArtistPlaylistActivity;
import com.brimevan.android.activities.ContactsActivity;
import com.brimevan.android.activities.PlaylistActivity;
import com.brimevan.android.fragments.MessagesFragment;
import com.brimevan.android.fragments.PlaylistsFragment;

public class ActivityIds {

    public static int getIdForActivity(Class source) {
        // The initial 1 is always either overwritten or replaced by a throw; a null source throws
        // NullPointerException at the first equals.
        int result = 1;

        if (source.equals(PlaylistsFragment.class)) {
            result = 1;
        } else if (source.equals(PlaylistActivity.class)) {
            result = 4;
        } else if (source.equals(ContactsActivity.class)) {
            result = 5;
        } else if (source.equals(MessagesFragment.class)) {
            result = 6;
        } else if (source.equals(ArtistPlaylistActivity.class)) {
            result = 7;
        } else if (source.equals(AllMusicActivity.class)) {
            result = 8;
        } else {
            throw new IllegalArgumentException(String.format("No ID defined for class: %s", source.getName()));
        }

        return result;
    }
}
