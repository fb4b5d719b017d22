package com.drabetec.doelsumbangberkah;

/**
 * Passes the status changes of the service's map on as STATUS_CHANGE broadcasts and to the
 * listener set on the service, if any.
 */
public class ServiceCacheListener implements CacheListener {

    final AudioCacheService mService;

    public ServiceCacheListener(AudioCacheService service) {
        mService = service;
    }

    @Override
    public void onStatusChanged(String from, CacheState status) {
        mService.broadcastStatus(from, status);
        if (mService.mListener != null) {
            mService.mListener.onStatusChanged(from, status);
        }
    }
}
