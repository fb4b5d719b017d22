package com.drabetec.doelsumbangberkah;

/**
 * Receives the tags a MetadataSource read, on the main thread. Never called for a cancelled task.
 */
interface MetadataListener {
    void onMetadataLoaded(Metadata metadata);
}
