/*
 * Shows a title bar and a WebView that loads the title and URI passed as intent extras, with page
 * events handled by WebViewPageClient. While resumed, the activity is registered on the event bus
 * and shows a notification dialog for each sent message record it receives.
 */
package com.brimevan.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.views.ABView;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

public class WebViewActivity extends FragmentActivity {

    ABView titleBar = null;
    private WebView webView = null;

    public void setupViews() {
        titleBar = (ABView) findViewById(R.id.ab_view);
        titleBar.setTitle(getIntent().getStringExtra("com.shellanoo.mm.EXTRA_TITLE"));

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewPageClient(this));
        webView.loadUrl(getIntent().getStringExtra("com.shellanoo.mm.EXTRA_URI"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupViews();
    }

    /**
     * The bus calls this only while the activity is registered, between onResume and onPause;
     * records not marked as sent are ignored.
     */
    @Subscribe
    public void onNewMessages(MessageRecord bm) {
        if (bm.isSent()) {

            UiUtils.showNotificationDialog(this, bm.retries, bm.uploadId, bm.type, bm.timestamp, getSupportFragmentManager());
        }
    }

    @Override
    protected void onPause() {
        // The unregister call runs before super.onPause and pairs with the register call made
        // after super.onResume, so each pause/resume cycle makes one of each.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

}
