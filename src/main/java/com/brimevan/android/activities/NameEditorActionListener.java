package com.brimevan.android.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brimevan.android.libraries.MessageUtils;

import org.apache.commons.lang3.StringUtils;

class NameEditorActionListener implements TextView.OnEditorActionListener {
    final YourNameActivity activity;

    NameEditorActionListener(YourNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done submits the name, the same as the action bar's right button. A blank or too long
        // name is not sent.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String name = activity.nameInput.getText().toString();
            if (StringUtils.isNotBlank(name) && !MessageUtils.isTextTooLong(name)) {
                activity.submitName();
            }
            return true;
        }
        return false;
    }
}
