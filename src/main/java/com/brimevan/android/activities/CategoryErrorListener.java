/*
 * Picks which error dialog a failed Volley request in CategoryActivity gets by asking
 * ConnectivityManager for the active network. Both dialogs are non-cancelable. Both carry a
 * CategoryDialogClickListener that holds this listener and finishes the activity through its
 * activity field.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.dialogs.TipDialogQueue;
import com.shellanoo.mm.R;

/**
 * Volley error handler for CategoryActivity. With no connected network it says so; otherwise it
 * shows the general error. Either dialog's OK finishes the activity.
 */
class CategoryErrorListener implements Response.ErrorListener {

    final CategoryActivity activity;

    CategoryErrorListener(CategoryActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network at all; both that and a present but
        // unconnected network take the offline path.
        if(info == null || !info.isConnected()) {
            // Queued tips are dropped only on the offline path and only while the activity reports
            // showing tips; the general error path leaves them queued.
            if(activity.isShowingTips()) {
                TipDialogQueue.getInstance().clearTips();
            }

            // With setCancelable(false), back or an outside tap cannot dismiss the dialog, so OK,
            // and with it finishing the activity, is the only way out.
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.no_internet_dialog_title)
                    .setMessage(R.string.no_internet_dialog_body).setPositiveButton(R.string.button_ok_button,new CategoryDialogClickListener(CategoryErrorListener.this)).show();
        } else {
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.join_general_error_dialog_title)
                    .setMessage(R.string.join_general_error_dialog_body).setPositiveButton(R.string.button_ok_button,new CategoryDialogClickListener(CategoryErrorListener.this)).show();
        }
    }
}
