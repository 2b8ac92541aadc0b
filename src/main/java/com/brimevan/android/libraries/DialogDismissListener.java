/*
 * Click listener that dismisses the dialog passed to its constructor; showAddPlaylistDialog uses
 * it for the cancel button.
 */
package com.brimevan.android.libraries;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
  final Dialog dialog;

  DialogDismissListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.dismiss();
  }
}
