package com.brimevan.android.activities;

import android.webkit.WebViewClient;

/**
 * Keeps the pages opened from the shown page inside this activity's web view.
 */
class WebViewPageClient extends WebViewClient {
    final WebViewActivity activity;

    WebViewPageClient(WebViewActivity activity) {
        this.activity = activity;
    }
}
