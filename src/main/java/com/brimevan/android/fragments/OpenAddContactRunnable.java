package com.brimevan.android.fragments;

import android.content.Intent;

import com.brimevan.android.activities.AddContactActivity;
import com.shellanoo.mm.R;

/**
 * Opens the add-contact screen pre-filled with a number.
 */
class OpenAddContactRunnable implements Runnable {
    final MessageSelectionCallback callback;
    final String contactNumber;

    OpenAddContactRunnable(MessageSelectionCallback messageSelectionCallback, String number) {
        this.callback = messageSelectionCallback;
        this.contactNumber = number;
    }

    @Override
    public void run() {
        // This runs after a delay and relies on the fragment still being attached.
        Intent intent = new Intent(callback.fragment.getActivity(), AddContactActivity.class);
        intent.putExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER", contactNumber);
        callback.fragment.startActivity(intent);
        // The transition override must come right after startActivity to apply to this launch.
        callback.fragment.getActivity().overridePendingTransition(R.anim.vertical_activity_open_enter, R.anim.activity_open_exit);
    }
}
