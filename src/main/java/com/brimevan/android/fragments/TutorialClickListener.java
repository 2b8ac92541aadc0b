package com.brimevan.android.fragments;

import android.view.View;

/**
 * Any click on the view it is set on ends the tutorial through the owning fragment.
 */
class TutorialClickListener implements View.OnClickListener {

    final TutorialFragment fragment;

    TutorialClickListener(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.finishTutorial();
    }
}
