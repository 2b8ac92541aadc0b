/*
 * Clickable text span on the join screen that opens the terms of service address from the string
 * resources through an ACTION_VIEW intent. It keeps the inherited link colour but draws no
 * underline.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.shellanoo.mm.R;

class TermsOfServiceSpan extends ClickableSpan {
    final JoinActivity activity;

    TermsOfServiceSpan(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.terms_of_service)));
        activity.startActivity(browserIntent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
