package com.brimevan.android.activities;

/**
 * Marks a screen that cannot work offline: on it the no-internet dialog is shown every time,
 * without the usual throttle (MessageUtils.checkInternetConnection).
 */
public interface ConnectionRequiredActivity {
}
