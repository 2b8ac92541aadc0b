/*
 * Custom action bar that inflates its own layout, binds its child views, then applies up to seven
 * styled attributes for colours, title, icons and two flags. Click handling is wired through small
 * listener classes that each receive this view. The right wrapper and both equalizer images always
 * get a listener. The left icon gets one only when the left-click flag is set. The options-menu
 * icon gets one only when it is requested and the device has no permanent menu key. After that,
 * callers drive the equalizer animation, title margins, icons, click actions and the lock flag
 * through the public setters.
 */
package com.brimevan.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevan.android.activities.NowPlayingConfigActivity;
import com.brimevan.android.libraries.ViewUtils;
import com.shellanoo.mm.R;

/**
 * Action bar view that inflates view_ab into itself. It is styled from R.styleable.ABView indices 0
 * to 6: header colour, title colour, title text, left icon, right icon, left-click flag and
 * options-menu flag.
 */
public class ABView extends FrameLayout {

    private FrameLayout header;
    public ViewGroup rightWrapper;
    ViewGroup upWrapper;
    private TextView title;
    private ImageView ivLeft;
    public ImageView ivRight;
    private ImageView equalizer;
    /**
     * Taken from the equalizer image's background, and replaced whenever setEqualizerVisible
     * reloads that background.
     */
    private AnimationDrawable equalizerAnimation;
    int unusedCounter;
    /**
     * Set from attribute index 6 and stays false when the view is built without attributes.
     */
    public boolean showOptionsMenu;
    /**
     * Set by setViewsLock and returned by isViewsLocked; nothing else in this class reads it.
     */
    boolean viewsLocked;
    /**
     * Read from attribute index 5 and used once, after the TypedArray is recycled, to decide
     * whether the left icon gets a click listener.
     */
    private boolean leftActionEnabled;
    private ImageView equalizerPaused;

    public ABView(Context context) {
        this(context, null);
    }

    public ABView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {

        // Inflation must come before bindViews, because every findViewById there looks up a child
        // of view_ab.
        inflate(context, R.layout.view_ab, this);

        bindViews();

        // Without attrs, as when the view is built in code, no colours are applied and the header
        // and title keep what the layout defines.
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ABView);
            if (attributeArray != null) {

                // Index 0 is the header colour; when it is absent the same light grey is applied,
                // so with attrs present the header background is always set here.
                if (attributeArray.hasValue(0)) {
                    header.setBackgroundColor(attributeArray
                            .getColor(
                                    0,
                                    getResources().getColor(
                                            R.color.mm_grey_light_3)));
                } else {
                    header.setBackgroundColor(getResources().getColor(
                            R.color.mm_grey_light_3));
                }
                // Index 1 is the title colour, with black used both as the fallback and when the
                // attribute is missing.
                if (attributeArray.hasValue(1)) {
                    title.setTextColor(attributeArray.getColor(
                            1, getResources()
                                    .getColor(
                                            R.color.black)));
                } else {
                    title.setTextColor(getResources().getColor(R.color.black));
                }
                // The title text replaces the layout's text only when index 2 is present.
                if (attributeArray.hasValue(2)) {
                    String titleText = attributeArray
                            .getString(2);
                    title.setText(titleText);
                }

                leftActionEnabled = attributeArray.getBoolean(5, false);

                // If the drawable at index 3 cannot be resolved, the layout's own left icon stays
                // in place.
                if (attributeArray.hasValue(3)) {
                    Drawable d = attributeArray.getDrawable(3);
                    if (d != null) {
                        ivLeft.setImageDrawable(d);
                    }
                }

                // The same rule applies to the right icon at index 4.
                if (attributeArray.hasValue(4)) {
                    Drawable d = attributeArray.getDrawable(4);
                    if (d != null) {
                        ivRight.setImageDrawable(d);
                    }
                }

                showOptionsMenu = attributeArray.getBoolean(6, false);
                // The in-bar options icon is made visible only when index 6 requests it and the
                // device has no hardware menu key.
                if (showOptionsMenu && !ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
                    ImageView ivOptionsMenu = (ImageView) findViewById(R.id.iv_options_menu);
                    ivOptionsMenu.setVisibility(View.VISIBLE);
                    ivOptionsMenu.setOnClickListener(new OptionsMenuClickListener(this, ivOptionsMenu));
                }
                // Recycled after the last read; reading attributeArray after this point would
                // throw.
                attributeArray.recycle();
            }
        }

        // Without the flag, the left icon has no click listener unless setLeftAction adds one
        // later.
        if (leftActionEnabled) {
            ivLeft.setOnClickListener(new LeftIconClickListener(this));
        }

        rightWrapper.setOnClickListener(new RightWrapperClickListener(this));

        ViewUtils.addLayoutListener(upWrapper, new UpWrapperLayoutListener(this));
        // One listener instance serves both the playing and the paused equalizer images, so taps
        // on either are handled the same way.
        OnClickListener equListener = new EqualizerClickListener(this);
        equalizer.setOnClickListener(equListener);
        equalizerPaused.setOnClickListener(equListener);
    }

    /**
     * Starts NowPlayingConfigActivity only when the context is an Activity; with any other context
     * nothing happens.
     */
    void openConfig(View v) {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            Intent intent = new Intent(context, NowPlayingConfigActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Resolves every child view once. The title is forced visible here, and the equalizer
     * background must be an AnimationDrawable or the cast fails.
     */
    private void bindViews() {
        header = (FrameLayout) findViewById(R.id.abv_header);
        title = (TextView) findViewById(R.id.abv_title_left);
        title.setVisibility(View.VISIBLE);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        upWrapper = (ViewGroup) findViewById(R.id.up_wrapper);
        rightWrapper = (ViewGroup) findViewById(R.id.right_wrapper);
        equalizer = (ImageView) findViewById(R.id.iv_equ);
        equalizerPaused = (ImageView) findViewById(R.id.iv_equ_paused);
        equalizerAnimation = (AnimationDrawable) equalizer.getBackground();
    }

    /**
     * The margin is truncated to whole pixels, for example 12.7f becomes a leftMargin of 12. The
     * title's parent must be a LinearLayout for the cast to hold.
     */
    public void setTitleMargin(float margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title
                .getLayoutParams();
        lp.leftMargin = (int)margin;
        title.requestLayout();
    }

    /**
     * Same truncation and parent requirement as setTitleMargin, applied to the right margin.
     */
    public void setTitleRightMargin(float margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title
                .getLayoutParams();
        lp.rightMargin = (int)margin;
        title.requestLayout();
    }

    /**
     * With resetImage, the background is reloaded and the animation reference is swapped, so the
     * start and stop calls below act on the new drawable. GONE is used, so a hidden equalizer
     * takes no space.
     */
    public void setEqualizerVisible(boolean visible, boolean resetImage) {
        if (resetImage) {
            // reload the equalizer background and pick up its new animation
            equalizer.setBackgroundResource(R.drawable.equalizer);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)equalizer.getLayoutParams();
            // The right margin is reset from equalizer_nav_margin on every reload.
            params.rightMargin = (int)getContext().getResources().getDimension(R.dimen.equalizer_nav_margin);
            equalizer.requestLayout();
            equalizerAnimation =  (AnimationDrawable) equalizer
                    .getBackground();
        }
        equalizer.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The animation is started only if it is not running and stopped only if it is running, so
        // repeated calls with the same flag change nothing.
        if (visible && !equalizerAnimation.isRunning()) {
            equalizerAnimation.start();
        } else if (!visible && equalizerAnimation.isRunning()) {
            equalizerAnimation.stop();
        }
    }

    /**
     * Replaces any listener set in init, including the one added because of the left-click flag.
     */
    public void setLeftAction(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    public void setLeftImageResource(int resId) {
        ivLeft.setImageResource(resId);
    }

    public void setRightAction(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        ivRight.setImageResource(resId);
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setViewsLock(boolean lock) {
        viewsLocked = lock;
    }

    public boolean isViewsLocked() {
        return viewsLocked;
    }
}
