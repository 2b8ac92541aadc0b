package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brimevan.android.fragments.MessagesFragment;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.GcmRegistration;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.PagerSlidingTabStrip;
import com.shellanoo.mm.R;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * The main screen: the action bar, the tab strip and the pager with the Messages, Explore and
 * Playlists pages. EXTRA_PAGE (a LibraryTab) picks the page to show.
 */
public class LibraryActivity extends BaseActivity {

    ABView abView;
    PagerSlidingTabStrip tabStrip;
    View rootView;
    ViewPager viewPager;
    MessagesFragment libraryFragment;
    boolean firstTime;
    AlertDialog.Builder dialogBuilder;

    private LibraryPageReceiver pageReceiver;
    private InviteReceiver inviteReceiver;

    /**
     * Returns the page at position, or null when the pager has not created it yet. The tag is the
     * one FragmentPagerAdapter gives its pages.
     */
    Fragment getPageFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * LibraryTab is declared in pager order, so a tab's ordinal is its page index.
     */
    public int getPageIndex(LibraryTab tab) {
        return tab.ordinal();
    }

    void handleChangePage(Intent intent) {
        Serializable page = intent.getSerializableExtra("com.shellanoo.mm.EXTRA_PAGE");
        if (page instanceof LibraryTab) {
            viewPager.setCurrentItem(getPageIndex((LibraryTab) page));
        }
    }

    /**
     * Offers an update when the server's "update.version" setting is newer than this build.
     */
    void checkForUpdate() {
        String latestVersion = AppPreferences.getStringPref("update.version", null);
        if (StringUtils.isBlank(latestVersion)) {
            return;
        }
        try {
            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (MessageUtils.compareVersions(currentVersion, latestVersion) < 0) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.update_dialog_title)
                        .setMessage(R.string.update_dialog_body)
                        .setPositiveButton(R.string.button_update_button, new LibraryUpdateClickListener(this))
                        .setNegativeButton(R.string.button_cancel_button, new LibraryUpdateCancelListener(this))
                        .show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        rootView = findViewById(R.id.root_view);
        abView = (ABView) findViewById(R.id.ab_view);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        dialogBuilder = new AlertDialog.Builder(this);

        // Right after sign-up the Explore tab is highlighted.
        firstTime = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_JOIN", false);

        LibraryPagerAdapter adapter = new LibraryPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // All pages are kept, so the layout listener finds each of them.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new LibraryPageChangeListener(this));

        abView.setTitle(getString(R.string.messages_nav_bar_title));
        abView.setRightImageResource(R.drawable.ab_create);
        abView.setRightAction(new CreateClickListener(this));

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new LibraryLayoutListener(this));
        tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new TopMarginLayoutListener(this));

        pageReceiver = new LibraryPageReceiver(this);
        registerReceiver(pageReceiver, new IntentFilter("com.shellanoo.mm.ACTION_CHANGE_PAGE"));
        inviteReceiver = new InviteReceiver(this);
        registerReceiver(inviteReceiver, new IntentFilter("com.shellanoo.mm.ACTION_INVITE_RECIPIENTS"));

        handleChangePage(getIntent());

        if (savedInstanceState == null) {
            rootView.post(new LibraryRefreshRunnable(this));
            // Each opening of the main screen counts as a login for the rate prompt.
            rootView.post(new ShowFragmentRunnable(this));
        }

        // Every signed-in route ends here, so the push id is registered here once.
        if (MessageUtils.checkPlayServices(this, 9000)
                && StringUtils.isBlank(AppPreferences.getStringPref("GCM_REG_ID", null))) {
            GcmRegistration.registerGcm();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleChangePage(intent);
        MessagesFragment messagesFragment = (MessagesFragment) getPageFragment(getPageIndex(LibraryTab.MESSAGES));
        if (messagesFragment != null && intent.getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_CREATE", false)) {
            messagesFragment.setScrollToTop(true);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pageReceiver);
        unregisterReceiver(inviteReceiver);
        super.onDestroy();
    }
}
