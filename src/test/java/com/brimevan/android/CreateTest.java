package com.brimevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.brimevan.android.activities.ContactsActivity;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.models.Contact;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ContactsCompletionView;
import com.google.gson.JsonObject;
import com.shellanoo.mm.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Creating and sending a song: recipients from the phone's contacts or typed, a song from
 * Explore, a cover from the gallery with text on it; the contacts import; reply and forward.
 * The phone's address book holds Bea, who is a member, and Carl, who is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateTest {

    static final String API = "http://127.0.0.1:" + Host.PORT + "/api/";
    static final String ME = "447911123456", BEA = "447911123457", CARL = "447911123458", TYPED = "447911123459",
            DAN = "447911123460";

    @Test
    public void sendsSongWithCoverAndTextToContactsAndTypedNumber() throws Exception {
        Host host = Host.start();
        try {
            MessagesTest.Member bea = new MessagesTest.Member(host, BEA, "Bea");
            signUp(host);
            host.tap(R.id.iv_right); // the main screen's create control
            host.tap("Bea Member");
            host.tap("Carl Friend");
            host.type(R.id.et_search, "07911123459");
            host.done();
            assertEquals(List.of(BEA, CARL, TYPED), tokens(host));
            host.tap(R.id.iv_right);
            host.tap("Morning");
            host.tap("Morning Tide");
            // The preview: the player took the sound for the chosen song.
            MusicAudioServiceForground player = ((MMApplication) host.app).musicService;
            assertSame(player, shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener);
            assertEquals("v100001", player.getCurrentMedia().getFileName());

            host.tap(R.id.btn_image);
            host.tap("Choose from library");
            host.answer(Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
            host.tap(R.id.btn_text);
            host.type("Hi Bea");
            host.tap(R.id.iv_fonts); // the next font
            host.tap(((ViewGroup) host.find(R.id.colors_wrapper)).getChildAt(1)); // black
            host.tap("Done");
            host.tap(R.id.iv_right);

            assertTrue(host.texts().containsAll(List.of("Bea Member", "Harbor Lights - Morning Tide", "Now - Sent")));
            JsonObject got = received(bea, 0);
            assertEquals(ME, got.get("created_by").getAsString());
            assertEquals(Set.of(BEA, CARL, TYPED), Set.of(got.get("recipients").getAsString().split(",")));
            assertEquals("Morning Tide", got.get("song_name").getAsString());
            assertEquals("v100001", got.get("video_id").getAsString());
            // The cover is the gallery's photo, its blue edges cropped away to a square, with the
            // text drawn on it in black.
            Bitmap cover = BitmapFactory.decodeStream(new URL(got.get("cover_url").getAsString()).openStream());
            assertEquals(cover.getWidth(), cover.getHeight());
            assertEquals(200, Color.red(cover.getPixel(cover.getWidth() / 2, cover.getHeight() - 10)), 10);
            assertEquals(0, count(cover, p -> Color.blue(p) > 150));
            assertTrue(count(cover, p -> Color.red(p) < 40 && Color.green(p) < 40 && Color.blue(p) < 40) > 50);

            // The two who are not members: the app offers to invite them by SMS.
            assertTrue(host.texts().contains("Carl Friend are not on MM yet. Invite them by SMS?"));
            host.tap("Yes");
            Intent sms = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Set.of(CARL, TYPED), Set.of(sms.getData().getSchemeSpecificPart().split(";")));
            assertTrue(sms.getStringExtra("sms_body").startsWith("Alex sent you \"Morning Tide\""));
        } finally {
            host.stop();
        }
    }

    @Test
    public void importsPhoneContactsAndMarksMembers() throws Exception {
        Host host = Host.start();
        try {
            new MessagesTest.Member(host, BEA, "Bea");
            signUp(host);
            // Signing up imported the address book, sent it to the server and asked who is a member.
            String sent = host.server.sent(ME, "contacts").toString();
            assertTrue(sent.contains(BEA) && sent.contains(CARL));
            assertEquals(List.of(1, 0), List.of(marked(BEA), marked(CARL)));
            // A contact saved on the phone later is imported too, beside a number saved with no name.
            host.addContact(null, "07911 123461");
            new MessagesTest.Member(host, DAN, "Dan");
            host.addContact("Dan New", "07911 123460");
            assertEquals(1, marked(DAN));
        } finally {
            host.stop();
        }
    }

    @Test
    public void addedContactIsChosenAndMarkedMember() throws Exception {
        Host host = Host.start();
        try {
            new MessagesTest.Member(host, DAN, "Dan");
            signUp(host);
            host.tap(R.id.iv_right);
            host.tap("Add a contact");
            host.type(R.id.contact_name, "Dan New");
            host.type(R.id.contact_number, "07911 123460");
            host.tap(R.id.iv_right);
            assertTrue(host.activity() instanceof ContactsActivity);
            assertTrue(host.texts().contains("Dan New"));
            assertEquals(List.of(DAN), tokens(host));
            assertEquals(1, marked(DAN));
        } finally {
            host.stop();
        }
    }

    @Test
    public void searchByPartOfANameListsTheMatchWithoutHeadersAndPicksIt() throws Exception {
        Host host = Host.start();
        try {
            signUp(host);
            host.tap(R.id.iv_right);
            assertTrue(host.texts().containsAll(List.of("B", "C")));
            host.type(R.id.et_search, "be");
            List<String> shown = host.texts();
            assertTrue(shown.contains("Bea Member"));
            assertFalse(shown.contains("Carl Friend") || shown.contains("B"));
            host.tap("Bea Member");
            assertEquals(List.of(BEA), tokens(host));
            // The search text is gone with the pick: the whole list and its headers are back.
            assertTrue(host.texts().containsAll(List.of("B", "Carl Friend", "C")));
        } finally {
            host.stop();
        }
    }

    @Test
    public void sendWithNoRecipientIsRefused() throws Exception {
        Host host = Host.start();
        try {
            signUp(host);
            host.tap(R.id.iv_right);
            host.tap(R.id.iv_right);
            assertTrue(host.texts().contains("Please choose at least one contact."));
            host.tap("OK");
            assertTrue(host.activity() instanceof ContactsActivity);
        } finally {
            host.stop();
        }
    }

    @Test
    public void replyPicksRecipientsAfterTheSong() throws Exception {
        Host host = Host.start();
        try {
            MessagesTest.Member bea = new MessagesTest.Member(host, BEA, "Bea");
            signUp(host);
            bea.sendSong(ME, "v100005", "Field Notes", "Mira Salt");
            host.push();
            host.tap("Mira Salt - Field Notes");
            host.tap(R.id.btn_reply);
            host.tap("Reply with a song");
            host.tap("Morning");
            host.tap("Morning Tide");
            host.tap(R.id.iv_right);
            // The contacts screen comes after the song, with the sender already chosen.
            assertEquals(List.of(BEA), tokens(host));
            host.tap(R.id.iv_right);
            JsonObject reply = received(bea, 0);
            assertEquals(ME, reply.get("created_by").getAsString());
            assertEquals("Morning Tide", reply.get("song_name").getAsString());
            assertTrue(reply.has("cover_url")); // the song's own cover, fetched and uploaded
        } finally {
            host.stop();
        }
    }

    @Test
    public void forwardPicksRecipientsAfterTheSong() throws Exception {
        Host host = Host.start();
        try {
            MessagesTest.Member bea = new MessagesTest.Member(host, BEA, "Bea");
            signUp(host);
            bea.sendSong(ME, "v100005", "Field Notes", "Mira Salt");
            host.push();
            host.tap("Mira Salt - Field Notes"); // heard once, it is in the library
            host.back();
            host.back();
            host.swipeLeft();
            host.swipeLeft();
            host.tap("All Music");
            host.tap("Field Notes");
            host.tap(R.id.btn_send);
            host.tap(R.id.iv_right);
            assertTrue(host.activity() instanceof ContactsActivity);
            host.tap("Carl Friend");
            host.tap(R.id.iv_right);
            assertTrue(host.texts().containsAll(List.of("Carl Friend", "Mira Salt - Field Notes", "Now - Sent")));
            // No invite: the app tells the server not to text Carl.
            assertTrue(host.texts().contains("Carl Friend is not on MM yet. Invite them by SMS?"));
            host.tap("No, thanks");
            assertTrue(host.server.sent(ME, "local-invite-cancel").toString().contains(CARL));
            // Carl joins, and the song waits for him.
            JsonObject forwarded = received(new MessagesTest.Member(host, CARL, "Carl"), 0);
            assertEquals(ME, forwarded.get("created_by").getAsString());
            assertEquals("Field Notes", forwarded.get("song_name").getAsString());
        } finally {
            host.stop();
        }
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void tokenFieldKeepsOneTokenPerNumberAndDeletesTheLast() throws Exception {
        Host host = Host.start();
        try {
            signUp(host);
            host.tap(R.id.iv_right);
            host.tap("Bea Member");
            host.tap("Carl Friend");
            assertEquals(List.of(BEA, CARL), tokens(host));
            // Tapping a chosen contact again takes it out.
            host.tap("Bea Member");
            assertEquals(List.of(CARL), tokens(host));
            // The keyboard's delete key with nothing typed removes the last token, and its row is
            // no longer chosen.
            host.tap(R.id.et_search);
            host.erase(1);
            assertEquals(List.of(), tokens(host));
            assertFalse(((View) host.find("Carl Friend").getParent().getParent()).isSelected());
            // A chosen contact's number typed again adds no second token.
            host.tap("Bea Member");
            host.type(R.id.et_search, "07911123457");
            host.done();
            assertEquals(List.of(BEA), tokens(host));
        } finally {
            host.stop();
        }
    }

    @Test
    public void numbersThatAreNoPhoneNumbersAreRefused() throws Exception {
        Host host = Host.start();
        try {
            signUp(host);
            host.tap(R.id.iv_right);
            // A typed number one digit short of a mobile number becomes no recipient.
            host.type(R.id.et_search, "0791112345");
            host.done();
            assertEquals(List.of(), tokens(host));
            // A new contact needs a name and a valid number.
            host.tap("Add a contact");
            host.type(R.id.contact_number, "07911 123460");
            host.tap(R.id.iv_right);
            assertTrue(host.texts().contains("Please enter a name and a phone number."));
            host.tap("OK");
            host.type(R.id.contact_name, "Dan New");
            host.type(R.id.contact_number, "0791");
            host.tap(R.id.iv_right);
            assertTrue(host.texts().contains("This phone number is not valid."));
        } finally {
            host.stop();
        }
    }

    // ---- shared steps ----

    /**
     * Another person joins on the server, as their app does; returns their token and secret.
     * (SignupTest's; this class uses MessagesTest.Member.)
     */
    static String[] member(Host host, String number, String name) throws Exception {
        post("send-activation", "uid=" + number);
        JSONObject keys = new JSONObject(post("activate", "uid=" + number + "&c=" + host.server.lastCode(number) + "&name=" + name));
        return new String[] {keys.getString("token"), keys.getString("secret")};
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((form + "&packageName=com.shellanoo.mm").getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The index'th message waiting on the server for this member, as their app fetches it. */
    static JsonObject received(MessagesTest.Member member, int index) throws Exception {
        return member.messages().getAsJsonArray("messages").get(index).getAsJsonObject();
    }

    /**
     * With Bea and Carl in the phone's address book, Alex signs up through the app, allows the
     * contacts and declines the invite; the main screen shows.
     */
    static void signUp(Host host) {
        host.addContact("Bea Member", "07911 123457");
        host.addContact("Carl Friend", "+44 7911 123458");
        SignupTest.signUp(host);
    }

    /** The recipients chosen in the contacts screen's "To:" field. */
    static List<String> tokens(Host host) {
        List<String> numbers = new ArrayList<>();
        for (Object c : ((ContactsCompletionView) host.find(R.id.et_search)).getObjects()) {
            numbers.add(((Contact) c).getNumber());
        }
        return numbers;
    }

    /**
     * A 640x480 orange photo with 60 px blue edges left and right in the phone's gallery: the
     * content:// Uri the picker returns for it.
     */
    static Uri galleryPhoto() {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint orange = new Paint();
        orange.setColor(Color.rgb(200, 120, 40));
        new Canvas(photo).drawRect(60, 0, 580, 480, orange);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1000");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    /** 1 when the app has the contact with this number marked as a member, 0 when not. */
    static int marked(String number) {
        try (Cursor c = MmDatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT has_mm FROM contacts WHERE number = ?", new String[] {number})) {
            assertTrue(number, c.moveToFirst());
            return c.getInt(0);
        }
    }

    static int count(Bitmap b, IntPredicate colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += colour.test(b.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }
}
