/*
 * Clickable text span on the join screen that opens the privacy policy address from the string
 * resources in a viewing app through an ACTION_VIEW intent. It keeps the inherited link drawing
 * but turns the underline off.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.shellanoo.mm.R;

class PrivacyPolicySpan extends ClickableSpan {
    final JoinActivity activity;

    PrivacyPolicySpan(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy)));
        activity.startActivity(browserIntent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
