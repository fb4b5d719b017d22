/*
 * Shows dialog 2 for an item without metadata. It first removes dialog 3 and clears the pending
 * item and task. It takes the title and description from the item and leaves artist, album, year
 * and comment empty. It then resets the scroll position and marks the dialog as showing before
 * showing it.
 */
package com.drabetec.doelsumbangberkah;

final class Audio133172TrackInfoRunnable implements Runnable {
   final Audio133172 activity;
   final AudioItem item;

   Audio133172TrackInfoRunnable(Audio133172 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio133172.clearPendingItem(this.activity);
      Audio133172.clearPendingTask(this.activity);
      this.activity.infoTitle = this.item.getTitle();
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoComment = "";
      this.activity.infoDescription = this.item.getDescription();
      Audio133172.resetTrackInfoScrollY(this.activity);
      this.activity.infoDialogShowing = true;
      this.activity.showDialog(2);
   }
}
