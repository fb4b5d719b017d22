package com.drabetec.doelsumbangberkah;

/**
 * Receives the Shoutcast status of a live stream from StreamInfoTask, on the main thread.
 */
interface ErrorCallback {
    void onTrackInfo(PlayResult playResult);

    /**
     * The status page could not be read: code -1 for a missing page or an I/O error, -3 for a
     * line that is not a status line.
     */
    void onError(String url, int code);
}
