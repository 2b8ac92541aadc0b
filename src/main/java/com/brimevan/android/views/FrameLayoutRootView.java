/*
 * FrameLayout that takes every touch away from its children from the moment it is constructed.
 * initDelayed sets blockTouches and posts a FrameLayoutInitRunnable, which receives this view, to
 * run after activity_anim_duration milliseconds. onInterceptTouchEvent returns that flag, so while
 * it is true no touch reaches a child.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.shellanoo.mm.R;

public class FrameLayoutRootView extends FrameLayout {

    boolean blockTouches = false;
    private boolean needsInit = true;
    private Context context;

    public FrameLayoutRootView(Context context) {
        super(context);
        this.context = context;
        initDelayed();
    }

    public FrameLayoutRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDelayed();
    }

    public FrameLayoutRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDelayed();
    }

    public FrameLayoutRootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initDelayed();
    }

    /**
     * Runs only once unless setShouldInit(true) re-arms it. The Handler binds to the constructing
     * thread's Looper, so the view must be created on a thread that has one.
     */
    public void initDelayed() {
        if (needsInit) {
            needsInit = false;
            blockTouches = true;
            new Handler().postDelayed(new FrameLayoutInitRunnable(this),
                    context.getResources().getInteger(
                            R.integer.activity_anim_duration));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return blockTouches;
    }

    /**
     * Setting true lets the next initDelayed call block touches again and post another runnable.
     */
    public void setShouldInit(boolean value) {
        needsInit = value;
    }

}
