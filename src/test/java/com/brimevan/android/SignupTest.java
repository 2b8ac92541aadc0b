/*
 * Drives the app's sign-up through Robolectric, from the launcher to the main screen, against the
 * test server that Host starts, and checks the routes, reminders and error dialogs around it. Each
 * test gets a fresh Host in setUp and stops it in tearDown. The static helpers chain, each ending
 * where the next begins: toEndOfTutorial, toCodeScreen, toNameScreen, then signUp, which
 * PlaylistsTest also calls with its own Host. Texted codes are read back from the server's record
 * by full number (host.server.lastCode), so no test guesses a code.
 */
package com.brimevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brimevan.android.activities.ActivateNumberActivity;
import com.brimevan.android.activities.JoinActivity;
import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.activities.SplashJoinActivity;
import com.brimevan.android.activities.YourNameActivity;
import com.brimevan.android.libraries.OAuthSigner;
import com.shellanoo.mm.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Sign-up as a new user does it, from the launcher against the stand-in server: the tutorial, the
 * country, the number, the texted code, the name; and the routes, reminders and errors around it.
 */
@RunWith(RobolectricTestRunner.class)
// The code screen times its resend wait by the wall clock (System.currentTimeMillis). Instrumented,
// that class reads Robolectric's clock, which host.settle(ms) moves as a phone's time passes.
@Config(sdk = 35, instrumentedPackages = "com.brimevan.android.activities.ActivateNumberActivity")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignupTest {

    /** +44 7911 123456, the number the user types with the server's country code 44. */
    private static final String NUMBER = "447911123456";

    /**
     * One Host per test, made in setUp. The static helpers take a Host argument instead of this
     * field so that other test classes can use them.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- the jobs ----

    @Test
    public void newUserSignsUpAndLandsOnTheMainScreen() {
        host.launch();
        assertTrue(host.activity() instanceof SplashJoinActivity);
        toEndOfTutorial(host);
        host.tap("Get started");
        assertTrue(host.activity() instanceof JoinActivity);

        // Picking a country sets both the country button and the code field; the code then
        // prefixes the number in the confirm prompt checked below, "+49 15112345678".
        host.tap(R.id.btn_country);
        host.type(R.id.et_search, "germ");
        host.tap("Germany");
        assertEquals("Germany", text(R.id.btn_country));
        assertEquals("49", text(R.id.cc_number));

        host.type(R.id.et_number, "15112345678");
        host.tap(R.id.iv_right);
        assertTrue(shows("+49 15112345678"));
        host.tap("Yes");
        assertTrue(host.activity() instanceof ActivateNumberActivity);

        // The server keeps codes under the full number, country code first: "49" + "15112345678".
        // Typing the whole code into the first field is enough to move on.
        host.type(R.id.activate1, host.server.lastCode("4915112345678"));
        assertTrue(host.activity() instanceof YourNameActivity);
        // Grants the permission request the name screen raises; signUp's own doc names it as the
        // contacts one.
        host.answerPermissions(true);
        host.type(R.id.btn_name, "Alex");
        host.tap(R.id.iv_right);
        // Declining the invite offer is the last step; it lands on LibraryActivity.
        host.tap("No, thanks");
        assertTrue(host.activity() instanceof LibraryActivity);

        // Out with Back, then in again from the launcher: straight to the main screen.
        host.back();
        host.launch();
        assertTrue(host.activity() instanceof LibraryActivity);
    }

    @Test
    public void wrongCodeIsRefusedAndTheUserRetries() {
        toCodeScreen(host);
        String code = host.server.lastCode(NUMBER);
        // Adds one and wraps within four digits, so the typed code always differs from the real
        // one: "9999" gives "0000", "0123" gives "0124".
        host.type(R.id.activate1, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertTrue(host.texts().contains("Something went wrong. Please try again."));
        host.tap("OK");
        assertTrue(host.activity() instanceof ActivateNumberActivity);
        // After the refusal the four code fields are emptied, so the retry starts from nothing.
        assertEquals("", digits());

        host.type(R.id.activate1, code);
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    @Test
    public void emptyNameIsRefused() {
        toNameScreen(host);
        host.tap(R.id.iv_right);
        host.type(R.id.btn_name, "   ");
        host.done();
        assertTrue(host.activity() instanceof YourNameActivity);
        assertFalse(host.texts().contains("Tell your friends"));

        host.type(R.id.btn_name, "Alex");
        host.done();
        assertTrue(host.texts().contains("Tell your friends"));
    }

    @Test
    public void resendSendsANewCode() {
        toCodeScreen(host);
        String first = host.server.lastCode(NUMBER);
        host.tap("Resend");
        assertTrue(host.texts().contains("Please wait a moment before asking for a new code."));
        host.tap("OK");

        // A minute on, the server texts a new random code (asked again in the rare case it repeats).
        String second = first;
        // Up to three tries, each moving the clock 61 s past the resend wait. The first Resend tap
        // opens a choice that also offers Edit (see the edit-number test), and the second tap
        // picks Resend in it.
        for (int i = 0; i < 3 && second.equals(first); i++) {
            host.settle(61000);
            host.tap("Resend");
            host.tap("Resend");
            second = host.server.lastCode(NUMBER);
        }
        assertNotEquals(first, second);
        host.type(R.id.activate1, second);
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    @Test
    public void editNumberSendsTheCodeToTheNewNumber() {
        toCodeScreen(host);
        // Past the wait, so Resend opens its choices instead of the "please wait" dialog.
        host.settle(61000);
        host.tap("Resend");
        host.tap("Edit");
        assertTrue(host.activity() instanceof JoinActivity);
        assertEquals("7911123456", text(R.id.et_number));

        // The last digit was wrong: 7911 123457.
        host.tap(R.id.et_number);
        // erase returns the host, so the calls chain: the final 6 becomes 7, giving 447911123457,
        // the number whose code is read below.
        host.erase(1).type("7");
        host.tap(R.id.iv_right);
        host.tap("Yes");
        assertTrue(shows("+44 7911123457"));
        host.type(R.id.activate1, host.server.lastCode("447911123457"));
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    @Test
    public void callMeOpensAfterItsCountdown() {
        toCodeScreen(host);
        assertFalse(host.find(R.id.tv_callme).isEnabled());
        // 151 s carries the clock past the call-me countdown; the button was disabled just before.
        host.settle(151000);
        assertTrue(host.find(R.id.tv_callme).isEnabled());
        host.tap("Call me instead");
        // The call request must not bring up the error dialog; the code it leads to is then typed
        // as usual.
        assertFalse(host.texts().contains("Something went wrong. Please try again."));
        host.type(R.id.activate1, host.server.lastCode(NUMBER));
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    @Test
    public void joinReminderNotifiesAUserWhoHasNotFinished() throws Exception {
        toCodeScreen(host);
        host.home();
        // Runs the scheduled alarms at once; the join reminder is expected under notification id
        // 40.
        host.fireAlarms();
        Notification reminder = notification(40);
        assertEquals("Enter the code we sent you to finish joining MM.",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Its tap opens the code screen with call-me at once.
        reminder.contentIntent.send();
        // Lets the activity started by the reminder's intent come up before it is checked.
        host.settle();
        assertTrue(host.activity() instanceof ActivateNumberActivity);
        assertTrue(host.find(R.id.tv_callme).isEnabled());
        host.type(R.id.activate1, host.server.lastCode(NUMBER));
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    @Test
    public void joinReminderStaysQuietAfterSignUp() {
        signUp(host);
        host.home();
        host.fireAlarms();
        // Once sign-up is finished, the alarm posts no notification of any kind.
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void authErrorLeadsBackToJoin() throws Exception {
        signUp(host);
        // The same number joins on another phone: the server forgets this phone's token.
        CreateTest.member(host, NUMBER, "Alex");
        host.back();
        host.launch();
        assertTrue(host.texts().contains("Your session has ended. Please join again."));
        host.tap("OK");
        assertTrue(host.activity() instanceof JoinActivity);

        // The launcher too starts sign-up again.
        host.removeTask();
        host.launch();
        assertTrue(host.activity() instanceof SplashJoinActivity);
    }

    @Test
    public void signedUpPhoneGetsPushes() throws Exception {
        // member returns the token and secret, used as member[0] and member[1] to sign the send.
        // Bea joins before this phone does.
        String[] bea = CreateTest.member(host, "447911123457", "Bea");
        signUp(host);
        sendSong(bea, NUMBER);
        // Bea's one song should reach this phone as exactly one push.
        assertEquals(1, host.push());
    }

    // ---- the rules these rest on ----

    @Test
    public void launcherResumesAtTheCodeScreen() {
        toCodeScreen(host);
        // Swiping the task away does not lose progress: the launcher reopens the unfinished step.
        host.removeTask();
        host.launch();
        assertTrue(host.activity() instanceof ActivateNumberActivity);
        host.type(R.id.activate1, host.server.lastCode(NUMBER));
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    @Test
    public void launcherResumesAtTheNameScreenWithTheTypedName() {
        toNameScreen(host);
        host.type(R.id.btn_name, "Alex");
        // Back leaves the name screen with "Alex" typed; the relaunch must show it again.
        host.back();
        host.removeTask();
        host.launch();
        assertTrue(host.activity() instanceof YourNameActivity);
        assertEquals("Alex", text(R.id.btn_name));
        host.tap(R.id.iv_right);
        host.tap("No, thanks");
        assertTrue(host.activity() instanceof LibraryActivity);
    }

    @Test
    public void typedCountryCodeNamesTheCountry() {
        host.launch();
        toEndOfTutorial(host);
        host.tap("Get started");
        host.tap(R.id.cc_number);
        // The field starts with the server's 44; replacing it with 49 names Germany, emptying it
        // shows "Choose a country", and 999 matches no country.
        host.erase(2).type("49");
        assertEquals("Germany", text(R.id.btn_country));
        host.erase(2);
        assertEquals("Choose a country", text(R.id.btn_country));
        host.type("999");
        assertEquals("Invalid country code", text(R.id.btn_country));
        host.type(R.id.et_number, "7911123456");
        host.tap(R.id.iv_right);
        // An unknown code blocks the number from being sent.
        assertTrue(host.texts().contains("Please enter a valid country code."));
    }

    // ---- helpers ----

    static void toEndOfTutorial(Host host) {
        // Host reports buttons in brackets, as "[Get started]". The cap of 10 swipes keeps the
        // loop finite; if the button never shows, the caller's tap on it fails instead.
        for (int page = 0; page < 10 && !host.texts().contains("[Get started]"); page++) {
            host.swipeLeft();
        }
    }

    /** A new user from the launcher to the code screen: the tutorial, +44 7911 123456, Yes. */
    static void toCodeScreen(Host host) {
        host.launch();
        toEndOfTutorial(host);
        host.tap("Get started");
        // With the default country code 44 this number becomes NUMBER, the key later used for
        // lastCode.
        host.type(R.id.et_number, "7911123456");
        host.tap(R.id.iv_right);
        host.tap("Yes");
        assertTrue(host.activity() instanceof ActivateNumberActivity);
    }

    static void toNameScreen(Host host) {
        toCodeScreen(host);
        // The code comes first, then the permission prompt that follows it, as in the full sign-up
        // test.
        host.type(R.id.activate1, host.server.lastCode(NUMBER));
        host.answerPermissions(true);
        assertTrue(host.activity() instanceof YourNameActivity);
    }

    /** A new user signs up as Alex, +44 7911 123456, allows the contacts and declines the invite. */
    static void signUp(Host host) {
        toNameScreen(host);
        host.type(R.id.btn_name, "Alex");
        host.tap(R.id.iv_right);
        host.tap("No, thanks");
        assertTrue(host.activity() instanceof LibraryActivity);
    }

    /** Some shown text holds this. */
    private boolean shows(String part) {
        return host.texts().stream().anyMatch(t -> t.contains(part));
    }

    /** Another member's app sends a song to this number (a signed POST send). */
    private static void sendSong(String[] member, String to) throws Exception {
        // The form is built once because the same string is both signed and sent; any difference
        // between the two would break the signature.
        String url = CreateTest.API + "send";
        String form = "recipients=" + to + "&video_id=v100001&video_type=1&song_name=Morning+Tide"
                + "&artist_name=Harbor+Lights&packageName=com.shellanoo.mm";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The OAuth signature covers the method, the URL and the form body.
        c.setRequestProperty("Authorization", new OAuthSigner(member[0], member[1]).sign("POST", url, form));
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the calling test here.
        assertEquals(200, c.getResponseCode());
    }

    private String text(int id) {
        // Buttons and edit fields alike are TextViews, so one cast reads both.
        return ((android.widget.TextView) host.find(id)).getText().toString();
    }

    /** The digits shown in the four code fields. */
    private String digits() {
        StringBuilder s = new StringBuilder();
        // Each code field is an included layout; the digit sits in its et_activate child, read in
        // order 1 to 4.
        for (int id : new int[] {R.id.activate1, R.id.activate2, R.id.activate3, R.id.activate4}) {
            s.append(((android.widget.TextView) host.find(id).findViewById(R.id.et_activate)).getText());
        }
        // Strips U+200E left-to-right marks the fields may hold, so empty fields compare equal to
        // "".
        return s.toString().replace("\u200e", "");
    }

    private NotificationManager notifications() {
        // Uses the host's application context, the same one the app posts its notifications
        // through.
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        // Looks for the active notification with this id; none fails the test with its id in the
        // message.
        for (android.service.notification.StatusBarNotification n : notifications().getActiveNotifications()) {
            if (n.getId() == id) {
                return n.getNotification();
            }
        }
        throw new AssertionError("no notification " + id);
    }
}
