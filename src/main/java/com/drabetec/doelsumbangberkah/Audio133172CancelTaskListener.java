/*
 * Runs when its dialog is cancelled. If an info task exists, it cancels that task with
 * interruption, clears the pending task and item, and removes dialog 3; otherwise it does nothing.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class Audio133172CancelTaskListener implements DialogInterface.OnCancelListener {
   final Audio133172 activity;

   Audio133172CancelTaskListener(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         Audio133172.clearPendingTask(this.activity);
         Audio133172.clearPendingItem(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
