package com.brimevan.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimevan.android.MMApplication;
import com.brimevan.android.dialogs.TipDialogQueue;
import com.shellanoo.mm.R;

/**
 * Category-load errors clear the queued tips, then show one of three non-cancelable dialogs
 * depending on connectivity.
 */
class ExploreErrorListener implements Response.ErrorListener {

    final ExploreFragment fragment;

    ExploreErrorListener(ExploreFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        TipDialogQueue.getInstance().clearTips();

        ConnectivityManager connectivityManager = (ConnectivityManager)
                MMApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no ConnectivityManager, the host is asked to refresh and the general error dialog
        // is shown on the application context.
        if (connectivityManager == null) {

            if (fragment.host != null) {
                fragment.host.onRefresh();
            }

            new AlertDialog.Builder(MMApplication.getAppContext()).setCancelable(false)
                    .setMessage(R.string.join_general_error_dialog_body)
                    .setPositiveButton(R.string.button_ok_button, new ErrorDialogDismissListener(this))
                    .show();

            return;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active or connected network, the no-internet view is shown. onPageChangedEvent
        // checks that view to decide whether to retry.
        if (info == null || !info.isConnected()) {

            fragment.noInternetView.setVisibility(View.VISIBLE);

            new AlertDialog.Builder(fragment.getActivity()).setCancelable(false)
                    .setTitle(R.string.no_internet_dialog_title)
                    .setMessage(R.string.no_internet_dialog_body)
                    .setPositiveButton(R.string.button_ok_button, new ConfirmDialogListener(this))
                    .show();
        } else {

            // When connected and the request still failed, the general error dialog is shown.
            new AlertDialog.Builder(fragment.getActivity()).setCancelable(false)
                    .setMessage(R.string.join_general_error_dialog_body)
                    .setPositiveButton(R.string.button_ok_button, new CancelDialogListener(this))
                    .show();
        }
    }
}
