/*
 * Forwards every text edit of one EditText to a TextChangeListener, together with the field and
 * its whole new text. The before and after hooks do nothing.
 */
package com.brimevan.android.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Hands each change of the field's text to the listener.
 */
class ClearTextWatcher implements TextWatcher {
    final EditText editText;
    final TextChangeListener listener;

    ClearTextWatcher(EditText editText, TextChangeListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the full text after the change, not only the inserted part.
        listener.onQueryTextChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
