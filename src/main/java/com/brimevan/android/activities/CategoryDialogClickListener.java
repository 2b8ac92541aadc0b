package com.brimevan.android.activities;

import android.content.DialogInterface;

/**
 * OK handler for the category error dialogs. It always finishes the category activity, whatever
 * button id comes in.
 */
class CategoryDialogClickListener implements DialogInterface.OnClickListener {

    final CategoryErrorListener errorListener;

    CategoryDialogClickListener(CategoryErrorListener _errorListener) {
        errorListener = _errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        errorListener.activity.finish();
    }
}
