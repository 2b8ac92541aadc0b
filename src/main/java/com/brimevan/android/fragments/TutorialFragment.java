/*
 * Shows one tutorial slide. newInstance stores the slide position and a category id in the
 * arguments, onCreate reads the position back, and onCreateView inflates the layout and fills two
 * text views from the TutorialPages arrays at that position. The slide at position 5 is styled
 * differently and is the only one whose bottom text is enabled. finishTutorial opens the join
 * screen, saves the tutorial-end preference and closes the current Activity.
 */
package com.brimevan.android.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevan.android.activities.JoinActivity;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.views.RobotoTextView;
import com.shellanoo.mm.R;

public class TutorialFragment extends Fragment {

    private int position;

    /**
     * Created together with the fragment and attached to the bottom text view in onCreateView.
     */
    View.OnClickListener clickListener = new TutorialClickListener(this);

    public static TutorialFragment newInstance(int position, int categoryId) {

        TutorialFragment frag = new TutorialFragment();

        Bundle args = new Bundle();
        args.putInt("com.shellanoo.mm.EXTRA_ID", position);
        args.putInt("com.shellanoo.mm.EXTRA_CATEGORY_ID", categoryId);
        frag.setArguments(args);

        return frag;
    }

    private void bindSlide(RobotoTextView finishTextView, TextView actionTextView) {

        // position indexes the title and subtitle arrays directly, so it must lie within their
        // bounds.
        actionTextView.setText(TutorialPages.titles[position]);
        finishTextView.setText(TutorialPages.subtitles[position]);

        // At position 5 the two views trade color roles, and the bottom text gets the get-started
        // size, a normal face and enabled state. Every other position keeps it bold italic and
        // disabled, so only slide 5's bottom text accepts clicks.
        actionTextView.setTextColor(position == 5 ?
                getResources().getColor(R.color.mm_grey_medium) : getResources().getColor(R.color.mm_blue));
        finishTextView.setTextColor(position == 5 ?
                getResources().getColor(R.color.mm_light_blue) : getResources().getColor(R.color.mm_grey_medium));
        // getDimension returns pixels, hence the pixel unit; the cast to int drops the fraction.
        finishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (position == 5 ?
                getResources().getDimension(R.dimen.tutorial_get_started_size) :
                getResources().getDimension(R.dimen.tutorial_swipe_text_size)));

        finishTextView.setFontStyle(position == 5 ? Typeface.NORMAL : Typeface.BOLD_ITALIC);
        finishTextView.setEnabled(position == 5);
    }

    public void finishTutorial() {
        // The join screen starts, the fade transition is applied to that switch, the end flag is
        // saved, and then this Activity finishes.
        startActivity(new Intent(getActivity(), JoinActivity.class));
        getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        AppPreferences.setBooleanPref("K_TUTORIAL_END", true);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments the fragment shows the slide at position 0.
        position = getArguments() != null ? getArguments().getInt("com.shellanoo.mm.EXTRA_ID") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial, container, false);

        TextView bottomTextView = (TextView) rootView.findViewById(R.id.textViewWelcome);
        RobotoTextView finishTextView = (RobotoTextView) rootView.findViewById(R.id.textViewBottom);

        finishTextView.setOnClickListener(clickListener);

        // Binding runs after the listener is attached, and the enabled state set in bindSlide
        // decides whether taps reach that listener.
        bindSlide(finishTextView, bottomTextView);

        return rootView;
    }
}
