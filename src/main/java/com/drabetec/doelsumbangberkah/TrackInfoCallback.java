/*
 * Runs on the main thread when a metadata source such as StreamLoadTask reports, and hands its
 * tags to the activity's fields, which dialog 2 then shows.
 */
package com.drabetec.doelsumbangberkah;

/**
 * Fills Audio133175's track info fields from the tags of an asset or a remote file, then swaps
 * dialog 3 for dialog 2.
 */
final class TrackInfoCallback implements MetadataListener {
    final AudioItem item;
    final Audio133175 activity;

    TrackInfoCallback(Audio133175 audio133175, AudioItem audioItem) {
        this.activity = audio133175;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(Metadata metadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Null tags blank the three fields; StreamLoadTask itself sends Metadata.empty() on a
        // failure rather than null.
        if (metadata != null) {
            this.activity.trackInfoArtist = metadata.getArtist();
            this.activity.trackInfoAlbum = metadata.getAlbum();
            this.activity.trackInfoYear = metadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The tags come from a file, so no Shoutcast status applies here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // The flag stays set until TrackInfoCancelListener clears it.
        this.activity.showingTrackInfo = true;
        this.activity.pendingTask = null;
        this.activity.showDialog(2);
    }
}
