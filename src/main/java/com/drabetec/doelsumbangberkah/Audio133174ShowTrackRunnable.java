/*
 * Removes dialog 3 and fills the info fields from the item and play result through fillTrackInfo.
 * It then resets the scroll position, marks the dialog as showing, shows dialog 2, and finally
 * calls isNewHtml with the item's URI.
 */
package com.drabetec.doelsumbangberkah;

final class Audio133174ShowTrackRunnable implements Runnable {
   final Audio133174 activity;
   final AudioItem item;
   final PlayResult result;

   Audio133174ShowTrackRunnable(Audio133174 activity, AudioItem item, PlayResult result) {
      this.activity = activity;
      this.item = item;
      this.result = result;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio133174.fillTrackInfo(this.activity, this.item, this.result);
      Audio133174.resetTrackInfoScrollY(this.activity);
      this.activity.infoDialogShowing = true;
      this.activity.showDialog(2);
      Audio133174.isNewHtml(this.activity, this.item.getUri());
   }
}
