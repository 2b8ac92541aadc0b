/*
 * Base for the app's activities. It applies open and close transitions, owns the receivers for
 * ping, error and doze events, manages a progress dialog and a playlist dialog, queues tips, and
 * tracks runtime permissions. Receivers registered in onStart are removed in onStop, while the
 * idle receiver lasts until onDestroy. Permission state is kept twice, as the system grant and as
 * AppPreferences flags. onRequestPermissionsResult and onResume bring those flags back in step
 * with the system, and subclasses hear each result through onPermissionResult.
 */
package com.brimevan.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brimevan.android.MMApplication;
import com.brimevan.android.callbacks.MediaPageListener;
import com.brimevan.android.dialogs.TipDialogQueue;
import com.brimevan.android.libraries.AliveCheckReceiver;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.NetworkUtils;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.models.Tip;
import com.brimevan.android.views.MMEditText;
import com.shellanoo.mm.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity extends FragmentActivity implements MediaPageListener {

    /**
     * Holds the dialog made by createPlaylistDialog; the dismiss listener sets it back to null.
     */
    public Dialog playlistDialog = null;
    protected ProgressDialog progressDialog;
    private BroadcastReceiver idleReceiver;
    protected BroadcastReceiver errorReceiver;
    protected AliveCheckReceiver pingReceiver;
    protected MMApplication app;

    /**
     * When false, auth error broadcasts show no rejoin dialog.
     */
    protected boolean showAuthAlerts = true;
    /**
     * Set while the SD card alert is up, so repeated error broadcasts do not stack alerts; the
     * alert's retry and dismiss listeners reset it.
     */
    protected boolean sdCardAlertShowing = false;

    protected boolean isIdle() {
        // True only once the application object is cached and its startupFlag is set.
        return (app != null && app.startupFlag);
    }

    protected void resetIdleTimer(){
        if(isIdle()){
            // Called on back, pause, refresh and error broadcasts; whenever isIdle is true, queued
            // tips are dropped.
            TipDialogQueue.getInstance().clearTips();
        }
    }


    @Override
    public void attachAdapter(android.support.v4.view.ViewPager.OnPageChangeListener adapter) {
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void setActionModeActive(boolean active) {
    }

    /**
     * True while tips are queued to show one after another.
     */
    public boolean isShowingTips() {
        return TipDialogQueue.getInstance().hasPendingTips();
    }

    protected void showProgressDialog(String title, String message) {
        // If either text is blank, both fall back to the default strings, so a custom title is
        // never paired with a default body.
        if (StringUtils.isBlank(title) || StringUtils.isBlank(message)) {
            title = getString(R.string.progress_dialog_title);
            message = getString(R.string.progress_dialog_body);
        }
        // The dialog is indeterminate and cancelable; the field keeps it so dismissProgressDialog
        // can cancel it.
        progressDialog = ProgressDialog.show(this, title, message, true, true, null);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public void createPlaylistDialog() {
        // Each call replaces the field with a new dialog.
        playlistDialog = new Dialog(this);
        playlistDialog.setOnDismissListener(new PlaylistDialogDismissListener(this));
    }

    protected void ensureModelData(Tip ... modelId) {
        // Check internet connectivity
        if (NetworkUtils.isConnected(this)) {
            // At least one tip must be passed, and only the first decides: the whole set is queued
            // only when online and that first tip is non-null and not yet marked shown.
            if (!isModelEmpty(modelId[0])) {
                showModelDialog(modelId);
            }
        }
    }

    protected void showModelDialog(Tip ... modelId) {
        TipDialogQueue.getInstance().showTips(this, getSupportFragmentManager(), modelId);
    }

    protected boolean isModelEmpty(Tip modelId) {
        if (modelId == null) return true;
        // A tip already marked shown counts as empty, so it is not shown again.
        return AppPreferences.wasTipShown(modelId);
    }

    protected boolean isMarshmallowOrLater() {
        // Covers API 23 and above, the first level with runtime permissions.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    protected boolean shouldRequestPermission(String permission) {
        // Before API 23 permissions are granted at install time, so no request is needed.
        return isMarshmallowOrLater() && !isPermissionGranted(permission);
    }

    public boolean shouldRequestReadContacts() {
        return shouldRequestPermission(Manifest.permission.READ_CONTACTS);
    }

    protected void overrideActivityAnimation(boolean open) {
        int openID = open ? R.anim.activity_open_enter : R.anim.activity_close_enter;
        int closeID = open ? R.anim.activity_open_exit : R.anim.activity_close_exit;

        Intent intent = getIntent();
        // The extra defaults to true, so animations run unless a caller passes false; zero for
        // both means no transition.
        if (intent.getBooleanExtra("com.shellanoo.mm.EXTRA_WITH_ANIMATIONS", true)) {
            overridePendingTransition(openID, closeID);
        }
        else {
            overridePendingTransition(0, 0);
        }
    }

    // Permissions that are neither recorded as granted nor currently granted
    protected String[] getMissingPermissions(String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (int k = 0; k < permissions.length; k++) {
            // Since isPermissionGranted already requires the system grant, a permission is listed
            // exactly when checkSelfPermission does not report it granted.
            if (!isPermissionGranted(permissions[k])
                    && android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[k]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[k]);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    protected void requestPermissionsIfNeeded(String[] permissions) {
        // Null or empty input makes no request.
        if (permissions== null || permissions.length == 0) return;

        Log.e("BaseActivity", "requestPermission "+permissions.length);
        for(int k=0;k<permissions.length;k++)
            Log.e("BaseActivity", "requestPermission "+permissions[k]);

        // A single permission marked never-again gets no system prompt; the user is shown a dialog
        // to enable it instead.
        if (permissions.length==1 && AppPreferences.isNeverAgain(permissions[0]))
        {
            UiUtils.showAlertDialog(
                    this,
                    getString(R.string.contacts_denied_page_body),
                    getString(R.string.alerts_enable_contacts_title),
                    getString(R.string.alert_enable_contacts_button),
                    new EnableContactsClickListener(this),
                    getString(R.string.button_cancel_button),
                    new DialogDismissClickListener(this));

        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            // Request code 100 is the code onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
        else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty result array, as the system gives for an interrupted request, records
                // nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        // The flag mirrors the answer, so isPermissionGranted later needs both
                        // this flag and the system grant.
                        AppPreferences.setFlag(permissions[i], granted);

                        onPermissionResult(permissions[i], granted);

                        // When the system no longer offers a rationale, the permission is recorded
                        // as never-again, which later routes single requests to the enable dialog.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            AppPreferences.setNeverAgain(permissions[i], true);
                        }
                    }
                }

            default: {
            }
        }
    }

    /**
     * Hook for subclasses, called once per permission in each result; it does nothing here.
     */
    protected void onPermissionResult(String permission, boolean granted) {
    }

    public static boolean isPermissionGranted( String permission) {
        // Both the stored flag and the live system check must agree, so a revoked permission with
        // a stale flag reads as not granted.
        return (AppPreferences.isFlagSet(permission)
                && android.support.v4.content.ContextCompat.checkSelfPermission(MMApplication.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    protected int getPlaylistId(Playlist playlist) {
        // -1 stands for no playlist.
        return playlist != null ? playlist.getId() : -1;
    }

    @Override
    public void onRefresh() {
        resetIdleTimer();

    }

    @Override
    public void finish() {
        super.finish();
        // The close animation is set after finish so that it applies to this exit.
        overrideActivityAnimation(false);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        resetIdleTimer();

        super.onBackPressed();
        overrideActivityAnimation(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for isIdle and for idle handling.
        app = (MMApplication) getApplicationContext();

        overrideActivityAnimation(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The idle receiver is only registered on API 23 and above, so it is only unregistered
        // there.
        if (MessageUtils.isMarshmallowOrNewer() && idleReceiver != null) {
            unregisterReceiver(idleReceiver);
            idleReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        resetIdleTimer();
        if (playlistDialog != null) {
            MMEditText editText = (MMEditText) playlistDialog.findViewById(R.id.et_playlist_name);
            if (editText != null) editText.clearFocus();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs when contacts are marked never-again or are not granted now. For example, if the
        // user grants contacts in system settings after choosing never-again, the inner branch
        // sees the grant, resets both flags and starts loading contacts.
        if (AppPreferences.isNeverAgain(Manifest.permission.READ_CONTACTS) ||
                android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED)
        {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                AppPreferences.setFlag(Manifest.permission.READ_CONTACTS, true);
                AppPreferences.setNeverAgain(Manifest.permission.READ_CONTACTS, false);
                // Permission is granted now: run the contacts task and register the observer
                MMApplication app = (MMApplication) getApplicationContext();
                // Starts the contacts task on the thread pool with the arguments false and true,
                // then registers the contacts observer.
                app.createContactsTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new Boolean[] { false, true });
                app.registerContactsObserver(true);

            }
            else {
                AppPreferences.setFlag(Manifest.permission.READ_CONTACTS, false);
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so pings and errors reach only started
        // activities.
        registerReceiver(pingReceiver = new com.brimevan.android.libraries.AliveCheckReceiver(),
                new IntentFilter("com.shellanoo.mm.ACTION_PING_ACTIVITIES"));

        errorReceiver = new ErrorBroadcastReceiver(this);
        registerReceiver(errorReceiver, new IntentFilter("com.shellanoo.mm.ACTION_ERROR"));


        // Only LibraryActivity listens for doze changes, and only once per instance, since the
        // field stays set until onDestroy.
        if (idleReceiver == null && MessageUtils.isMarshmallowOrNewer()) {
            if (this instanceof LibraryActivity) {
                idleReceiver = new IdleModeReceiver(this);
                registerReceiver(idleReceiver, new IntentFilter(
                        PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
            }
        }
    }

    protected void onIdleStateChanged(boolean isIdle) {
        app = (MMApplication) getApplicationContext();
        if(app != null) {
            // Entering doze pauses app work at once; leaving it waits one second before
            // DelayedPermissionCheck runs.
            if(isIdle) {
                Log.e("BaseActivity", "onIdleState:  stopping");
                app.pauseForDoze();
            }
            else
            {
                new Handler().postDelayed(new DelayedPermissionCheck(this), 1000L);
            }
        }
    }

    @Override
    protected void onStop() {
        // Each receiver is nulled after unregistering, so a second onStop skips it.
        if (pingReceiver != null) {
            unregisterReceiver(pingReceiver);
            pingReceiver = null;
        }
        if (errorReceiver != null) {
            unregisterReceiver(errorReceiver);
            errorReceiver = null;
        }
        super.onStop();
    }
}
