/*
 * Groups static helpers for writing message and playlist rows to the app's SQLite database,
 * building and showing dialogs, checking platform version and device state, and validating and
 * formatting phone numbers, times and durations. Database writes either go straight to the
 * MmDatabaseHelper singleton's writable database on the calling thread, or are handed to
 * DBIntentService and background AsyncTasks. The class keeps two static fields: maxNameLength,
 * read by isTextTooLong, and internetDialogVisible, which stops checkInternetConnection from
 * stacking no-connection dialogs. Country data comes in two resource formats: comma-separated
 * code,ISO pairs in R.array.country_codes, and pipe-separated code|name entries in the array id
 * passed to the loaders.
 */
package com.brimevan.android.libraries;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brimevan.android.LocalPushNotificationReceiver;
import com.brimevan.android.MMApplication;
import com.brimevan.android.activities.ConnectionRequiredActivity;
import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.activities.LibraryTab;
import com.brimevan.android.activities.SongActivityCreate;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.InternetLostEvent;
import com.brimevan.android.data.PlaylistChangedEvent;
import com.brimevan.android.models.ImageText;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.NamedValue;
import com.brimevan.android.request.CustomHttpStack;
import com.brimevan.android.request.UploadTokenRequest;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.contacts.SaveMessageTask;
import com.brimevan.android.dialogs.TipDialogQueue;
import com.brimevan.android.views.MMEditText;
import com.shellanoo.mm.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers used across the app: messages, playlists, dialogs, phone numbers and formatting.
 * 
 */
public class MessageUtils {
  /**
   * Character limit that isTextTooLong checks against; it is public and mutable, so changing it
   * moves the threshold for every later check.
   */
  public static int maxNameLength = 30;
  /**
   * Set when the no-connection dialog is shown; while it is true, checkInternetConnection returns
   * false without clearing tips, posting InternetLostEvent or opening another dialog.
   */
  static boolean internetDialogVisible;

  /**
   * Inserts a playlist row with zero total minutes and reads back its playlist_id through SQLite's
   * rowid. It returns 0 when the database is unavailable, the insert fails (insert returns -1) or
   * no row comes back, and it runs on the calling thread.
   */
  public static int createPlaylist(String playlistName) {
    int playlistId = 0;
    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();

    if (db != null) {
      Cursor cur = null;

      try {
        final ContentValues values = new ContentValues();
        values.put("title", playlistName);
        values.put("total_minutes", 0);

        long rowId = db.insert("messages_playlists", null, values);

        if (rowId > -1) {
          cur = db.rawQuery("SELECT playlist_id FROM messages_playlists WHERE rowid = ?",
              new String[] { String.valueOf(rowId) });

          if (cur != null && cur.moveToFirst()) {
            playlistId = cur.getInt(cur.getColumnIndex("playlist_id"));
          }
        }
      } finally {
        // Closing in finally releases the cursor even if reading the column throws.
        if (cur != null) {
          cur.close();
        }
      }
    }

    return playlistId;
  }

  /**
   * Returns true as soon as the active network reports connected; otherwise it always returns
   * false, after possibly showing a non-cancelable dialog. The context builds that dialog, so it
   * must be able to show a window, and the call belongs on the UI thread.
   */
  public static boolean checkInternetConnection(final Context context) {
    long lastShown = AppPreferences.getLongPref("LAST_INTERNET_DIALOG_SHOWN", 0L);
    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    if (networkInfo != null && networkInfo.isConnected()) {
      return true;
    } else {
      if (!internetDialogVisible) {
        TipDialogQueue.getInstance().clearTips();
        BusProvider.getBus().post(new InternetLostEvent());

        // Limits the dialog to one per 2500 ms using the stored timestamp: a second loss 1 s after
        // the first only clears tips and posts the event. A ConnectionRequiredActivity context
        // skips this limit.
        if (System.currentTimeMillis() - lastShown > 2500 || context instanceof ConnectionRequiredActivity) {
          internetDialogVisible = true;
          AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.no_internet_dialog_title)
              .setMessage(R.string.no_internet_dialog_body)
              .setPositiveButton(R.string.button_ok_button, new TerminateServiceClickListener(context)).create();

          dialog.setOnDismissListener(new ResetFlagOnDismissListener());
          dialog.setOnCancelListener(new ResetFlagOnCancelListener());
          dialog.show();
          // commit writes the timestamp synchronously, so an immediate second call already sees
          // it.
          AppPreferences.getPrefs().edit().putLong("LAST_INTERNET_DIALOG_SHOWN", System.currentTimeMillis()).commit();
        }
      }

      return false;
    }
  }

  /**
   * Cancels each request in the queue that the given filter accepts.
   */
  public static void cancelAllRequests(RequestQueue mRequestQueue) {
    mRequestQueue.cancelAll(new AcceptAllRequestFilter());
  }

  /**
   * Copies the media fields into ContentValues keyed by the playlist table's columns and hands the
   * insert to DBIntentService, so the write does not run on this thread. artist_updated_at gets
   * the current wall-clock time in milliseconds.
   */
  static void addMediaToPlaylist(Context context, Media media, String name) {
    final ContentValues values = new ContentValues();
    values.put("media_path", media.getGenre());
    values.put("image_path", media.getAlbumArt());
    values.put("artist", media.getTitle());
    values.put("album", media.getArtist());
    values.put("title", media.getAlbum());
    values.put("duration", media.getDurationMs());
    values.put("external_id", media.getThumbnailUrl());
    values.put("video_id", media.getFileName());
    values.put("video_type", media.getFilePath());
    values.put("username", media.getChecksum());
    values.put("selected_image_path", media.getSourceUrl());
    values.put("artist_updated_at", System.currentTimeMillis());
    Analytics.getInstance().trackEventWithLabel("Playlist", "Add Media", "Create");

    // The message timestamp travels as EXTRA_ROW_ID, and -1 marks media without message info.
    final long rowId = media.messageInfo != null ? media.messageInfo.timestamp : -1;
    // startService only queues the work, so the PlaylistChangedEvent below can be posted before
    // the row is written.
    context.startService(new Intent(context, DBIntentService.class).setAction("com.shellanoo.mm.ACTION_ADD_TO_PLAYLIST")
        .putExtra("com.shellanoo.mm.EXTRA_VALUES", values).putExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", true)
        .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId).putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", name));

    // Notify player activity
    BusProvider.getBus().post(new PlaylistChangedEvent(name, 1, media));
  }

  /**
   * ACTION_OPEN_DOCUMENT exists from KitKat (API 19), and older devices fall back to
   * ACTION_GET_CONTENT; both ask for openable images only.
   */
  public static Intent createImagePickerIntent(Context context) {
    Intent imgFile = null;

    if (MessageUtils.isKitKatOrNewer()) {
      imgFile = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
    } else {
      imgFile = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
    }

    return imgFile;
  }

  public static boolean isKitKatOrNewer() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  /**
   * Returns true only when Play services reports SUCCESS. For a user-recoverable error it also
   * shows the platform error dialog, whose result comes back to the activity under resultCode;
   * other errors just return false.
   */
  public static boolean checkPlayServices(Activity context, int resultCode) {
    int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

    if (result != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
        GooglePlayServicesUtil.getErrorDialog(result, context, resultCode).show();
      }

      return false;
    }

    return true;
  }

  /**
   * Runs SaveMessageTask on the shared thread pool instead of the serial default executor, so
   * several sends can run at once. The arguments reach the task as varargs in exactly this order,
   * and the started task is returned.
   */
  public static SaveMessageTask sendMessageAsync(long rowId, LinkedHashSet<String> recipients, String count, String name,
      String checksum, String subtitle, String shareMessage, ImageText imageText) {
    return (SaveMessageTask) new SaveMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rowId, recipients, count,
        name, checksum, subtitle, shareMessage, imageText);
  }

  public static boolean isJellyBeanOrNewer() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isLollipopOrNewer() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isMarshmallowOrNewer() {
    // Greater than LOLLIPOP_MR1 (API 22) means API 23 and up.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
  }

  public static boolean canDrawOverlays(Context context) {
    // Settings.canDrawOverlays only exists from API 23, so the call is guarded and older versions
    // report true.
    return !isMarshmallowOrNewer() || Settings.canDrawOverlays(context);
  }

  /**
   * True only on API 23 and up when a PowerManager is available and the device is not dozing.
   * Below API 23, both this method and isDeviceIdle return false.
   */
  public static boolean isNotInIdleMode(Context context) {
    if (isMarshmallowOrNewer()) {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

      if (powerManager != null && !powerManager.isDeviceIdleMode()) {
        return true;
      } else {
        return false;
      }
    }

    return false;
  }

  /**
   * True while the device dozes; always false below Marshmallow.
   */
  public static boolean isDeviceIdle(Context context) {
    return isMarshmallowOrNewer() && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode();
  }

  /**
   * Writes a playlist message row and one message_recipients row per number on the calling thread,
   * and returns the message row id, or null when the database or the recipient set is null.
   * created_at is stored in whole seconds: 1,700,000,000,500 ms becomes 1700000000.
   */
  public static Long insertMessage(int playlistId, String title, LinkedHashSet<String> recipients) {
    Long rowId = null;

    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();

    if (db != null && recipients != null) {
      final ContentValues values = new ContentValues();
      values.put("sender_number", AppPreferences.getPhoneNumber());
      values.put("sender_name", AppPreferences.getUserName());
      values.put("direction", Direction.INCOMING);
      values.put("title", title);
      values.put("state", MessageState.ERROR);
      values.put("created_at", (int) (System.currentTimeMillis() / 1000));
      values.put("message_type", MessageType.PLAYLIST);
      values.put("playlist_id", playlistId);
      values.put("recipients_count", recipients.size());
      rowId = db.insert("messages", null, values);

      // The set is copied to a list so it can be walked by index. Recipients are inserted last to
      // first, and the same ContentValues is cleared and reused for each row.
      final ArrayList<String> recipientList = new ArrayList<String>(recipients);
      for (int i = recipientList.size() - 1; i >= 0; i--) {
        values.clear();
        values.put("message_row_id", rowId);
        values.put("number", recipientList.get(i));
        db.insert("message_recipients", null, values);
      }
    }

    return rowId;
  }

  /**
   * Inserts a message row built from the media fields and returns its id (-1 if SQLite rejects
   * it), or null when the database or the media is null. Unlike insertMessage, it sets no
   * created_at, message_type or recipient rows.
   */
  public static Long insertMediaMessage(Media media) {
    Long rowId = null;

    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();

    if (db != null && media != null) {
      final ContentValues values = new ContentValues();
      values.put("sender_number", AppPreferences.getPhoneNumber());
      values.put("sender_name", AppPreferences.getUserName());
      values.put("direction", Direction.INCOMING);
      values.put("state", MessageState.FAILED);
      values.put("media_path", media.getGenre());
      values.put("image_path", media.getAlbumArt());
      values.put("artist", media.getTitle());
      values.put("album", media.getArtist());
      values.put("title", media.getAlbum());
      values.put("duration", media.getDurationMs());
      values.put("external_id", media.getThumbnailUrl());
      values.put("video_id", media.getFileName());
      values.put("video_type", media.getFilePath());
      rowId = db.insert("messages", null, values);
    }

    return rowId;
  }

  /**
   * Trims, turns each CR and LF into a space, then collapses every whitespace run into one space,
   * so " a\r\nb   c " becomes "a b c". Null passes through.
   */
  public static String normalizeWhitespace(String input) {
    if (input == null) {
      return null;
    }

    return input.trim().replaceAll("[\\n\\r]", " ").replaceAll("\\s+", " ");
  }
  
  /**
   * Also treats the literal text null, in any letter case, as empty, so "NULL" returns true.
   */
  public static boolean isNullOrEmpty(String value){
    return (null == value) || TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
  }

  /**
   * Returns -1, 0 or 1 for dot-separated numeric versions. The first differing segment is compared
   * as an integer, so "1.10" against "1.9" gives 1. Trailing zeros count as extra segments, so
   * "1.2" against "1.2.0" gives -1. A non-numeric differing segment throws NumberFormatException.
   */
  public static Integer compareVersions(String str1, String str2) {
    String[] vals1 = str1.split("\\.");
    String[] vals2 = str2.split("\\.");
    int i = 0;
    // set index to first non-equal ordinal or length of shortest version string
    while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
      i++;
    }
    // compare first non-equal ordinal number
    if (i < vals1.length && i < vals2.length) {
      int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
      return Integer.signum(diff);
    } else {
      // the strings are equal or one string is a substring of the other
      // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
      return Integer.signum(vals1.length - vals2.length);
    }
  }

  /**
   * Only the dialing codes 1 and 44 map to a localized name; any other code returns null, and a
   * null code throws.
   */
  public static String getCountryName(String code) {
    if (code.equals("1")) {
      return MMApplication.getAppContext().getString(R.string.join_usa);
    } else if (code.equals("44")) {
      return MMApplication.getAppContext().getString(R.string.join_uk);
    }

    return null;
  }

  /**
   * Opens the song creation screen for a single media item in the send context, storing the
   * one-item list on the application at index 0 before the activity starts. Caller extras are
   * added after the context extra, so they can replace it, while EXTRA_MEDIA is added last and
   * always wins.
   */
  public static void openSongCreate(Context context, Media media, Bundle extras) {
    final Intent createMedia = new Intent(context, SongActivityCreate.class);

    createMedia.putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "send");

    final ArrayList<Media> songs = new ArrayList<Media>();
    songs.add(media);

    if (extras != null) {
      createMedia.putExtras(extras);
    }

    ((MMApplication) context.getApplicationContext()).setSongList(songs, 0);

    createMedia.putExtra("com.shellanoo.mm.EXTRA_MEDIA", media);
    context.startActivity(createMedia);
  }

  /**
   * Maps the SIM's ISO country to a dialing code through the code,ISO entries of
   * R.array.country_codes, and returns an empty string when no entry matches. The SIM ISO is
   * upper-cased, so an entry only matches if its ISO code is upper-case too.
   */
  public static String getDialingCodeForSim(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String iso = manager.getSimCountryIso().toUpperCase();

    String[] countryCodes = context.getResources().getStringArray(R.array.country_codes);
    for (String element : countryCodes) {
      String[] g = element.split(",");

      if (g[1].trim().equals(iso.trim())) {
        return g[0];
      }
    }

    return "";
  }

  /**
   * Normalizes a dialed number to the country code followed by the national number, with no plus,
   * or throws AppException. The stored country code picks the default region for numbers without a
   * plus; if no entry matches it, the region is empty and only plus-prefixed numbers parse.
   */
  public static String toInternationalNumber(String phoneNumber) throws AppException {
    String number = phoneNumber;
    String trimmed = number.trim();
    // Drops a leading #digits# prefix, so "#12#0501234" becomes "0501234".
    if (trimmed.matches("^#[0-9]+#.*")) {
      number = trimmed.substring(trimmed.indexOf("#", 1) + 1, trimmed.length());
    }
    number = number.replace(" ", "").replaceAll("[^0-9\\+]", "");

    // Rejects blank results, anything shorter than 4 characters, and any plus after the first
    // position, such as "12+34".
    if (StringUtils.isBlank(number) || number.length() < 4 || number.substring(1, number.length()).contains("+")) {
      throw new AppException("Unsupported number");
    }

    String countryIso = "";
    String countryCode = AppPreferences.getCountryCode();

    if (countryCode == null) {
      countryCode = "";
    }

    String[] countryCodes = MMApplication.getAppContext().getResources().getStringArray(R.array.country_codes);
    for (String element : countryCodes) {
      String[] g = element.split(",");

      if (g[0].trim().equals(countryCode)) {
        countryIso = g[1];

        break;
      }
    }

    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    Phonenumber.PhoneNumber phoneNumber2 = null;

    try {
      phoneNumber2 = phoneUtil.parseAndKeepRawInput(number, countryIso);
    } catch (NumberParseException e) {
      throw new AppException("Unsupported number");
    }

    if (!phoneUtil.isValidNumber(phoneNumber2)) {
      throw new AppException("Unsupported number");
    }

    // Concatenates the digits without a plus: country code 44 with national number 1234567890
    // gives "441234567890". The national number is a long, so it has no leading zeros.
    return String.valueOf(phoneNumber2.getCountryCode()) + String.valueOf(phoneNumber2.getNationalNumber());
  }

  /**
   * Parses code|name entries from the given string array into NamedValue pairs; splitting with
   * limit 2 keeps any further | inside the name. An entry without | or with a non-numeric code
   * throws.
   */
  public static ArrayList<NamedValue> loadCountryCodeModels(Context context, int id) {
    final ArrayList<NamedValue> countryNames = new ArrayList<NamedValue>();
    final String[] countryCodeArray = context.getResources().getStringArray(id);

    for (String item : countryCodeArray) {
      String[] values = item.split("\\|", 2);

      countryNames.add(new NamedValue(values[1], Integer.valueOf(values[0])));
    }

    return countryNames;
  }

  /**
   * Builds the same broadcast PendingIntent as scheduleDailyNotification (request code 0, same
   * receiver), which is what lets AlarmManager match and cancel that alarm.
   */
  public static void cancelDailyNotification(Context context) {
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LocalPushNotificationReceiver.class), 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Does nothing when media is null. Otherwise it queues an upload token request on the
   * application's Volley queue; success goes to a SendMessageResponseListener carrying the row id,
   * numbers, media and image text, and failure goes to errorListener.
   */
  public static void sendMediaMessage(Activity context, LinkedHashSet<String> numbers, ImageText rv, Media media, Long rowId,
      Response.ErrorListener errorListener) {
    if (media != null) {
      UploadTokenRequest uploadTokenRequest = UploadTokenRequest.create(new SendMessageResponseListener(rowId, numbers, media, rv,
          context), errorListener);
      MMApplication.getRequestQueue().add(uploadTokenRequest);
    }
  }

  /**
   * Passes no click listener, so showAlertDialog substitutes its default.
   */
  public static void showGeneralError(Context context) {
    showGeneralErrorDialog(context, null);
  }

  public static void showGeneralErrorDialog(Context context, DialogInterface.OnClickListener listener) {
    showAlertDialog(context, context.getString(R.string.join_general_error_dialog_title),
        context.getString(R.string.join_general_error_dialog_body), listener, null);
  }

  /**
   * Starts PlaylistChooserTask on the thread pool only when the media and its file name are
   * non-null; otherwise nothing happens.
   */
  public static void updateMediaImage(Context context, Media media, Dialog dialog) {
    if (media != null && media.getFileName() != null) {
      new PlaylistChooserTask(context, media, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Fills the passed dialog, or a new one, with the playlist layout, and setContentView replaces
   * any earlier content of a reused dialog. Cancel dismisses it, and save goes to
   * CreatePlaylistClickListener with the name field, values, media and row id (the message
   * timestamp, or -1). An exception while showing is only printed.
   */
  public static void showAddPlaylistDialog(Context context, Media media, String playlistName, ContentValues values2,
      Dialog playlistDialog) {

    final Dialog dialog = playlistDialog == null ? new Dialog(context) : playlistDialog;
    dialog.setTitle(context.getString(R.string.add_playlist_dialog_title));
    dialog.setContentView(R.layout.playlist_dialog);

    long rowId = media != null && media.messageInfo != null ? media.messageInfo.timestamp : -1;
    MMEditText nameField = (MMEditText) dialog.findViewById(R.id.et_playlist_name);
    nameField.requestFocus();

    dialog.findViewById(R.id.cancel_button).setOnClickListener(new DialogDismissListener(dialog));
    dialog.findViewById(R.id.save_button)
        .setOnClickListener(new CreatePlaylistClickListener(playlistName, nameField, values2, media, rowId, dialog));

    if (dialog != null) {
      try {
        // Asks for the soft keyboard to open with the dialog, since the name field already has
        // focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void shareInviteText(Context context, String title) {
    context.startActivity(Intent.createChooser(
        new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sms_invite_two_body)),
        title));
  }

  /**
   * A null click listener becomes a DismissClickListener, and the dismiss listener is attached
   * only when given. An exception while showing is caught and printed.
   */
  public static void showAlertDialog(Context context, String title, String body, DialogInterface.OnClickListener listener,
      DialogInterface.OnDismissListener dismissListener) {
    if (listener == null) {
      listener = new DismissClickListener();
    }

    AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(body)
        .setPositiveButton(R.string.button_ok_button, listener).create();

    if (dismissListener != null) {
      alertDialog.setOnDismissListener(dismissListener);
    }

    if (alertDialog != null) {
      try {
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Stops the foreground music service, plays a short swoosh and opens the messages tab of
   * LibraryActivity, clearing the activities above it, then finishes this activity.
   * MediaPlayer.create returns null when the sound can't be prepared, and then the sound is
   * skipped; otherwise the player releases itself when done. overridePendingTransition has to come
   * after startActivity and finish to apply.
   */
  public static void openMessagesLibrary(Activity context) {
    context.stopService(new Intent(context, MusicAudioServiceForground.class));

    final MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.swoosh);

    if (mp != null) {
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
          player.release();
        }
      });
      mp.start();
    }

    context.startActivity(new Intent(context, LibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .putExtra("com.shellanoo.mm.EXTRA_PAGE", LibraryTab.MESSAGES).putExtra("com.shellanoo.mm.EXTRA_FROM_CREATE", true)
        .putExtra("com.shellanoo.mm.EXTRA_WITH_ANIMATIONS", false));
    context.finish();
    context.overridePendingTransition(R.anim.activity_close_enter, R.anim.vertical_activity_close_exit);

  }

  /**
   * Returns true when the text is at least maxNameLength - 1 long, which is 29 or more with the
   * default of 30; null or empty text is never too long. Each non-ASCII code point becomes a
   * single X, so a character outside the BMP counts once rather than as two chars. Any exception
   * is printed and treated as not too long.
   */
  public static boolean isTextTooLong(final String text) {
    try {
      if (!TextUtils.isEmpty(text)) {
        final String newText = new String(text.getBytes("UTF-8"), "UTF-8");
        final String regexText = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
            .matcher(newText).replaceAll("X");

        return (maxNameLength - regexText.length()) > 1 ? false : true;
      }

      return false;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Reads the same code|name format as loadCountryCodeModels but returns two parallel lists in an
   * Object[]: index 0 holds the Integer codes and index 1 the names at matching positions, and
   * callers must cast both.
   */
  public static Object[] loadCountryCodes(Context context, int id) {
    final ArrayList<Integer> codes = new ArrayList<Integer>();
    final ArrayList<String> countryNames = new ArrayList<String>();
    final String[] countryCodeArray = context.getResources().getStringArray(id);

    for (String item : countryCodeArray) {
      String[] values = item.split("\\|", 2);

      codes.add(Integer.valueOf(values[0]));
      countryNames.add(values[1]);
    }

    return new Object[] { codes, countryNames };
  }

  /**
   * Sets a one-shot RTC alarm for tomorrow at the same hour on the 12-hour clock, forced into PM.
   * Run at 9:15 AM, it fires tomorrow at 9:15 PM; run at 3:40 PM, it fires tomorrow at 3:40 PM.
   * RTC does not wake the device, and setting it again replaces the earlier alarm because the
   * PendingIntent matches.
   */
  public static void scheduleDailyNotification(Context context) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, 1);
    calendar.set(Calendar.AM_PM, Calendar.PM);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LocalPushNotificationReceiver.class), 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
  }

  /**
   * Returns the name unchanged when it is null or the sort is by date. Sorting by name maps Inbox
   * to Messages and anything else to Library; any other sort maps Inbox to messages and Songs to
   * song, and lower-cases the rest.
   */
  public static String translateTabName(String name, int sort) {
    if (name != null && sort != SortOrder.DATE.intValue()) {
      if (sort == SortOrder.NAME.intValue()) {
        if (name.equals("Inbox")) {
          name = "Messages";
        } else if (name.equals("Inbox")) {
          name = "Messages";
        } else {
          name = "Library";
        }
      } else {
        if (name.equals("Inbox")) {
          name = "messages";
        } else if (name.equals("Songs")) {
          name = "song";
        } else {
          name = name.toLowerCase();
        }
      }
    }

    return name;
  }

  /**
   * Divides by the display density and truncates, so 100 px at density 2.625 gives 38 dp.
   */
  public static int pxToDp(Context context, int px) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    int dp = (int) (px / displayMetrics.density);

    return dp;
  }

  /**
   * Multiplies by the density and truncates rather than rounding, so 10 dp at density 2.625 gives
   * 26 px.
   */
  public static int dpToPx(Context context, int dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    int px = (int) (dp * displayMetrics.density);

    return px;
  }

  /**
   * Builds a relative label from createdAt in epoch milliseconds: under 60 s shows now, under 120
   * s one minute, under an hour whole minutes (600 s gives 10), and under two hours one hour.
   */
  public static String formatTimeAgo(long createdAt) {
    final Context ctx = MMApplication.getAppContext();
    String elapsed = "";
    long now = System.currentTimeMillis();
    int delta = (int) ((now - createdAt) / 1000f);

    if (delta < 60) {
      elapsed = ctx.getString(R.string.messages_message_duration_now);
    } else if (delta < 60 * 2) {
      elapsed = ctx.getString(R.string.messages_message_duration_one_minute);
    } else if (delta < 60 * 60) {
      delta /= 60f;
      elapsed = ctx.getString(R.string.messages_message_duration_greater_than_one_minute, (int) delta);
    } else if (delta < 60 * 60 * 2) {
      elapsed = ctx.getString(R.string.messages_message_duration_one_hour);
    } else {
      // From here on, delta is whole hours. The label counts as same day when the current hour
      // minus the elapsed hours is positive: at 15:00, 5 hours ago gives 10 and shows hours, while
      // 20 hours ago gives -5 and shows yesterday with the time. 25 to 47 hours shows the bare
      // date, and 48 or more the longer-ago string.
      delta = (int) (delta / 60f / 60f);

      int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      final boolean sameDay = (currentHour - delta) > 0;

      if (delta <= 24) {
        if (sameDay) {
          elapsed = ctx.getString(R.string.messages_message_duration_greater_than_one_hour, delta);
        } else {
          SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
          Date resultdate = new Date(createdAt);
          elapsed = ctx.getString(R.string.messages_message_duration_yesterday, sdf.format(resultdate));
        }
      } else if (delta >= 48) {
        elapsed = ctx.getString(R.string.messages_message_duration_greater_than_yesterday,
            new SimpleDateFormat("MMM d h:mm a").format(createdAt));
      } else {
        elapsed = new SimpleDateFormat("MMM d h:mm a").format(createdAt);
      }
    }

    return elapsed;
  }

  /**
   * Builds a Volley queue whose network layer is CustomHttpStack instead of Volley's default.
   */
  public static RequestQueue createRequestQueue(Context context) {
    HttpStack stack = null;
    stack = new CustomHttpStack();

    return Volley.newRequestQueue(context, stack);
  }

  /**
   * Formats as mm:ss under one hour and hh:mm:ss from one hour on, each part zero-padded: 65,000
   * ms gives 01:05 and 3,725,000 ms gives 01:02:05. Leftover milliseconds are dropped.
   */
  public static String formatDuration(long milliseconds) {
    if (milliseconds < 3600000) {
      return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
          TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }
    return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
        TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
        TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
  }

  // Formats the number internationally with dashes;
  // returns it unchanged if it cannot be parsed.
  public static String formatPhoneNumber(String number) {
    PhoneNumberUtil phone_util = PhoneNumberUtil.getInstance();

    if (number != null) {
      try {
        String withPlus = number;
        // The plus is forced so that parsing with no default region reads the leading digits as
        // the country code.
        if (!withPlus.startsWith("+")) {
          withPlus = "+" + withPlus;
        }

        Phonenumber.PhoneNumber phNumberProto = phone_util.parse(withPlus, "");
        // INTERNATIONAL format separates digit groups with spaces, and those become dashes.
        number = phone_util.format(phNumberProto, PhoneNumberFormat.INTERNATIONAL).replace(" ", "-");
      } catch (NumberParseException e) {
        System.err.println("NumberParseException was thrown: " + e.toString());
      }
    }

    return number;
  }

  /**
   * True for the large and xlarge size classes, since the masked size values increase with screen
   * size.
   */
  public static boolean isTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static Uri parseUri(String path) {
    if (path.startsWith("/") || path.startsWith("file:")) {
      return Uri.fromFile(new File(path.replace("file://", "")));
    }

    return Uri.parse(path);
  }
}
