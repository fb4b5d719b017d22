/*
 * Callback for one track request. Track info is passed to the activity through postTrackInfo along
 * with the item, and some error codes record the failing url on the activity.
 */
package com.drabetec.doelsumbangberkah;

final class TrackCallback implements ErrorCallback {
    final AudioItem item;
    final Audio133171 activity;

    TrackCallback(Audio133171 audio133171, AudioItem audioItem) {
        this.activity = audio133171;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(PlayResult playResult) {
        Audio133171.postTrackInfo(this.activity, this.item, playResult);
    }

    @Override
    public final void onError(String url, int code) {
        // Codes -3 and -1 store the url in failedUrl. All other codes change nothing.
        switch(code) {
            case -3:
            case -1:
                this.activity.failedUrl = url;
                break;
            default:
                break;
        }
    }
}
