/*
 * Runnable posted by HideKeyboardClickListener that puts the messages screen back into comment
 * mode through showCommentMode(true).
 */
package com.brimevan.android.activities;

class HideKeyboardDelayedRunnable implements Runnable {
    final HideKeyboardClickListener parent;

    HideKeyboardDelayedRunnable(HideKeyboardClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showCommentMode(true);
    }
}
