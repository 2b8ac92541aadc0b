package com.brimevan.android.views;

import android.widget.EditText;

/**
 * Told the new text of a field after each change.
 */
public interface TextChangeListener {
    void onQueryTextChanged(EditText editText, String newText);
}
