/*
 * Shows a splash text and then an onboarding pager with a circle indicator. The pager page is kept
 * in the splashViewPagerIndex preference: onStop saves the current page, onResume restores it, and
 * onDestroy resets it to 0. A stored index of 0 makes the splash wait 2000 ms and fade its text
 * out. Any other index means no wait and the pager shown at once. The delayed step is posted as
 * SplashDelayRunnable on a Handler whose callbacks are dropped in onDestroy.
 */
package com.brimevan.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.brimevan.android.adapters.TabsPagerAdapter;
import com.brimevan.android.callbacks.MediaPageListener;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.views.CirclePageIndicator;
import com.brimevan.android.views.RobotoTextView;
import com.shellanoo.mm.R;

public class SplashJoinActivity extends FragmentActivity implements MediaPageListener {

    private CirclePageIndicator indicator;
    public ViewPager pager;
    TabsPagerAdapter pagerAdapter;
    /**
     * Carries the delayed splash step; it is emptied in onDestroy so that step cannot run after
     * the activity is gone.
     */
    private final Handler splashHandler = new Handler();

    @Override
    public void attachAdapter(OnPageChangeListener listener) {
        pageListener = listener;
    }

    OnPageChangeListener pageListener;

    @Override
    public void setRefreshing(boolean val) {

    }

    @Override
    public void setActionModeActive(boolean active) {

    }

    @Override
    public void onRefresh() {

    }

    private void setupViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        // The pager starts hidden and the indicator invisible; they stay that way until the splash
        // step runs.
        pager.setVisibility(View.GONE);
        pagerAdapter = new TabsPagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setVisibility(View.INVISIBLE);
        indicator.setViewPager(pager);
        indicator.setFillColor(getResources().getColor(R.color.mm_blue));
        indicator.setStrokeColor(getResources().getColor(R.color.mm_grey_light_1));
        indicator.setOnPageChangeListener(new SplashPageChangeListener(this));
    }

    final void startSplashAnimation() {
        RobotoTextView splashText;
        splashText = (RobotoTextView) findViewById(R.id.splash_text);

        //Fade in indicator
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(100);
        // fillAfter keeps the indicator at full opacity after the 100 ms fade ends instead of
        // snapping back.
        fadeIn.setFillAfter(true);

        //Fade out splash text
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new SplashFadeOutListener(this, splashText));

        //Start splash animations
        int splashViewPagerIndex = AppPreferences.getIntPref("splashViewPagerIndex", 0);
        // With index 0, the text fades out over 100 ms and SplashFadeOutListener handles the end
        // of the fade. Otherwise the text is hidden and the pager shown immediately.
        if (splashViewPagerIndex == 0) {
            splashText.startAnimation(fadeOut);
        } else {
            splashText.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.VISIBLE);
        }

        indicator.startAnimation(fadeIn);
    }

    private int getSplashDelay() {
        int splashViewPagerIndex = AppPreferences.getIntPref("splashViewPagerIndex", 0);

        // E.g. a saved index of 2 gives a delay of 0 ms, so the splash step is posted to run
        // straight away.
        return splashViewPagerIndex == 0 ? 2000 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupViews();
        splashHandler.postDelayed(new SplashDelayRunnable(this), getSplashDelay());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including the delayed splash
        // runnable.
        splashHandler.removeCallbacksAndMessages(null);

        if (pager != null) {
            // Runs after onStop has saved the page, so the stored value ends as 0 once the
            // activity is destroyed.
            AppPreferences.setIntPref("splashViewPagerIndex", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved page; e.g. leaving on page 2 and coming back sets the pager to 2
        // again.
        if (pager != null && pagerAdapter != null && indicator != null) {
            int splashViewPagerIndex = AppPreferences.getIntPref("splashViewPagerIndex", 0);
            pager.setCurrentItem(splashViewPagerIndex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (pager != null) {
            // Saved on every stop, so a restart of this same instance returns to the page the user
            // left.
            AppPreferences.setIntPref("splashViewPagerIndex", pager.getCurrentItem());
        }
    }

}
