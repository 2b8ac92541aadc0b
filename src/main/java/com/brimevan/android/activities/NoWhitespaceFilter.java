package com.brimevan.android.activities;

import android.text.InputFilter;
import android.text.Spanned;

import org.apache.commons.lang3.StringUtils;

/**
 * Input filter to disallow whitespace in message text.
 */
class NoWhitespaceFilter implements InputFilter {

    final SongActivityMessages activity;

    NoWhitespaceFilter(SongActivityMessages activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Reject the input if any character is blank
        for (int i = start; i < end; i++) {
            // One blank character rejects the whole inserted chunk; pasting "a b" inserts nothing.
            if(StringUtils.isBlank(String.valueOf(source.charAt(i)))) {
                return "";
            }
        }
        // null tells the framework to accept the source unchanged.
        return null;
    }

}
