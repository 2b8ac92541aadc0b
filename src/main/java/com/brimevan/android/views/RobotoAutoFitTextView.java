package com.brimevan.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.brimevan.android.libraries.AutofitHelper;

/**
 * RobotoTextView whose text size shrinks to fit its width (settings from the AutofitTextView
 * attributes).
 */
public class RobotoAutoFitTextView extends RobotoTextView {

    public RobotoAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.create(this, attrs, 0);
    }
}
