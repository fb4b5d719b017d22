/*
 * Receives the save results from AudioCacheSaver and applies them to the shared state of the
 * AudioCacheService it was built with. SAVED, CANCELLED and ERROR are handled the same way. Each
 * rebroadcasts the outcome under the service's own actions, clears mSaving and mSaveFilename, and
 * then starts any load that queueLoad left in mPendingLoad. A result is acted on only when its
 * filename matches the save in flight.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    public AudioCacheSaverReceiver(AudioCacheService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra(
                                "com.drabetec.doelsumbangberkah.extra.FILENAME");
            
            // this filename must equals to the filename we expect to be saved
            if (filename != null && filename.equals(mService.mSaveFilename)) {
                mService.broadcastSaved(filename);
                mService.mSaving = false;
                mService.mSaveFilename = "";
                
                // load the pending load request
                if (mService.mPendingLoad != null && mService.mPendingLoad.length() > 0) {
                    mService.loadCache(mService.mPendingLoad);
                    mService.mPendingLoad = "";
                }
            }
            
        } else if ("com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra(
                    "com.drabetec.doelsumbangberkah.extra.FILENAME");
            
            // this filename must equals to the filename we expect to be saved
            if (filename != null && filename.equals(mService.mSaveFilename)) {
                mService.broadcastCancelled(filename);
                mService.mSaving = false;
                mService.mSaveFilename = "";

                // load the pending load request
                if (mService.mPendingLoad != null && mService.mPendingLoad.length() > 0) {
                    mService.loadCache(mService.mPendingLoad);
                    mService.mPendingLoad = "";
                }
            }
            
        }else if ("com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra(
                                "com.drabetec.doelsumbangberkah.extra.FILENAME");
            
            // this filename must equals to the filename we expect to be saved
            if (filename != null && filename.equals(mService.mSaveFilename)) {
                mService.broadcastError();
                mService.mSaving = false;
                mService.mSaveFilename = "";
                
                // load the pending load request
                if (mService.mPendingLoad != null && mService.mPendingLoad.length() > 0) {
                    mService.loadCache(mService.mPendingLoad);
                    mService.mPendingLoad = "";
                }
            }
        }
    }
    /**
     * The service whose package-private fields this receiver reads and writes directly.
     */
    final AudioCacheService mService;
}
