/*
 * Clears the activity's infoDialogShowing flag when any button of the dialog it is attached to is
 * clicked.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class Audio133172DismissClickListener implements DialogInterface.OnClickListener {
   final Audio133172 activity;

   Audio133172DismissClickListener(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.infoDialogShowing = false;
   }
}
