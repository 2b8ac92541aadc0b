/*
 * Shows a batch of tips one dialog at a time. showTips stores the activity and fragment manager,
 * replaces the shared static queue with the non-null tips, marks each one as shown in preferences,
 * and shows the first. Each tip fragment calls onDialogDismissed when it closes, which posts
 * ShowTipRunnable 250 ms later; that runnable reaches ShowNextTipRunnable on the UI thread, which
 * polls and shows the next tip. clearTips sets the suppressed flag, which stops the chain even if
 * tips remain, until the next showTips resets it.
 */
package com.brimevan.android.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brimevan.android.callbacks.DialogQueue;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.models.Tip;
import com.brimevan.android.views.TipDialogFragment;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A singleton queue for showing tip dialogs in succession
 */
public class TipDialogQueue implements DialogQueue {

    public static Queue pending;
    private static TipDialogQueue instance;
    Activity activity;
    private TipDialogFragment tipFragment;
    private FragmentManager fragmentManager;
    private boolean suppressed = false;

    private TipDialogQueue() {
    }

    /**
     * A null tip, as when the queue has run dry, clears and suppresses the chain instead of adding
     * a fragment.
     */
    void showTip(Tip tip) {
        if (tip == null) {
            clearTips();
        } else {
            tipFragment = new TipDialogFragment();
            tipFragment.setTipType(tip);

            tipFragment.setDismissCallback(this);
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(tipFragment, "tip");
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static TipDialogQueue getInstance() {
        if (instance == null) {
            pending = new LinkedList();
            instance = new TipDialogQueue();
        }

        return instance;
    }

    @Override
    public void onDialogDismissed() {
        try {
            // hasPendingTips is false once clearTips has run, so a dismissal caused by clearTips
            // schedules no further tip.
            if (hasPendingTips()) {
                Handler handler = new Handler();
                handler.postDelayed(new ShowTipRunnable(this), 250);
            }
        } catch (Exception e) {
            clearTips();
            e.printStackTrace();
        }
    }

    public void showTips(Activity activity, FragmentManager fragmentManager, Tip... tips) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;

        if (tips == null || tips.length == 0) {
            return;
        }

        if (pending == null) {
            pending = new LinkedList();
        }

        clearTips();
        for (Tip tip : tips) {
            if (tip != null) {
                pending.add(tip);
                AppPreferences.markTipShown(tip);
            }
        }

        suppressed = false;
        showTip(pollTip());
    }

    public boolean hasPendingTips() {
        return pending != null && pending.peek() != null && !suppressed;
    }

    public Tip pollTip() {
        return pending != null ? (Tip) pending.poll() : null;
    }

    public void clearTips() {
        suppressed = true;

        if (tipFragment != null) {
            tipFragment.dismiss();
            tipFragment = null;
        }

        if (pending != null) pending.clear();
    }
}
