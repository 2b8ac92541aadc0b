package com.brimevan.android.activities;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.brimevan.android.libraries.MessageUtils;

import org.apache.commons.lang3.StringUtils;

class MessageTextWatcher implements TextWatcher {
    final SongActivityMessages activity;

    MessageTextWatcher(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Use the activity's input filter while there is no text
        if(StringUtils.isBlank(activity.commentEdit.getText())) {
            // Runs before the edit lands, so the chosen filter applies to the incoming change.
            activity.commentEdit.setFilters(new InputFilter[]{activity.inputFilter});
        }
        // Limit reached, cap the length at the current text
        else if (MessageUtils.isTextTooLong(s.toString()) || activity.commentEdit.isAlmostFull()) {
            // A LengthFilter at the current length blocks growth but still allows deletion; 140
            // characters stays capped at 140.
            activity.commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length())});
        }
        // Clear all filters when text is not too long
        else {
            // Clearing also drops activity.inputFilter once the field has non-blank text.
            activity.commentEdit.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
