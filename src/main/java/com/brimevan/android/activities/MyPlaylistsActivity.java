package com.brimevan.android.activities;

import android.os.Bundle;

import com.brimevan.android.fragments.MyPlaylistsFragment;
import com.shellanoo.mm.R;

/**
 * Hosts MyPlaylistsFragment while music is picked for a message. The fragment's arguments are the
 * reply bundle this screen was started with, plus the create-flow flag.
 */
public class MyPlaylistsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlists);

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE");
            args.putBoolean(".CREATE_FLOW", getIntent().getBooleanExtra(".CREATE_FLOW", false));

            MyPlaylistsFragment fragment = new MyPlaylistsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
