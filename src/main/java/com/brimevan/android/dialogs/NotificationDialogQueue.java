/*
 * Keeps in-app notification dialogs in one static queue that DismissAllRunnable also reads. show
 * enqueues the fragment, registers this queue as its dismiss callback, commits it, and posts a
 * ShowNotificationRunnable 700 ms later; that runnable trims the queue on the UI thread so that
 * only the newest dialog stays open. onDialogDismissed drops the head entry whenever a dialog
 * closes.
 */
package com.brimevan.android.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brimevan.android.callbacks.DialogQueue;
import com.brimevan.android.views.NotificationDialogFragment;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A singleton queue of the in-app notification dialogs being shown
 */
public class NotificationDialogQueue implements DialogQueue {

    public static Queue pending;
    private static NotificationDialogQueue instance;

    private NotificationDialogQueue() {
    }

    public static NotificationDialogQueue getInstance() {
        if (instance == null) {
            pending = new LinkedList();
            instance = new NotificationDialogQueue();
        }

        return instance;
    }

    @Override
    public void onDialogDismissed() {
        if (pending != null && pending.peek() != null) {
            pending.poll();
        }
    }

    public void show(Activity activity, FragmentManager fragmentManager, NotificationDialogFragment notifFragment) {
        if (pending == null) {
            pending = new LinkedList();
        }
        try {
            if (notifFragment != null) {
                notifFragment.setQueue(this);
                pending.add(notifFragment);
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Flushes transactions that were committed earlier before this one is added and
            // committed.
            fragmentManager.executePendingTransactions();

            ft.add(notifFragment, "notifdialog");
            ft.commit();


            Handler handler = new Handler();
            // The Handler is bound to the calling thread's looper, so show must run on a thread
            // that has one.
            handler.postDelayed(new ShowNotificationRunnable(this, activity), 700);
        } catch (IllegalStateException e) {
        } catch (NullPointerException e) {
        }
    }
}
