package com.brimevan.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shellanoo.mm.R;

/**
 * One tutorial page. The page index from the arguments selects the same entry in IMAGES, TITLES
 * and BODIES.
 */
public class TutorialFragment extends Fragment {

    /**
     * The three arrays are indexed together and must keep the same length, six here. A 0 entry in
     * IMAGES shows no image, as on the first and last pages.
     */
    public static final int[] IMAGES = {
            0,
            R.drawable.tutorial_explore,
            R.drawable.tutorial_playlists,
            R.drawable.tutorial_inbox,
            R.drawable.video,
            0
    };
    private int position;
    public static final int[] TITLES = {
            R.string.tutorial_welcome,
            R.string.tutorial_explore_title,
            R.string.tutorial_create_title,
            R.string.tutorial_send_title,
            R.string.tutorial_simple_title,
            R.string.tutorial_end_temp
    };
    public static final int[] BODIES = {
            R.string.tutorial_swipe,
            R.string.tutorial_explore_body,
            R.string.tutorial_create_body,
            R.string.tutorial_send_body,
            R.string.tutorial_simple_body,
            R.string.button_get_started
    };
    private ImageView imageView;

    public static TutorialFragment newInstance(int id, int categoryId) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("com.shellanoo.mm.EXTRA_ID", id);
        args.putInt("com.shellanoo.mm.EXTRA_CATEGORY_ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, page 0 is shown. A position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException in onCreateView.
        position = getArguments() != null ? getArguments().getInt(
                "com.shellanoo.mm.EXTRA_ID") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container,
                false);
        imageView = (ImageView) rootView.findViewById(R.id.image_splash);
        TextView title = (TextView) rootView.findViewById(R.id.textViewTitle);
        TextView subtitle = (TextView) rootView.findViewById(R.id.textViewSubTitle);
        title.setText(TITLES[position]);
        subtitle.setText(BODIES[position]);
        imageView.setImageResource(IMAGES[position]);
        return rootView;
    }

}
