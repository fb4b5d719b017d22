package com.drabetec.doelsumbangberkah;

/**
 * Finishes AudioCacheService.deleteCache on the main thread. A deleted file leaves its entry unsaved
 * and READY, as a file already missing does, and is announced as DELETED; a failure is sent as an
 * ERROR for the file. It goes through the service's own methods, which do nothing once the service
 * is destroyed.
 */
public class DeleteCallback {

    private final AudioCacheService mService;
    private final String mFrom;
    private final String mFile;

    public DeleteCallback(AudioCacheService service, String from, String file) {
        mService = service;
        mFrom = from;
        mFile = file;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            mService.setFlag(mFrom, false);
            mService.setStatus(mFrom, CacheState.READY);
            mService.broadcastDeleted(mFrom, mFile);
        } else {
            mService.broadcastFileError(mFile);
        }
    }
}
