/*
 * Passes a track-info result to Audio133172.postTrackInfo for the item it was built with. On an
 * error with code -1 or -3 it records the URL in activity.failedUrl; it ignores all other codes.
 */
package com.drabetec.doelsumbangberkah;

final class Audio133172PlaybackCallback implements ErrorCallback {
   final Audio133172 activity;
   final AudioItem item;

   Audio133172PlaybackCallback(Audio133172 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(PlayResult result) {
      Audio133172.postTrackInfo(this.activity, this.item, result);
   }

   @Override
   public final void onError(String url, int code) {
      switch(code) {
      case -3:
      case -1:
         this.activity.failedUrl = url;
         return;
      default:
      }
   }
}
