package com.brimevan.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.brimevan.android.contacts.ContactsImportTask;

/**
 * "No" on the invite question: the phone contacts are imported and sent without the invite flag,
 * then the main screen opens.
 */
class InviteDialogCancelListener implements DialogInterface.OnClickListener {
    final YourNameActivity activity;

    InviteDialogCancelListener(YourNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.inviteDismissed = true;
        // No task without READ_CONTACTS on Marshmallow or newer.
        ContactsImportTask task = activity.app.createContactsTask();
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { false, true });
        }
        // Opened from the join flow, the main screen skips its first server load.
        activity.startActivity(new Intent(activity, LibraryActivity.class)
                .putExtra("com.shellanoo.mm.EXTRA_FROM_JOIN", true));
        activity.finish();
    }
}
