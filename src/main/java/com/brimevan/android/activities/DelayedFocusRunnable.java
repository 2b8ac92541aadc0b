/*
 * Runnable posted by EditorActionListener that takes the messages screen out of comment mode by
 * calling showCommentMode(false).
 */
package com.brimevan.android.activities;

class DelayedFocusRunnable implements Runnable {
    final EditorActionListener parent;

    DelayedFocusRunnable(EditorActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showCommentMode(false);
    }
}
