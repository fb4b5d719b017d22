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
        Audio133171.access$5000(this.activity);
        Audio133171.access$5300(this.activity);
        // Only the title and info url are filled. The other fields are blanked, as when metadata
        // is null.
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getInfoUrl();
        Audio133171.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
