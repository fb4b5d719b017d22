/*
 * Listener that fills the activity's track info fields for one item when its metadata arrives and
 * then shows dialog 2.
 */
package com.drabetec.doelsumbangberkah;

final class MetadataCallback implements MetadataListener {
    final AudioItem item;
    final Audio133171 activity;

    MetadataCallback(Audio133171 audio133171, AudioItem audioItem) {
        this.activity = audio133171;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(Metadata metadata) {
        // Dialog 3 is removed and the pending item cleared before any field is written.
        this.activity.removeDialog(3);
        Audio133171.clearPendingItem(this.activity);
        // The title and description always come from the item, never from the metadata.
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year. The shoutcast field is blanked in both
        // cases.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio133171.resetTrackInfoScrollY(this.activity);
        // The flag is set before showDialog, so it is already true while the dialog is being
        // created.
        this.activity.showingTrackInfo = true;
        Audio133171.clearPendingTask(this.activity);
        this.activity.showDialog(2);
    }
}
