package com.brimevan.android.activities;

import android.view.View;

import com.brimevan.android.libraries.MessageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Submits the name, the same as the keyboard's Done. A blank or too long name is not sent.
 */
class NameRightActionListener implements View.OnClickListener {
    final YourNameActivity activity;

    NameRightActionListener(YourNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = activity.nameInput.getText().toString();
        if (StringUtils.isNotBlank(name) && !MessageUtils.isTextTooLong(name)) {
            activity.submitName();
        }
    }
}
