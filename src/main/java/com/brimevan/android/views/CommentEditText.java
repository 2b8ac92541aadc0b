/*
 * Comment input that reports when its text nearly fills the width. On the back key it drops focus
 * before the IME sees the key and posts a KeyboardHideEvent on the shared bus.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.brimevan.android.data.KeyboardHideEvent;
import com.brimevan.android.libraries.BusProvider;

public class CommentEditText extends MMEditText {

    public CommentEditText(Context context) {
        super(context);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Nearly full means less than 100 pixels of width left after the measured text, with padding
     * not subtracted; on a 600 pixel view, text measuring 510 leaves 90 and returns true.
     */
    public boolean isAlmostFull() {
        float textLength = this.getPaint().measureText(this.getText().toString());
        return (((float)this.getWidth() - textLength) <= 100);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Focus is dropped, KeyboardHideEvent is posted, and the event still goes on to super.
            case KeyEvent.KEYCODE_BACK:
                clearFocus();
                BusProvider.getBus().post(new KeyboardHideEvent());
                break;
            default:
                break;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
