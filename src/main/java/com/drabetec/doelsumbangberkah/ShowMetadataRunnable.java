/*
 * Runnable that shows the track info dialog for an item using only the item's own data. It removes
 * dialog 3, clears the pending item and task, resets the scroll offset and sets showingTrackInfo
 * before showing dialog 2.
 */
package com.drabetec.doelsumbangberkah;

final class ShowMetadataRunnable implements Runnable {
    final AudioItem item;
    final Audio133171 activity;

    ShowMetadataRunnable(Audio133171 audio133171, AudioItem audioItem) {
        this.activity = audio133171;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio133171.clearPendingItem(this.activity);
        Audio133171.clearPendingTask(this.activity);
        // Only the title and description are filled. The other fields are blanked, as when metadata
        // is null.
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio133171.resetTrackInfoScrollY(this.activity);
        // The flag is set before showDialog, so it is already true while the dialog is being
        // created.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
