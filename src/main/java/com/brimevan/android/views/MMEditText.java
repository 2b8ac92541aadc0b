package com.brimevan.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports to its VisibilityListener when editing starts (it gains focus) and ends
 * (it loses focus, also when Back closes the keyboard). Focus that Android hands back while
 * clearFocus runs (to the first focusable view, which may be this one) opens no keyboard and
 * starts nothing.
 */
public class MMEditText extends EditText {

    private VisibilityListener listener;
    private boolean clearingFocus;

    public MMEditText(Context context) {
        super(context);
    }

    public MMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (listener != null && !(focused && clearingFocus)) {
            listener.onVisibilityChanged(focused);
        }
    }

    @Override
    public void clearFocus() {
        clearingFocus = true;
        super.clearFocus();
        clearingFocus = false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back closes the keyboard, which ends the editing; the key still goes on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
