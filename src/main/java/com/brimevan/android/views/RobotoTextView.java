package com.brimevan.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Roboto, the system's sans-serif font. The style given in the layout or through
 * setFontStyle (a Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC) is applied to it.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        setFontStyle(Typeface.NORMAL);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontStyle(getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }

    public void setFontStyle(int style) {
        setTypeface(Typeface.create("sans-serif", style));
    }

    /**
     * True when the text takes more than one line.
     */
    public boolean isExpanded() {
        return getLineCount() > 1;
    }
}
