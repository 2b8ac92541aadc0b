package com.brimevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;

import backend.BackendServer;

/**
 * The host's part that a phone does and Robolectric leaves to the caller, shared by the start and
 * the tests: the stand-in server, started and bound services, alarms, pushes, the media player's
 * answers, Volley's answers arriving on the main thread, the activity stack; and a person's taps and
 * typing. The test class must carry @LazyApplication(LazyLoad.ON), so that the server runs before
 * Robolectric creates MMApplication from the manifest in {@link #start()}.
 */
public final class Host {

    public static final int PORT = 8765;
    static final long SETTLE_TIMEOUT_MS = 10000;

    private static Host current;

    public final BackendServer server;
    public Application app;
    /** Intents of other apps' screens the app opened (browser, share sheet, dialer...). */
    public final List<Intent> outside = new ArrayList<>();

    private final Map<ComponentName, Running> services = new HashMap<>();
    private final List<Bound> bindings = new ArrayList<>();
    private final List<Screen> stack = new ArrayList<>();
    /** Android's permission dialogs the app opened, over the activity that asked. */
    private final List<Screen> permissionRequests = new ArrayList<>();
    private Bitmap frame;
    /** The app's activity waiting for a result from the other app in front (gallery, camera...). */
    private Screen asker;
    /** The phone's address book (name, number), served by {@link AddressBook}. */
    static final List<String[]> addressBook = new ArrayList<>();
    /** Another app's screen (home, browser...) is in front of the app's task. */
    private boolean away;

    /** A created service, as the system keeps it. */
    static final class Running {
        final ServiceController<? extends Service> controller;
        IBinder binder;
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    /** A bindService call not yet unbound. */
    static final class Bound {
        final ComponentName component;
        final Intent intent;
        final ServiceConnection connection;
        boolean connected;

        Bound(ComponentName component, Intent intent, ServiceConnection connection) {
            this.component = component;
            this.intent = intent;
            this.connection = connection;
        }
    }

    /** An activity of the task, bottom to top. */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean started, resumed;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * bindService as the system does it: a binding waits for its service to be created (by a start,
     * or by itself with BIND_AUTO_CREATE), then gets the service's binder on the main thread.
     * Registered for every test in src/test/resources/robolectric.properties.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
            return current != null && current.bind(service, conn, flags);
        }

        @Implementation
        protected void unbindService(ServiceConnection conn) {
            if (current != null) {
                current.unbind(conn);
            }
        }

        @Implementation
        protected void sendOrderedBroadcast(Intent intent, String permission, BroadcastReceiver resultReceiver,
                Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
            if (resultReceiver != null) {
                finalReceivers.add(resultReceiver);
            }
            super.sendOrderedBroadcast(intent, permission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
        }
    }

    /** The final (result) receivers of ordered broadcasts sent and not yet delivered. */
    static final List<BroadcastReceiver> finalReceivers = new ArrayList<>();

    /**
     * An ordered broadcast as Android delivers it: a receiver's abortBroadcast stops the receivers
     * after it, but the sender's final receiver is always called (Robolectric skips it too).
     * Registered beside Binding in src/test/resources/robolectric.properties.
     */
    @Implements(BroadcastReceiver.class)
    public static class OrderedDelivery extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            super.onReceive(context, intent, finalReceivers.remove(real) ? new AtomicBoolean() : abort);
        }
    }

    /** The app's media sessions, oldest first, as the system keeps them to route media buttons. */
    static final List<MediaSession> mediaSessions = new ArrayList<>();

    /** Notes each media session the app makes. Registered in src/test/resources/robolectric.properties. */
    @Implements(MediaSession.class)
    public static class MediaSessions extends ShadowMediaSession {
        @RealObject
        MediaSession real;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            mediaSessions.add(real);
        }
    }

    private Host(BackendServer server) {
        this.server = server;
    }

    /** Starts the stand-in server, then the app's process: MMApplication from the manifest. */
    public static Host start() throws Exception {
        if (RuntimeEnvironment.application != null) {
            throw new IllegalStateException("annotate the test class with @LazyApplication(LazyLoad.ON)");
        }
        // A phone's Java runtime sets it; BaseRequest sends it as the User-Agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        freshStatics();
        finalReceivers.clear();
        mediaSessions.clear();
        current = new Host(BackendServer.start(PORT));
        // The stand-in serves a 4 s WAV for every stream; the player reads it as 4 s of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        current.app = RuntimeEnvironment.getApplication();
        current.installPlayServices();
        // A phone's shared storage is mounted (Robolectric starts with it "removed").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A touch screen phone's windows are in touch mode: views not focusable in touch mode (a
        // HorizontalScrollView tab strip) hold no focus, so they do not eat the Back key.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        addressBook.clear();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        return current;
    }

    /**
     * A new process loads the app's classes anew; Robolectric keeps them loaded from an earlier test
     * of the same class. So the static fields of the app's own classes and of its stand-ins, and the
     * fields of their enum constants, get back the values a first load gives them (read from a second
     * copy of the class; where that copy can't be made, static references go back to null).
     */
    private static void freshStatics() throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        java.nio.file.Path classes = new File(buildDir(), "classes").toPath();
        List<String> names = new ArrayList<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(classes)) {
            files.map(f -> classes.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                    .map(f -> f.substring(0, f.length() - 6).replace(File.separatorChar, '.'))
                    .filter(n -> OWN.matcher(n).lookingAt()).forEach(names::add);
        }
        for (String name : names) {
            Class<?> live = Class.forName(name, false, loader);
            // Static fields, and the fields of an enum's constants (a new process makes them anew).
            List<Field> fields = new ArrayList<>();
            for (Field f : live.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!f.isSynthetic() && !java.lang.reflect.Modifier.isFinal(m)
                        && (java.lang.reflect.Modifier.isStatic(m) || live.isEnum())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            if (fields.isEmpty()) {
                continue;
            }
            Object[] constants = live.getEnumConstants();
            try {
                Class<?> first = new FirstLoad(loader).load(name);
                Object[] firstConstants = first.getEnumConstants();
                for (Field f : fields) {
                    Field initial = first.getDeclaredField(f.getName());
                    initial.setAccessible(true);
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        reset(f, null, initial.get(null));
                    } else {
                        for (int i = 0; i < constants.length; i++) {
                            reset(f, constants[i], initial.get(firstConstants[i]));
                        }
                    }
                }
            } catch (LinkageError e) {
                for (Field f : fields) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.set(null, null);
                    }
                }
            }
        }
    }

    private static void reset(Field f, Object target, Object value) throws IllegalAccessException {
        f.set(target, f.getType().isPrimitive() || f.getType().isInstance(value) ? value : null);
    }

    /** The app's own packages and those of its stand-ins (stubs/). */
    private static final java.util.regex.Pattern OWN = java.util.regex.Pattern.compile("com\\.brimevan\\.android\\.|"
            + "com\\.appsflyer\\.|com\\.commonsware\\.|com\\.google\\.analytics\\.|com\\.google\\.android\\.gms\\.gcm\\.|eu\\.janmuller\\.|uk\\.co\\.senab\\.");

    /** A second copy of one class, to read the static values its first load sets. */
    static final class FirstLoad extends ClassLoader {
        FirstLoad(ClassLoader parent) {
            super(parent);
        }

        Class<?> load(String name) throws IOException {
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                byte[] bytes = in.readAllBytes();
                return defineClass(name, bytes, 0, bytes.length);
            }
        }
    }

    public void stop() {
        server.stop();
        current = null;
        offline(false);
    }

    /**
     * Google Play services and the Play Store as a phone has them: installed, enabled, recent enough
     * and signed with Google's certificate (the one play-services-basement 8.4.0 checks against).
     */
    private void installPlayServices() throws Exception {
        Field certs = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[] {google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            p.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    // ---- launching and following activities ----

    /** Taps the app's launcher icon: starts the app's task, or brings it back as it was. */
    public Host launch() {
        if (!stack.isEmpty()) {
            comeBack();
            return settle();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return launch(main);
    }

    public Host launch(Intent intent) {
        open(intent, -1);
        return settle();
    }

    /** The activity on top of the task. */
    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            c = r == null ? null : new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // Android's dialog is an activity over the app's: that one pauses until it is answered.
            permissionRequests.add(new Screen(top.controller, intent, requestCode));
            if (top.resumed) {
                top.controller.pause();
                top.resumed = false;
            }
            return;
        }
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            asker = requestCode >= 0 ? new Screen(top.controller, intent, requestCode) : null;
            leave();
            return;
        }
        away = false;
        Class<? extends Activity> cls = classOf(c).asSubclass(Activity.class);
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || launchMode(c) == ActivityInfo.LAUNCH_SINGLE_TOP;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) {
                s.controller.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    at = i;
                }
            }
            for (int i = at + 1; at >= 0 && i < stack.size(); i++) {
                stack.get(i).controller.get().finish();
            }
            if (at >= 0 && !singleTop) {
                stack.get(at).controller.get().finish();
            } else if (at >= 0) {
                sweepFinished();
                newIntent(stack.get(at), intent);
                return;
            }
        }
        top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && singleTop && top.controller.get().getClass() == cls && !top.controller.get().isFinishing()) {
            newIntent(top, intent);
            return;
        }
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        Screen s = new Screen(Robolectric.buildActivity(cls, intent), intent, requestCode);
        stack.add(s);
        s.controller.create();
        if (!s.controller.get().isFinishing()) {
            s.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            s.started = s.resumed = true;
        }
        if (top != null && top.started && s.resumed) {
            top.controller.stop();
            top.started = false;
        }
    }

    /** The app's task goes behind another app's screen: its top activity pauses and stops. */
    private void leave() {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        if (top != null && top.started) {
            top.controller.stop();
            top.started = false;
        }
        away = true;
    }

    /** The app's task comes to the front again: its top activity restarts and resumes. */
    private void comeBack() {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        away = false;
        if (top != null && !top.started) {
            top.controller.restart();
            top.started = true;
        }
        if (top != null && !top.resumed) {
            top.controller.resume().windowFocusChanged(true);
            top.resumed = true;
        }
    }

    /** The person only watches for this much app time: the clock moves on, what falls due runs. */
    public Host passTime(long millis) {
        long until = SystemClock.uptimeMillis() + millis;
        settle(millis);
        if (until > SystemClock.uptimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(until - SystemClock.uptimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return settle(0);
    }

    /** Android's network while the connection is down (null while it is up). */
    private android.net.NetworkInfo lostNetwork;

    /**
     * The phone's connection drops (false) or comes back (true). While it is down Android reports
     * no active network and every HTTP connection from this phone is refused (a proxy on a closed
     * port stands in for the missing route; another phone opening its connections with
     * Proxy.NO_PROXY still reaches the server).
     */
    public Host network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && lostNetwork == null) {
            lostNetwork = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
        } else if (on && lostNetwork != null) {
            shadowOf(cm).setActiveNetworkInfo(lostNetwork);
            lostNetwork = null;
        }
        offline(!on);
        return settle();
    }

    /**
     * Every HTTP connection from this phone is refused (true) or goes through again (false); Android
     * still reports the network.
     */
    static void offline(boolean off) {
        if (off) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "1");
            System.setProperty("http.nonProxyHosts", "");
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /** The person presses Home: the app goes to the background. */
    public Host home() {
        outside.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        leave();
        return settle();
    }

    /** The person swipes the app's task away in Recents: its activities close; the home screen shows. */
    public Host removeTask() {
        for (Screen s : stack) {
            s.controller.get().finish();
        }
        sweepFinished();
        return home();
    }

    private void newIntent(Screen s, Intent intent) {
        if (!s.started) {
            s.controller.restart();
            s.started = true;
        }
        if (s.resumed) {
            s.controller.pause();
        }
        s.controller.newIntent(intent).resume();
        s.resumed = true;
    }

    private int launchMode(ComponentName c) {
        try {
            return app.getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Closes finished activities; the one below a finished top comes back, with its result. */
    private boolean sweepFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.controller.get().isFinishing()) {
                continue;
            }
            any = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (s.resumed) {
                s.controller.pause();
            }
            if (wasTop && !stack.isEmpty()) {
                Screen back = stack.get(stack.size() - 1);
                if (s.requestCode >= 0) {
                    ShadowActivity done = shadowOf(s.controller.get());
                    shadowOf(back.controller.get()).receiveResult(s.intent, done.getResultCode(), done.getResultIntent());
                }
                if (!back.controller.get().isFinishing() && !away) {
                    if (!back.started) {
                        back.controller.restart();
                        back.started = true;
                    }
                    back.controller.resume().windowFocusChanged(true);
                    back.resumed = true;
                }
            }
            if (s.started) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
        return any;
    }

    private boolean followActivities() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean any = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            open(started.intent, started.requestCode);
            any = true;
        }
        return sweepFinished() || any;
    }

    // ---- services ----

    private ComponentName resolveService(Context context, Intent intent) {
        if (intent.getComponent() != null || context == null) {
            return intent.getComponent();
        }
        ResolveInfo r = context.getPackageManager().resolveService(intent, 0);
        return r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
    }

    private static Class<?> classOf(ComponentName c) {
        try {
            return Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Running create(ComponentName c, Intent intent) {
        Running r = new Running(Robolectric.buildService(classOf(c).asSubclass(Service.class), intent).create());
        services.put(c, r);
        for (Bound b : bindings) {
            if (b.component.equals(c)) {
                connect(r, b);
            }
        }
        return r;
    }

    private void connect(Running r, Bound b) {
        if (r.binder == null) {
            r.binder = r.controller.get().onBind(b.intent);
        }
        IBinder binder = r.binder;
        b.connected = binder != null;
        if (binder != null) {
            new Handler(Looper.getMainLooper()).post(() -> b.connection.onServiceConnected(b.component, binder));
        }
    }

    private void destroy(ComponentName c) {
        Running r = services.remove(c);
        r.controller.destroy();
        for (Bound b : bindings) {
            if (b.component.equals(c) && b.connected) {
                b.connected = false;
                b.connection.onServiceDisconnected(c);
            }
        }
    }

    boolean bind(Intent intent, ServiceConnection conn, int flags) {
        ComponentName c = resolveService(app, intent);
        if (c == null) {
            return false;
        }
        Bound b = new Bound(c, intent, conn);
        bindings.add(b);
        Running r = services.get(c);
        if (r != null) {
            connect(r, b);
        } else if ((flags & Context.BIND_AUTO_CREATE) != 0) {
            create(c, intent);
        }
        return true;
    }

    void unbind(ServiceConnection conn) {
        for (Bound b : new ArrayList<>(bindings)) {
            if (b.connection == conn) {
                bindings.remove(b);
                Running r = services.get(b.component);
                if (r != null && r.lastStartId == 0 && bindings.stream().noneMatch(o -> o.component.equals(b.component))) {
                    destroy(b.component);
                }
            }
        }
    }

    /** Runs the services the app started or stopped; true if there were any. */
    private boolean runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean any = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            any = true;
            ComponentName c = resolveService(app, intent);
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            Running r = services.containsKey(c) ? services.get(c) : create(c, intent);
            r.controller.withIntent(intent).startCommand(0, ++r.lastStartId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            any = true;
            ComponentName c = resolveService(app, intent);
            if (services.containsKey(c)) {
                destroy(c);
            }
        }
        for (ComponentName c : new ArrayList<>(services.keySet())) {
            Running r = services.get(c);
            ShadowService shadow = shadowOf(r.controller.get());
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 && shadow.getStopSelfResultId() == 0
                    || shadow.getStopSelfId() == r.lastStartId || shadow.getStopSelfResultId() == r.lastStartId)) {
                destroy(c);
                any = true;
            }
        }
        return any;
    }

    /** An IntentService still working through its intents on its own thread. */
    private boolean servicesWorking() {
        for (Running r : services.values()) {
            if (r.controller.get() instanceof IntentService && r.lastStartId > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- waiting for the app ----

    /** Volley requests sent and not yet answered on the main thread, in the app's queues. */
    private boolean requestsInFlight() {
        List<Object> owners = new ArrayList<>();
        for (Screen s : stack) {
            owners.add(s.controller.get());
            if (s.controller.get() instanceof FragmentActivity) {
                owners.addAll(((FragmentActivity) s.controller.get()).getSupportFragmentManager().getFragments());
            }
        }
        List<RequestQueue> queues = new ArrayList<>();
        queues.add(MMApplication.getRequestQueue());
        try {
            for (Object owner : owners) {
                for (Class<?> k = owner.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
                    for (Field f : k.getDeclaredFields()) {
                        if (f.getType() == RequestQueue.class) {
                            f.setAccessible(true);
                            queues.add((RequestQueue) f.get(owner));
                        }
                    }
                }
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            for (RequestQueue q : queues) {
                if (q != null && !((Collection<?>) current.get(q)).isEmpty()) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /**
     * A request on its way in any Volley queue, including those the scan above cannot reach (a
     * singleton's, a dismissed dialog's): a dispatcher thread with requests waiting, or not
     * parked waiting for one.
     */
    private static boolean volleyWorking() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        int n = root.enumerate(threads);
        try {
            for (int i = 0; i < n; i++) {
                String name = threads[i].getClass().getName();
                String queue = name.equals("com.android.volley.NetworkDispatcher") ? "mQueue"
                        : name.equals("com.android.volley.CacheDispatcher") ? "mCacheQueue" : null;
                if (queue != null) {
                    Field f = threads[i].getClass().getDeclaredField(queue);
                    f.setAccessible(true);
                    if (!((Collection<?>) f.get(threads[i])).isEmpty() || threads[i].getState() != Thread.State.WAITING) {
                        return true;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private static boolean asyncTasksRunning() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    public Host settle() {
        return settle(5000);
    }

    /**
     * Lets the app run as a phone would until nothing is left to do: started services run, opened
     * activities come up and finished ones go, Volley's answers and AsyncTasks arrive, and the
     * main thread's tasks due within {@code appMillis} of app time run (the clock moves on only
     * while nothing else is pending). Bounded by 10 s of real time.
     */
    public Host settle(long appMillis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long horizon = SystemClock.uptimeMillis() + appMillis;
        long deadline = System.nanoTime() + SETTLE_TIMEOUT_MS * 1000000L;
        int quiet = 0;
        while (quiet < 5 && System.nanoTime() < deadline) {
            boolean busy = !main.isIdle();
            main.idle();
            busy |= runServices();
            busy |= followActivities();
            drawFrames();
            busy |= requestsInFlight() || volleyWorking() || asyncTasksRunning() || servicesWorking();
            long next = main.getNextScheduledTaskTime().toMillis();
            if (!busy && next > 0 && next <= horizon) {
                main.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    // ---- the system's other parts ----

    /** Fires every alarm the app has set, as if their time had come; then settles. */
    public Host fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        return settle();
    }

    /**
     * Hands the server's pushes for this install to the app as the push service does: each one an
     * intent with action c2dm RECEIVE and the push's fields as String extras, to the app's service
     * that receives that action. The push id is the one the push service gave the app. Returns how
     * many there were.
     */
    public int push() {
        String id = app.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE).getString("registration_id", null);
        List<Map<String, String>> pushes = id == null ? new ArrayList<>() : server.takePushes(id);
        for (Map<String, String> push : pushes) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
            push.forEach(intent::putExtra);
            app.startService(intent);
        }
        settle();
        return pushes.size();
    }

    /**
     * The person saves a contact in the phone's address book: the contacts provider tells its
     * observers that its phone numbers changed.
     */
    public Host addContact(String name, String number) {
        addressBook.add(new String[] {name, number});
        app.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        return settle();
    }

    /**
     * The other app in front (gallery, camera...) that the app asked for a result finishes with
     * this result; the app comes back and gets it.
     */
    public Host answer(int resultCode, Intent data) {
        Screen s = asker;
        asker = null;
        shadowOf(s.controller.get()).receiveResult(s.intent, resultCode, data);
        return back();
    }

    /**
     * The phone's contacts provider, as much as the app reads of it: the phone numbers with their
     * display names, the lookup of a number (matched as the phone matches numbers), and an empty
     * owner profile.
     */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
            for (String[] contact : addressBook) {
                if (phones || lookup && PhoneNumberUtils.compare(contact[1], uri.getLastPathSegment())) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals(Phone.NUMBER) ? contact[1] : contact[0];
                    }
                    rows.addRow(row);
                }
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A media key pressed and let go on a headset or a Bluetooth remote: Android hands the key down
     * and up to the newest active media session's callback (on API 21+ the session, not a
     * MEDIA_BUTTON receiver, gets the keys while one is active); then settles.
     */
    public Host mediaButton(int keyCode) {
        MediaSession session = null;
        for (MediaSession s : mediaSessions) {
            session = s.isActive() ? s : session;
        }
        if (session == null) {
            throw new AssertionError("no active media session");
        }
        try {
            Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton",
                    MediaSessionManager.RemoteUserInfo.class, Intent.class);
            dispatch.setAccessible(true);
            MediaSessionManager.RemoteUserInfo system = new MediaSessionManager.RemoteUserInfo("android", 0, 1000);
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                dispatch.invoke(session, system, new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** The notifications the status bar shows, oldest first. */
    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * What the status bar shows of a notification: its custom view's shown texts and buttons
     * ([#id] for a button without a label), else its title and text.
     */
    public List<String> texts(Notification n) {
        List<String> lines = new ArrayList<>();
        if (n.contentView == null) {
            lines.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            lines.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        } else {
            notificationTexts(n.contentView.apply(app, new FrameLayout(app)), lines);
        }
        return lines;
    }

    private void notificationTexts(View v, List<String> lines) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString();
            lines.add(v instanceof Button || v.isClickable() ? "[" + text + "]" : text);
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            lines.add("[#" + app.getResources().getResourceEntryName(v.getId()) + "]");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            notificationTexts(((ViewGroup) v).getChildAt(i), lines);
        }
    }

    /** A tap on the notification in the status bar: its content intent goes off; then settles. */
    public Host tap(Notification n) throws PendingIntent.CanceledException {
        n.contentIntent.send();
        return settle();
    }

    /** A tap on a shown button of the notification's custom view; then settles. */
    public Host tap(Notification n, int id) {
        View button = n.contentView.apply(app, new FrameLayout(app)).findViewById(id);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            throw new AssertionError("the notification shows no " + app.getResources().getResourceEntryName(id));
        }
        button.performClick();
        return settle();
    }

    /** The person answers Android's permission dialogs: Allow or Deny. */
    public Host answerPermissions(boolean allow) {
        for (Screen request : permissionRequests) {
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            if (allow) {
                shadowOf(app).grantPermissions(names);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            shadowOf(request.controller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        permissionRequests.clear();
        if (!away) {
            comeBack();
        }
        return settle();
    }

    // ---- a person at the screen ----

    /** The shown windows of the top activity, bottom to top (its own, then dialogs and popups). */
    public List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        Activity top = activity();
        int from = top == null ? 0 : Math.max(0, all.indexOf(top.getWindow().getDecorView()));
        List<View> shown = new ArrayList<>();
        for (View w : all.subList(from, all.size())) {
            if (w.isShown()) {
                shown.add(w);
            }
        }
        return shown;
    }

    /** The top-most shown view with this id (an id may repeat, e.g. on each page of a pager). */
    public View find(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no shown view " + app.getResources().getResourceEntryName(id) + " on " + this);
    }

    private static View find(View v, int id) {
        if (!v.isShown() || !onScreen(v)) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The top-most shown view that reads {@code text} (ignoring case) or is described so. */
    public View find(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), text);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no shown view reads '" + text + "' on " + this);
    }

    private static View find(View v, String text) {
        if (!v.isShown() || !onScreen(v)) {
            return null;
        }
        if (text.equalsIgnoreCase(shownText(v)) || text.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Host tap(int id) {
        return tap(find(id));
    }

    public Host tap(String text) {
        return tap(find(text));
    }

    /** A finger down and up on the middle of the view, through its window; then settles. */
    public Host tap(View v) {
        return tap(v, 0.5f);
    }

    /** A finger down and up on the view's middle line, this far across it (0 left edge, 1 right edge). */
    public Host tap(View v, float across) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() * across, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /**
     * A finger down and up on the middle of the view, and the person looks at once: only what is
     * due now runs (for what shows briefly, e.g. a tip that closes itself; then passTime).
     */
    public Host tapAndLook(View v) {
        float[] at = middle(v);
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        return settle(0);
    }

    /** A finger held on the middle of the view until the press counts as long, then lifted. */
    public Host longPress(View v) {
        float[] at = middle(v);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        settle(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        return settle();
    }

    /**
     * A finger put on the middle of one view, moved slowly across another to its far edge (as a
     * row is dragged past its neighbour in a list), lifted there.
     */
    public Host drag(View from, View to) {
        float[] a = middle(from), b = middle(to);
        b[1] += Math.signum(b[1] - a[1]) * (to.getHeight() / 2f - 1);
        View root = from.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        settle(0);
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    a[0] + (b[0] - a[0]) * i / 20, a[1] + (b[1] - a[1]) * i / 20, 0));
            settle(16);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, b[0], b[1], 0));
        return settle();
    }

    private static float[] middle(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A finger drawn quickly across the top window's middle, right to left (next page). */
    public Host swipeLeft() {
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        float y = root.getHeight() / 2f, from = root.getWidth() * 0.8f, to = root.getWidth() * 0.2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        return settle();
    }

    /** A finger drawn down the top window's middle, from near its top to near its bottom (pull to refresh). */
    public Host swipeDown() {
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        float x = root.getWidth() / 2f, from = root.getHeight() * 0.2f, to = root.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        return settle();
    }

    /** Taps the field, then types the text key by key into whatever field has the focus. */
    public Host type(int id, String text) {
        tap(id);
        return type(text);
    }

    /** Types the text key by key into the field that has the focus. */
    public Host type(String text) {
        for (char c : text.toCharArray()) {
            keyboard().commitText(String.valueOf(c), 1);
            settle();
        }
        return this;
    }

    /** Presses the keyboard's delete key {@code times} times in the field that has the focus. */
    public Host erase(int times) {
        for (int i = 0; i < times; i++) {
            keyboard().deleteSurroundingText(1, 0);
            settle();
        }
        return this;
    }

    /** The keyboard's action key (Done, Go, Next...) on the focused field. */
    public Host done() {
        View f = focused();
        EditorInfo info = new EditorInfo();
        f.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        keyboard().performEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        return settle();
    }

    private View focused() {
        List<View> windows = windows();
        View f = windows.get(windows.size() - 1).findFocus();
        if (f == null) {
            throw new AssertionError("no field has the focus on " + this);
        }
        return f;
    }

    private InputConnection keyboard() {
        return focused().onCreateInputConnection(new EditorInfo());
    }

    /** Presses the Back key on the top-most window, or in the app in front, back to this one. */
    public Host back() {
        if (away) {
            comeBack();
            return settle();
        }
        List<View> windows = windows();
        View w = windows.get(windows.size() - 1);
        w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        return settle();
    }

    private static boolean onScreen(View v) {
        return v.getGlobalVisibleRect(new Rect());
    }

    private static String shownText(View v) {
        if (!(v instanceof TextView)) {
            return null;
        }
        TextView t = (TextView) v;
        CharSequence s = t.getText();
        if (t.getTransformationMethod() != null && !(v instanceof EditText)) {
            s = t.getTransformationMethod().getTransformation(s, t);
        }
        return s.toString();
    }

    /**
     * What a person sees, one line per view, bottom window first: plain text, [button], and
     * fields as {text} or {hint: ...}; buttons without a label show as [#id]; then Android's
     * permission dialogs.
     */
    public List<String> texts() {
        List<String> lines = new ArrayList<>();
        if (away) {
            lines.add("(in the background, behind " + outside.get(outside.size() - 1) + ")");
        }
        for (View w : windows()) {
            texts(w, lines);
        }
        for (Screen request : permissionRequests) {
            lines.add("Android asks: allow " + Arrays.toString(request.intent.getStringArrayExtra(
                    PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + "? [Allow] [Deny]");
        }
        return lines;
    }

    private void texts(View v, List<String> lines) {
        if (!v.isShown() || !onScreen(v)) {
            return;
        }
        String text = shownText(v);
        if (v instanceof EditText) {
            CharSequence hint = ((EditText) v).getHint();
            lines.add("{" + (text.isEmpty() && hint != null ? "hint: " + hint : text) + "}");
        } else if (text != null && !text.trim().isEmpty()) {
            lines.add(v instanceof Button || v.isClickable() ? "[" + text + "]" : text);
        } else if (v.isClickable() && !(v instanceof ViewGroup) && v.getId() != View.NO_ID) {
            lines.add("[#" + app.getResources().getResourceEntryName(v.getId()) + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), lines);
            }
        }
    }

    /**
     * The display's part: draws each window that changed, at the frame's time, as a phone does on
     * every frame (view animations and scrolling move on while drawn). Robolectric draws nothing
     * and leaves the windows' drawing time at 0.
     */
    private void drawFrames() {
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.isShown() && w.isDirty() && w.getWidth() > 0 && w.getHeight() > 0) {
                if (frame == null || frame.getWidth() < w.getWidth() || frame.getHeight() < w.getHeight()) {
                    frame = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
                }
                draw(w, new Canvas(frame));
            }
        }
    }

    private static void draw(View window, Canvas canvas) {
        try {
            Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(window);
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        window.draw(canvas);
    }

    /** Draws the top activity's screen with its dialogs into a PNG file. */
    public File screenshot(String name) throws IOException {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Where the window manager puts the window: dialogs in the middle of the screen.
            Rect at = new Rect();
            Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, decor.getWidth(), decor.getHeight()), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            draw(w, canvas);
            canvas.restore();
        }
        File file = new File(buildDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Maven's build folder (target/, or the one -Dmm.build.dir names). */
    public static File buildDir() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Host.class.getResourceAsStream("/host.properties")) {
            p.load(in);
        }
        return new File(p.getProperty("build.dir"));
    }

    @Override
    public String toString() {
        Activity a = activity();
        return a == null ? "no activity" : a.getClass().getSimpleName();
    }
}
