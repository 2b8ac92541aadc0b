/*
 * EditText that shows a clear icon as its right compound drawable whenever it holds text, and
 * empties itself when that icon is tapped. Touches go through this view's own onTouch. That method
 * handles taps near the icon and passes every other touch to the listener the caller registered
 * through setOnTouchListener. A ClearTextWatcher reports text changes back through
 * onQueryTextChanged, which shows or hides the icon. An optional ClearListener is notified after
 * each clear.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.ViewUtils;
import com.shellanoo.mm.R;

import java.util.Locale;

public class ClearableEditText extends EditText implements View.OnTouchListener, TextChangeListener {

    /**
     * The caller's listener is stored here, because the real touch-listener slot is taken by this
     * view.
     */
    private OnTouchListener userTouchListener;
    private Drawable clearIcon;
    private ClearListener clearListener;
    /**
     * Extra slack in pixels that widens the icon's hit area to the left.
     */
    private int clearButtonRadius;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearButtonRadius = (int) getContext().getResources().getDimension(R.dimen.clear_button_radius);
        applyRtlGravity();

        // Left and right padding both come from clear_button_padding; the top gets 8 raw pixels
        // and the bottom gets none.
        setPadding((int) getContext().getResources().getDimension(R.dimen.clear_button_padding),
                8, (int) getContext().getResources().getDimension(R.dimen.clear_button_padding),
                0);

        // A right drawable declared in XML is kept as the clear icon; search_clear is used only
        // when there is none.
        clearIcon  = getCompoundDrawables()[2];

        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.search_clear);
        }

        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds
        // rather than its intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());

        // The icon stays hidden until the watcher reports non-empty text, even if text was set
        // before this point, because the watcher is added afterwards.
        setClearIconVisible(false);

        // super is called here because this class's own setOnTouchListener only stores the
        // caller's listener.
        super.setOnTouchListener(this);

        addTextChangedListener(new ClearTextWatcher(this, this));



    }

    /**
     * Before Jelly Bean, the Hebrew and Arabic language codes get right-aligned, vertically
     * centred text; newer versions are left to the platform.
     */
    private void applyRtlGravity() {
        if (!MessageUtils.isJellyBeanOrNewer()) {
            Locale thisLocale = Locale.getDefault();
            if (thisLocale != null) {
                String lang = thisLocale.getLanguage();
                if (lang != null && (lang.equalsIgnoreCase("he") || lang.equalsIgnoreCase("iw_il")
                        || lang.equalsIgnoreCase("iw")  || lang.equalsIgnoreCase("ar"))) {
                    setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        }
    }

    @Override
    public void onQueryTextChanged(EditText editText, String newText) {
        setClearIconVisible(!TextUtils.isEmpty(newText));
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Back hides the cursor, and returning false lets the key still reach the IME and the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCursorVisible(false);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        setCursorVisible(true);
        // The check uses the drawable currently shown, so no hit test happens while the icon is
        // hidden.
        final Drawable x = getCompoundDrawables()[2];
        // Example: with width 500, right padding 20, icon width 40 and radius 10, the limit is
        // 440, so any x above 430 counts as a tap on the icon.
        if (x != null && event.getX() + clearButtonRadius > getWidth() - getPaddingRight() -
                clearIcon.getIntrinsicWidth()) {
            // Only ACTION_UP clears the text, but down and move events over the icon are still
            // consumed because result stays true.
            if( event.getAction() == MotionEvent.ACTION_UP ) {
                this.setText("");
                if (clearListener != null) {
                    clearListener.onCleared();
                }
            }
        } else {
            // Away from the icon, the caller's listener decides the result; with no listener,
            // false lets EditText handle the touch normally.
            if (userTouchListener != null) {
                result = userTouchListener.onTouch(v, event);
            } else {
                result = false;
            }
        }
        return result;
    }


    protected void setClearIconVisible(boolean visible) {
        // Visibility is read from the compound drawable itself, so no separate flag can fall out
        // of step with it.
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (visible != wasVisible) {
            Drawable x = visible ? clearIcon : null;
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
            // x is null exactly when the icon is being hidden, so focus is updated through
            // ViewUtils each time the icon is removed.
            if (x == null && !visible) {
                ViewUtils.updateFocus(getContext(), this, true);
            }
        }
    }

    public void setListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    /**
     * Overridden so callers cannot replace this view's touch handling; their listener is consulted
     * only for touches away from the icon.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        userTouchListener = l;
    }
}
