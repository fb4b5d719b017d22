package com.drabetec.doelsumbangberkah;

/**
 * The listener the loader receiver attaches to a freshly loaded map. It does what the service's
 * own listener does, for the receiver's service.
 */
public class CacheSaveListener extends ServiceCacheListener {

    public CacheSaveListener(AudioCacheLoaderReceiver receiver) {
        super(receiver.mService);
    }
}
