/*
 * Static UI helpers: queued notification dialogs, animated visibility changes, the unseen-message
 * banner, keyboard and focus control, alert dialogs and the rate prompt. The class holds no
 * fields; the rate prompt keeps its counters, timestamps and last shown version in AppPreferences,
 * so its result depends on earlier calls. Banner binding picks text and icon from the unseen count
 * and message type, and uses separate icons and layout below KitKat.
 */
package com.brimevan.android.libraries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevan.android.dialogs.NotificationDialogQueue;
import com.brimevan.android.views.NotificationDialogFragment;
import com.brimevan.android.views.RateDialogFragment;
import com.shellanoo.mm.R;

import java.util.Calendar;

public class UiUtils {
    /**
     * The dialog is passed to the shared NotificationDialogQueue instead of being shown directly.
     */
    public static void showNotificationDialog(Activity context, int type, String tag, int maxTimeoutSec, long duration, FragmentManager fragmentManager) {
        NotificationDialogFragment dg = NotificationDialogFragment.newInstance(tag, type, maxTimeoutSec, duration);
        NotificationDialogQueue.getInstance().show(context, fragmentManager, dg);
    }

    /**
     * With animationId 0 visibility changes at once; otherwise each view gets its own animation
     * and a listener that applies the visibility when it ends. A null or empty array does nothing,
     * and null entries are skipped.
     */
    public static void animateVisibility(Context context, int animationId, int visibility, View... views) {
        if (views != null && views.length != 0) {
            for (View v : views) {
                if (animationId != 0) {
                    Animation anim = AnimationUtils.loadAnimation(context, animationId);
                    anim.setAnimationListener(new VisibilityAnimationListener(v, visibility));
                    if (v != null) {
                        v.startAnimation(anim);
                    }
                } else if (v != null) {
                    v.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Does nothing unless there is at least one unseen message and the type is below TYPE_LIMIT;
     * the banner and icon may each be null and are then skipped.
     */
    public static void bindBanner(Context context, int unseenMessagesCount, String name, int type, TextView banner, ImageView notif_icon) {
        String text = "";
        // Default icon, kept for the aggregate and default cases on KitKat or newer.
        int icon = R.drawable.note_multiple;
        if (unseenMessagesCount > 0 && type < MessageType.TYPE_LIMIT.intValue()) {
            String str;
            String str2;
            // Several unseen messages use the aggregate text whatever the type; a count of 3 is
            // formatted into banner_aggregate.
            if (unseenMessagesCount > 1) {
                text = String.format(context.getResources().getString(R.string.banner_aggregate), Integer.valueOf(unseenMessagesCount));
                if (!MessageUtils.isKitKatOrNewer()) {
                    str = text;
                    icon = R.drawable.note19_multiple;
                    str2 = str;
                } else {
                    str2 = text;
                }
            } else {
                switch (type) {
                    case 5:
                        // Type 5 leaves the text empty, so the banner keeps whatever it already
                        // shows and only the icon changes.
                        str = "";
                        if (!MessageUtils.isKitKatOrNewer()) {
                            str2 = str;
                            icon = R.drawable.note19_multiple;
                            break;
                        }
                        str2 = str;
                        break;
                    case 2:
                        text = context.getResources().getString(R.string.banner_comment, name);
                        if (!MessageUtils.isKitKatOrNewer()) {
                            str = text;
                            icon = R.drawable.note19_comment;
                            str2 = str;
                            break;
                        }
                        icon = R.drawable.note_comment;
                        str2 = text;
                        break;
                    case 3:
                        text = context.getResources().getString(R.string.banner_love, name);
                        if (!MessageUtils.isKitKatOrNewer()) {
                            str = text;
                            icon = R.drawable.note19_love;
                            str2 = str;
                            break;
                        }
                        icon = R.drawable.note_love;
                        str2 = text;
                        break;
                    case 4:
                        text = context.getResources().getString(R.string.banner_friend_joined, name);
                        if (!MessageUtils.isKitKatOrNewer()) {
                            str = text;
                            icon = R.drawable.note19_join;
                            str2 = str;
                            break;
                        }
                        icon = R.drawable.note_join;
                        str2 = text;
                        break;
                    // Any other type below the limit falls back to the new message text with the
                    // sender name.
                    default:
                        str2 = context.getResources().getString(R.string.banner_new_message, name);
                        if (!MessageUtils.isKitKatOrNewer()) {
                            icon = R.drawable.note19_multiple;
                            break;
                        }
                        break;
                }
            }
            // Text is parsed as HTML, so markup in the string resources is rendered.
            if (!(banner == null || TextUtils.isEmpty(str2))) {
                banner.setText(Html.fromHtml(str2));
            }
            if (banner != null && !MessageUtils.isKitKatOrNewer()) {
                banner.setTextSize(14.0f);
                // The cast requires the banner to sit inside a FrameLayout; other layout params
                // would throw here.
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) banner.getLayoutParams();
                // 35dp is converted to pixels with the display density; density 2.0 gives a 70px
                // margin.
                p.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 35.0f);
                banner.setLayoutParams(p);
            }
            if (notif_icon != null) {
                notif_icon.setImageResource(icon);
            }
        }
    }

    public static void hideKeyboard(Context context, View v) {
        // A null view is ignored because its window token is needed to hide the keyboard.
        if (v != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveButton, DialogInterface.OnClickListener onPositive, String negativeButton, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // A button is added only when both its label is non-empty and a listener is given.
        if (!TextUtils.isEmpty(positiveButton) && onPositive != null) {
            builder.setPositiveButton(positiveButton, onPositive);
        }
        if (!TextUtils.isEmpty(negativeButton) && onNegative != null) {
            builder.setNegativeButton(negativeButton, onNegative);
        }
        builder.show();
    }

    // Shows the rate dialog once per major version after enough logins and elapsed time
    public static void showRateDialogIfNeeded(FragmentManager fragmentManager) {
        long last_day_milis = Calendar.getInstance().getTimeInMillis();
        long lastDay = AppPreferences.getLongPref("rate_last_day_milis", 0L);
        // The first call only records the start time; lastDay stays 0 for this call.
        if (lastDay <= 0) {
            AppPreferences.setLongPref("rate_last_day_milis", Long.valueOf(last_day_milis));
        }
        // The login counter rises on every call and is never reset here.
        int last_login = AppPreferences.getIntPref("rate_last_login", 0).intValue() + 1;
        AppPreferences.setIntPref("rate_last_login", Integer.valueOf(last_login));
        // Thresholds come from string preferences: default 3 logins, and an interval of 172800
        // seconds converted to milliseconds.
        int login_count = Integer.valueOf(AppPreferences.getStringPref("rate.login.count", String.valueOf(3L)));
        long login_interval = Long.valueOf(AppPreferences.getStringPref("rate.login.interval", String.valueOf(172800L))).longValue() * 1000L;
        if (last_login >= login_count && last_day_milis - lastDay >= login_interval) {
            long days_login = AppPreferences.getLongPref("rate_days_login", -1L);
            // After a prompt has been shown, a call within the show interval moves the stored time
            // to now and stops; shown at T, a call at T plus one day stores T plus one day, so the
            // interval restarts from the latest call.
            if (days_login > 0) {
                long temp = last_day_milis - days_login;
                if (temp < Long.valueOf(AppPreferences.getStringPref("rate.show.interval", String.valueOf(864000L))).longValue() * 1000L) {
                    AppPreferences.setLongPref("rate_days_login", Long.valueOf(days_login + temp));
                    return;
                }
            }
            int last_version = AppPreferences.getIntPref("rate_last_version", 0);
            int currentVersion = 1;
            try {
                // The major version is the first character of the version string, so "1.0.1" gives
                // 1.
                currentVersion = Integer.valueOf("1.0.1".substring(0, 1));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The prompt appears only when the stored version differs, so each major version
            // prompts once unless showing fails.
            if (last_version != currentVersion) {
                try {
                    RateDialogFragment rateDialog = new RateDialogFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(rateDialog, "ratedialog");
                    fragmentTransaction.commit();
                    // Records when and for which version the prompt was shown, feeding the checks
                    // above on later calls.
                    AppPreferences.setLongPref("rate_days_login", Long.valueOf(last_day_milis));
                    AppPreferences.setIntPref("rate_last_version", Integer.valueOf(currentVersion));
                } catch (Exception ex2) {
                    // Resetting both values makes the next qualifying call try again, since 0
                    // never equals the current version.
                    AppPreferences.setLongPref("rate_days_login", Long.valueOf(0L));
                    AppPreferences.setIntPref("rate_last_version", Integer.valueOf(0));
                    ex2.printStackTrace();
                }
            }
        }
    }

    public static void clearFocus(View view) {
        if (view != null) {
            view.clearFocus();
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        // Places the caret after the last character; null or empty text is left alone.
        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().length());
        }
    }

    public static void showKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
}
