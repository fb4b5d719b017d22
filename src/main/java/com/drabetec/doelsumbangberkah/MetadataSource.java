package com.drabetec.doelsumbangberkah;

/**
 * A task that reads an audio file's tags for a MetadataListener.
 */
interface MetadataSource extends PendingTrackTask {
}
