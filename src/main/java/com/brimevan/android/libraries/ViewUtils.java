/*
 * Static helpers with no state: attaching and detaching global layout listeners, reading display
 * metrics and system bar heights from the platform's dimension resources, and moving focus
 * together with the soft keyboard. Detaching picks the observer method by API level through
 * MessageUtils.isJellyBeanOrNewer.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    public static void addLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The listener fires on every layout pass until removeOnGlobalLayoutListener detaches the
        // same instance.
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Jelly Bean renamed the removal method; older releases only have
        // removeGlobalOnLayoutListener, which is why the deprecation warning is suppressed.
        if (MessageUtils.isJellyBeanOrNewer()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no resource has that name, so the check below returns 0
        // rather than reading resource id 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 0 when the system defines no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * focused: the view takes the focus and the keyboard shows; otherwise the view drops the focus
     * and the keyboard hides.
     */
    public static void updateFocus(Context context, View view, boolean focused) {
        // Focus changes first in both branches, then the keyboard follows that focused or cleared
        // view.
        if (focused) {
            view.requestFocus();
            UiUtils.showKeyboard(context, view);
        } else {
            view.clearFocus();
            UiUtils.hideKeyboard(context, view);
        }
    }
}
