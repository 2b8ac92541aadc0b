/*
 * Handles taps on ExploreFragment's list. Each tap first marks the fragment's arguments as coming
 * either from the picker or from explore. While searching, the search adapter holds a recent
 * section (indexes below getMoreIndex) followed by a second section. A tap on a collapsed
 * section's expand row opens that section. Any other tap collects the visible media into songList,
 * maps the tapped position into it, and then either opens the send flow for that single song
 * (picker) or plays the whole list in SongActivityExplore. Without a search, a tap on a default
 * playlist item opens MyPlaylistsActivity if the item is selected and CategoryActivity if it is
 * not.
 */
package com.brimevan.android.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brimevan.android.activities.CategoryActivity;
import com.brimevan.android.activities.MyPlaylistsActivity;
import com.brimevan.android.activities.SongActivityExplore;
import com.brimevan.android.adapters.ExploreItem;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;

import java.util.ArrayList;

class PickerItemClickListener implements AdapterView.OnItemClickListener {
    final ExploreFragment owner;

    PickerItemClickListener(ExploreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Both flags are written on every tap, and exactly one of them is true.
        owner.arguments.putBoolean("com.shellanoo.mm.EXTRA_FROM_PICKER", owner.fromPicker);
        owner.arguments.putBoolean("com.shellanoo.mm.EXTRA_FROM_EXPLORE", !owner.fromPicker);

        if (owner.searching) {
            // Size of the recent section; later indexes belong to section "2". With -1, no index
            // counts as recent, every item goes through the second-section branches, and a
            // collapsed second section keeps all of its items.
            int numRecentResults = owner.searchAdapter.getMoreIndex();

            // Expand rows are checked only when the adapter reports a limit; otherwise the tap
            // goes straight to building the song list.
            if (owner.searchAdapter.hasMoreLimit()) {
                if (position < numRecentResults) { // if recent
                    // The row right after the first maxSearchResults entries of a collapsed
                    // section expands that section instead of playing. For example, with
                    // maxSearchResults 3, position 3 expands section "1" and returns.
                    if (position == owner.maxSearchResults) {
                        if (!owner.searchAdapter.isMoreShown("1")) {
                            owner.showingRecentSection = true;
                            owner.searchAdapter.setMoreShown("1");
                            owner.searchAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } else {
                    // In the second section the row is counted from where that section starts:
                    // with 5 recent entries and max 3, position 8 expands section "2".
                    if (position - numRecentResults == owner.maxSearchResults) {
                        if (!owner.searchAdapter.isMoreShown("2")) {
                            owner.showingPlaylistSection = true;
                            owner.searchAdapter.setMoreShown("2");
                            owner.searchAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }

            // songList mirrors what is visible: a collapsed section contributes only its first
            // maxSearchResults media, an expanded one contributes all of them, and items without
            // media are skipped. With 5 recent, max 3, "1" collapsed and "2" expanded with 4
            // items, the list holds recent 0 to 2 and then all 4, seven in total.
            ArrayList<Media> songList = new ArrayList<>();
            int count = owner.searchAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ExploreItem item = (ExploreItem) owner.searchAdapter.getItem(i);
                if ((item == null) || (item.toMedia() == null)) {
                    continue;
                }
                if ((!owner.searchAdapter.isMoreShown("1")) && (i < numRecentResults)) {
                    if (i < owner.maxSearchResults) {
                        songList.add(item.toMedia());
                    }
                } else if ((!owner.searchAdapter.isMoreShown("2")) && (i >= numRecentResults)) {
                    if ((i - numRecentResults < owner.maxSearchResults) || (numRecentResults == -1)) {
                        songList.add(item.toMedia());
                    }
                } else if ((owner.searchAdapter.isMoreShown("1")) && (i < numRecentResults)) {
                    songList.add(item.toMedia());
                } else if ((owner.searchAdapter.isMoreShown("2")) && (i >= numRecentResults)) {
                    songList.add(item.toMedia());
                }
            }
            // A click at or past the recent entries is remapped while the recent section is
            // collapsed, to skip the recent entries left out of songList, unless the count is -1.
            // For example, 5 recent, max 3 and position 6 become index 6 - 5 + 3 = 4; 1 recent
            // and position 1 stay index 1.
            if ((numRecentResults != -1) && (position >= numRecentResults) && (!owner.searchAdapter.isMoreShown("1"))) {
                position = position - numRecentResults + Math.min(numRecentResults, owner.maxSearchResults);
            }


            // If nothing was collected, the tap does nothing.
            if (songList.size() > 0) {
                Analytics.getInstance().trackEventWithLabel("Send Message", "Explore", "Search");
                // In the picker flow only the tapped media is handed on; a mapped position past
                // the end of songList ends the tap without opening anything.
                if (owner.fromPicker) {
                    ArrayList<Media> mediaToSend = new ArrayList<>();
                    if (position < songList.size()) {
                        mediaToSend.add(songList.get(position));

                        owner.application.setSongList(mediaToSend, -1);
                        MessageUtils.openSongCreate(owner.getActivity(), songList.get(position), owner.arguments);
                        return;
                    }
                    return;
                }

                // Outside the picker the full list is stored, and SongActivityExplore receives the
                // mapped position as its start index, together with the reply bundle taken from
                // the arguments.
                owner.application.setSongList(songList, -1);

                owner.getActivity().startActivity(new Intent(owner.getActivity()
                        , SongActivityExplore.class).putExtra("com.shellanoo.mm.EXTRA_INDEX", position)
                        .putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", owner.arguments.getBundle("com.shellanoo.mm.EXTRA_REPLY_BUNDLE"))
                        .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Explore"));
            }
        } else if (owner.defaultAdapter != null && owner.defaultAdapter.getCount() != 0) {
            // Without a search, position indexes the default adapter directly; a missing or empty
            // adapter ignores the tap.
            PlaylistItem item = (PlaylistItem) owner.defaultAdapter.getItem(position);
            if (item != null) {
                // A selected item passes all of the arguments as the reply bundle to
                // MyPlaylistsActivity; an unselected one also passes its title and id to
                // CategoryActivity.
                if (item.isSelected()) {
                    Intent intent = new Intent(owner.getActivity()
                            , MyPlaylistsActivity.class).putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", owner.arguments)
                            .putExtra(".CREATE_FLOW", owner.createFlow);

                    owner.startActivity(intent);
                } else {
                    owner.startActivity(new Intent(owner.getActivity()
                            , CategoryActivity.class).putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", owner.arguments)
                            .putExtra(".CREATE_FLOW", owner.createFlow)
                            .putExtra("com.shellanoo.mm.EXTRA_TITLE", item.getTitle())
                            .putExtra("com.shellanoo.mm.EXTRA_CATEGORY_ID", item.getId()));
                }
            }
        }
    }
}
