/*
 * Clickable text span that asks the activation screen to resend the code when it is tapped.
 */
package com.brimevan.android.activities;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ActivateLinkSpan extends ClickableSpan {
  final ActivateNumberActivity activity;

  ActivateLinkSpan(ActivateNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View widget) {
    activity.resendCode(widget);
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // The base call sets the link colour and an underline; only the underline is then turned off.
    super.updateDrawState(ds);
    ds.setUnderlineText(false); // remove underline from text
  }
}
