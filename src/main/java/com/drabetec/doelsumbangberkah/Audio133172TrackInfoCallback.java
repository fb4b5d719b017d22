/*
 * When metadata for an item arrives, removes dialog 3 and fills the activity's info fields. The
 * title and description come from the item, and the comment is always empty. It then resets the
 * info scroll position, marks the info dialog as showing and shows dialog 2.
 */
package com.drabetec.doelsumbangberkah;

final class Audio133172TrackInfoCallback implements MetadataListener {
   final Audio133172 activity;
   final AudioItem item;

   Audio133172TrackInfoCallback(Audio133172 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(Metadata metadata) {
      this.activity.removeDialog(3);
      Audio133172.clearPendingItem(this.activity);
      this.activity.infoTitle = this.item.getTitle();
      // Null metadata leaves artist, album and year as empty strings instead of null.
      if(metadata != null) {
         this.activity.infoArtist = metadata.getArtist();
         this.activity.infoAlbum = metadata.getAlbum();
         this.activity.infoYear = metadata.getYear();
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoYear = "";
      }

      this.activity.infoComment = "";
      this.activity.infoDescription = this.item.getDescription();
      Audio133172.resetTrackInfoScrollY(this.activity);
      this.activity.infoDialogShowing = true;
      Audio133172.clearPendingTask(this.activity);
      this.activity.showDialog(2);
   }
}
