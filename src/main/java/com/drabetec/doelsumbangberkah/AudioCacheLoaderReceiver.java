package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader replies. Only replies for the file in mLoadFilename are acted on, and
 * each of them ends the load in flight.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    public AudioCacheLoaderReceiver(AudioCacheService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra(
                    "com.drabetec.doelsumbangberkah.extra.FILENAME");
            
            // this filename must equals to the filename we expect to be loaded
            if (filename != null && filename.equals(mService.mLoadFilename)) {
                mService.mLoaded = filename;
                
                final AudioCacheMap cache =
                        intent.getParcelableExtra(
                                    "com.drabetec.doelsumbangberkah.extra.AUDIO_CACHE");
                // The whole map is replaced, so any entry changes made to the previous map while
                // the load was running are dropped.
                mService.mCache =  cache;
                
                // if we have a pending load request, cancel it since we 
                // have loaded what we want
                if (filename.equals(mService.mPendingLoad)) {
                    // Clearing this stops a later saver reply from loading the same file again.
                    mService.mPendingLoad = "";
                }

                // start listening for status change
                cache.setListener(new CacheSaveListener(this));
                
                mService.broadcastLoaded(filename);
                mService.mLoading = false;
                mService.mLoadFilename = "";
            }
            
        } else if ("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra(
                    "com.drabetec.doelsumbangberkah.extra.FILENAME");
            
            // this filename must equals to the filename we expect to be loaded
            if (filename != null && filename.equals(mService.mLoadFilename)) {
                mService.broadcastCancelled(filename);
                mService.mLoading = false;
                mService.mLoadFilename = "";
            }
            
        } else if ("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra(
                    "com.drabetec.doelsumbangberkah.extra.FILENAME");
            
            // this filename must equals to the filename we expect to be loaded
            if (filename != null && filename.equals(mService.mLoadFilename)) {
                mService.broadcastError();
                mService.mLoading = false;
                mService.mLoadFilename = "";
            }
        }
    }
    
    final AudioCacheService mService;
}
