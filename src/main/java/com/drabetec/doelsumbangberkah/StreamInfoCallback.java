package com.drabetec.doelsumbangberkah;

/**
 * Receives a live stream's Shoutcast status for Audio133175's track info dialog.
 */
final class StreamInfoCallback implements ErrorCallback {
    final AudioItem item;
    final Audio133175 activity;

    StreamInfoCallback(Audio133175 audio133175, AudioItem audioItem) {
        this.activity = audio133175;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(PlayResult playResult) {
        this.activity.postTrackInfo(this.item, playResult);
    }

    @Override
    public final void onError(String url, int code) {
        // Codes -3 and -1 store the url in failedUrl, so the same page is not asked for again.
        if (code == -3 || code == -1) {
            this.activity.failedUrl = url;
        }
    }
}
