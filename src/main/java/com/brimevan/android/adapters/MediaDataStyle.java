/*
 * Selects which text size a message row's media line uses: Normal or Feedback.
 */
package com.brimevan.android.adapters;

public enum MediaDataStyle {
    Normal,
    Feedback
}
