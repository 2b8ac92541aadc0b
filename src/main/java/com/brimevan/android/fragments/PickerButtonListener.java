/*
 * Click listener that reloads ExploreFragment's explore items each time its button is pressed.
 */
package com.brimevan.android.fragments;

import android.view.View;

class PickerButtonListener implements View.OnClickListener {
    final ExploreFragment owner;

    PickerButtonListener(ExploreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadExploreItems();
    }
}
