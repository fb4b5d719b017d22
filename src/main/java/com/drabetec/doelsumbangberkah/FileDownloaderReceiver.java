/*
 * Turns FileDownloader broadcasts into status changes on the service's cache entries and
 * rebroadcasts the useful ones under AudioCache actions. Only URIs that already have an entry in
 * mService.mCache are touched. The cache is used without a null check, which relies on onDestroy
 * unregistering this receiver before it nulls mCache.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    
    public FileDownloaderReceiver(AudioCacheService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        if ("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String from = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI");

            // DOWNLOADING moves the entry out of QUEUED, which is the state cancelDownload checks
            // before sending a cancel.
            if (from != null && from.length() > 0 && mService.mCache.contains(from)) {
                String to = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH");
                
                mService.mCache.setStatus(from, CacheState.DOWNLOADING);
                mService.broadcastDownloading(from, to);
            }
        }
        if ("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String from = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI");

            if (from != null && from.length() > 0 && mService.mCache.contains(from)) {
                String to = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH");
                
                // The saved flag is set before the status, so a listener reacting to DOWNLOADED
                // already sees the entry as cached.
                mService.mCache.setFlag(from, true);
                mService.mCache.setStatus(from, CacheState.DOWNLOADED);
                
                boolean autoplay = intent.getBooleanExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", false);
                mService.broadcastDownloaded(from, to, autoplay);
            }
            
        } else if ("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI");

            if (from != null && from.length() > 0 && mService.mCache.contains(from)) {
                // A cancelled download only updates the status; no AudioCache broadcast is sent.
                mService.mCache.setStatus(from, CacheState.CANCELLED);
            }    
            
        } else if ("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.ERROR".equals(action)) {
            String from = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI");

            if (from != null && from.length() > 0 && mService.mCache.contains(from)) {
                mService.mCache.setStatus(from, CacheState.ERROR);
                
                String error = intent.getStringExtra(
                        "com.drabetec.doelsumbangberkah.extra.ERROR_MESSAGE");
                // A non-empty error message picks broadcastFileError; otherwise the generic error
                // broadcast is sent.
                if (error != null && error.length() > 0) {
                    mService.broadcastFileError(error);
                } else {
                    mService.broadcastError();
                }
            }  
        }                    
    }
    
    /**
     * The service whose cache and broadcast methods this receiver uses.
     */
    final AudioCacheService mService;
}
