/*
 * Process-wide Application that sets up networking, contacts sync, the playback-service binding
 * and activity tracking. onCreate must run first: it stores the static instance and request queue
 * that getAppContext and getRequestQueue return and starts a database service. It registers the
 * contacts observer and starts an import when permission and an access token exist, then queues
 * the settings request and the failed-unread retry. Finally it registers itself for activity
 * lifecycle callbacks and binds the music service, whose connection fills musicService. The doze
 * methods share musicService, pausedForDoze and audioStoppedByDoze, and the lifecycle callbacks
 * keep activeActivityCount and the keep-screen-on flag in step with the event bus.
 */
package com.brimevan.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.brimevan.android.activities.BaseActivity;
import com.brimevan.android.contacts.ContactsImportTask;
import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.dialogs.TipDialogQueue;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.request.BaseRequest;
import com.brimevan.android.request.MarkReadRequest;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Application class for Music Messenger.
 */
public class MMApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the PlayerServiceConnection created when onCreate binds the music service.
     */
    protected ServiceConnection serviceConnection;

    /**
     * Null until PlayerServiceConnection.onServiceConnected runs; the bind in onCreate uses flags
     * 0, which does not create the service, so the doze methods check it first.
     */
    public MusicAudioServiceForground musicService;

    /**
     * Static counter, raised by one in onActivityResumed and lowered by one in onActivityPaused.
     */
    public static int activeActivityCount = 0;

    private Playlist currentPlaylist;

    // Application-wide instance, exposed as a Context
    private static MMApplication instance;

    /**
     * Created in onCreate; getRequestQueue returns null before that.
     */
    private static RequestQueue requestQueue;
    /**
     * Mirrors the last AudioStateEvent.playing value and decides whether a resumed activity gets
     * FLAG_KEEP_SCREEN_ON and whether a paused one loses it.
     */
    private boolean keepScreenOn;
    private ArrayList songList;
    private ContentObserver contactsObserver;
    /**
     * The import task in flight. It is package-visible so ContactsChangeObserver can store the
     * task it starts; cancelContactsTask interrupts and clears it.
     */
    ContactsImportTask contactsTask;
    /**
     * True only when pauseForDoze saw playback running; resumeAfterDoze consumes it.
     */
    private boolean pausedForDoze;
    /**
     * Set by pauseForDoze and cleared by AudioDozeResetTask 500 ms after checkAudioStoppedByDoze
     * reports it.
     */
    boolean audioStoppedByDoze;

    /**
     * Set in onCreate to whether any tips remain to show.
     */
    public boolean startupFlag;

    public static Context getAppContext() {
        return MMApplication.instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * cancel(true) allows the running import to be interrupted; nulling the field lets the null
     * check here treat the task as finished.
     */
    private void cancelContactsTask() {
        if (contactsTask != null) {
            contactsTask.cancel(true);
            contactsTask = null;
        }
    }

    public ArrayList getSongList(int fromPosition) {
        return songList;
    }

    public void setCurrentPlaylist(Playlist currentPlaylist) {
        this.currentPlaylist = currentPlaylist;
    }

    public void setSongList(ArrayList songList, int newPosition) {
        this.songList = songList;
    }

    /**
     * Registering needs READ_CONTACTS on Marshmallow and newer; without it nothing is registered.
     * Each successful register creates a new observer and stores it, and unregister removes
     * whichever observer was stored last.
     */
    public void registerContactsObserver(boolean register) {
        if (register) {
            if (!MessageUtils.isMarshmallowOrNewer() || BaseActivity.isPermissionGranted("android.permission.READ_CONTACTS")) {
                this.contactsObserver = new ContactsChangeObserver(this, new Handler());
                Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // notifyForDescendants is true, so changes to any row under the phone URI also
                // fire onChange.
                getContentResolver().registerContentObserver(contactsUri, true, contactsObserver);
            }
        } else {
            getContentResolver().unregisterContentObserver(contactsObserver);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    /**
     * Returns null when READ_CONTACTS is missing on Marshmallow or newer. Otherwise it cancels any
     * previous import and returns a new task that has not started, which the caller must execute.
     */
    public ContactsImportTask createContactsTask() {
        if (!MessageUtils.isMarshmallowOrNewer() || BaseActivity.isPermissionGranted(
            "android.permission.READ_CONTACTS")) {
            cancelContactsTask();
            contactsTask = new ContactsImportTask();
            return contactsTask;
        }

        return null;
    }

    /**
     * Records whether playback was running so it can be restarted after doze. Does nothing
     * while the service is unbound.
     */
    public void pauseForDoze() {
        if (musicService != null) {
            audioStoppedByDoze = true;
            // Both flags are read before pausePlayback, so they record the state from before the
            // pause.
            musicService.restartRequested = musicService.isAnyPlaying();
            pausedForDoze = musicService.isAnyPlaying();
            musicService.pausePlayback();
        }
    }

    /**
     * Resumes, once, the playback that pauseForDoze paused, after the device has left doze.
     */
    public void resumeAfterDoze() {
        if (musicService != null && pausedForDoze) {
            pausedForDoze = false;
            musicService.resumePlayback();
        }
    }

    /**
     * Returns true when pauseForDoze set the flag or the device is idle now. In that case it
     * schedules AudioDozeResetTask to clear the flag 500 ms later, so checks within that window
     * still report true. new Handler() binds to the calling thread's looper, so the caller needs a
     * looper thread such as the main thread.
     */
    public boolean checkAudioStoppedByDoze() {
        if (audioStoppedByDoze || MessageUtils.isDeviceIdle(this)) {
            Log.e("mmapp", "audioStoppedByDoze: true value: " + audioStoppedByDoze);
            new Handler().postDelayed(new AudioDozeResetTask(this), 500);
            return true;
        }

        Log.e("mmapp", "audioStoppedByDoze: false");
        return false;
    }

    public Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Registered on resume and unregistered on pause, so AudioStateEvents reach
        // onAudioStateChanged only while an activity is in the foreground.
        BusProvider.getBus().register(this);

        if (activity != null) {
            if (keepScreenOn) {
                // The flag is set per window, so each resumed activity needs it again.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            MMApplication.activeActivityCount += 1;
            Analytics.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BusProvider.getBus().unregister(this);

        if (activity != null) {
            // Keeps the flag while audio plays; otherwise it removes the flag from the window that
            // is leaving.
            if (!keepScreenOn) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        MMApplication.activeActivityCount -= 1;
        Analytics.getInstance().onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * A null event leaves keepScreenOn unchanged; a new value reaches windows only at their next
     * resume or pause.
     */
    @Subscribe
    public void onAudioStateChanged(AudioStateEvent event) {
        if (event != null) {
            keepScreenOn = event.playing;
        }
    }

    /**
     * Sets up the request queue, the contacts observer, the settings request and
     * binds the {@link MusicAudioServiceForground}.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so getAppContext is non-null for the rest of startup.
        MMApplication.instance = this;
        requestQueue = MessageUtils.createRequestQueue(this);
        startService(new Intent(this, DBIntentService.class).setAction("com.shellanoo.mm.ACTION_CLEAR_FAILED_MESSAGES"));

        // Same permission test as in registerContactsObserver and createContactsTask, so
        // createContactsTask cannot return null inside this block.
        if (!MessageUtils.isMarshmallowOrNewer() || BaseActivity.isPermissionGranted("android.permission.READ_CONTACTS")) {
            registerContactsObserver(true);

            if (StringUtils.isNotBlank(AppConstants.getInstance().getAccessToken())) {
                // Sync contacts when an access token is present
                createContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
            }
        }

        // Fetch settings on app startup
        requestQueue.add(BaseRequest.fromPath("params",
            new SettingsResponseListener(this),
            new ParamsErrorListener(
                this)));

        // Retry reporting failed unread messages
        if (!MessageUtils.isNullOrEmpty(AppPreferences.getStringPref("FAILED_UNREAD_MSGS", ""))) {
            // Resends the stored FAILED_UNREAD_MSGS value together with the current unread
            // messages; a success clears the stored value and an error leaves it for the next
            // start.
            getRequestQueue().add(MarkReadRequest.markRead(AppPreferences.getStringPref(
                "FAILED_UNREAD_MSGS", ""), AppPreferences.getUnreadMessages(),
                new FailedMessagesResponseListener(this), new FailedMessagesErrorListener(this)));
        }

        // From here on, every activity's resume and pause reach the callbacks above.
        registerActivityLifecycleCallbacks(this);
        startupFlag = AppPreferences.hasTipsRemaining();
        if (startupFlag) {
            TipDialogQueue.getInstance();
        }

        // Bind the playback service
        bindService(new Intent(MMApplication.this, MusicAudioServiceForground.class),
            serviceConnection = new PlayerServiceConnection(MMApplication.this), 0);
    }
}
