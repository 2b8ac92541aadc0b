/*
 * Shows one tutorial page. newInstance stores the page index and a category id in the arguments.
 * onCreate reads the index back, or uses 0 when there are no arguments. onCreateView then takes
 * the same entry from the titles, subtitles and images in TutorialPages. This fragment never reads
 * the category id.
 */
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
 * One tutorial page. The page index from the arguments selects the same entry in TutorialPages' images, titles
 * and subtitles.
 */
public class TutorialPageFragment extends Fragment {

    /**
     * One entry per tutorial page; the pager's page count follows it.
     */
    public static final int[] pages = TutorialPages.titles;
    private int position;
    private ImageView imageView;

    /**
     * id must be a page index from 0 to 5, or the array reads in onCreateView throw
     * ArrayIndexOutOfBoundsException.
     */
    public static TutorialPageFragment newInstance(int id, int categoryId) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("com.shellanoo.mm.EXTRA_ID", id);
        args.putInt("com.shellanoo.mm.EXTRA_CATEGORY_ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so position is set before the views are filled.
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
        title.setText(TutorialPages.titles[position]);
        subtitle.setText(TutorialPages.subtitles[position]);
        // The first and last pages have an image entry of 0, which leaves the image empty.
        imageView.setImageResource(TutorialPages.images[position]);
        return rootView;
    }

}
