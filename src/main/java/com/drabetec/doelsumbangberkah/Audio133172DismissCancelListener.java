/*
 * Clears the activity's infoDialogShowing flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class Audio133172DismissCancelListener implements DialogInterface.OnCancelListener {
   final Audio133172 activity;

   Audio133172DismissCancelListener(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.infoDialogShowing = false;
   }
}
