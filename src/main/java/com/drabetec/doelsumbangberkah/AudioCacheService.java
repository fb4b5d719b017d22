/*
 * Owns the in-memory audio cache map and exposes it through CacheStore, forwarding each call to
 * mCache or returning a neutral value when mCache is null. Persistence, downloading and deleting
 * are handed to other components: AudioCacheSaver, AudioCacheLoader, FileDownloader and
 * FileDeleteTask. Their results come back as broadcasts to three receivers, which write this
 * service's package-private fields and rebroadcast under AudioCache actions. Two pairs of fields
 * track the save and load in flight, and the receivers match them against incoming filenames.
 * mPendingLoad lets queueLoad save the current cache before another one is loaded. Requests arrive
 * as start intents in onStartCommand or as direct calls through the binder.
 */
package com.drabetec.doelsumbangberkah;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

    private final Handler mHandler = new Handler();
    
    /**
     * The map that every CacheStore call delegates to. The loader receiver replaces it on each
     * successful load and onDestroy sets it to null, which is why each delegate checks it first.
     */
    CacheStore mCache;
    
    /**
     * The filename waiting to be loaded once the current cache has been saved; "" means none. The
     * saver receiver consumes it.
     */
    String mPendingLoad = "";    
    /**
     * The filename of the cache last loaded. It is saved again before switching to another file
     * and on destroy; "" means nothing is loaded yet.
     */
    String mLoaded = "";
    
    private FileDownloaderReceiver mDownloaderReceiver;
    
    private AudioCacheSaverReceiver mSaverReceiver;
    /**
     * These are set by saveCache and cleared by the saver receiver or onDestroy. mSaveFilename is
     * both the duplicate guard and the name that incoming SAVED, CANCELLED and ERROR results must
     * match.
     */
    boolean mSaving;
    String mSaveFilename;
    
    private AudioCacheLoaderReceiver mLoaderReceiver;
    /**
     * This pair works like the save pair: loadCache sets it, and the loader receiver accepts only
     * results whose filename equals mLoadFilename.
     */
    boolean mLoading;
    String mLoadFilename;
    
    /**
     * Only stored by setListener; the cache map's own listener is the ServiceCacheListener
     * attached in onCreate.
     */
    CacheListener mListener;
    
    public AudioCacheService() {
        mCache = new AudioCacheMap();
    }
    
    /**
     * From Tiramisu on, the flag keeps the receiver from getting broadcasts sent by other apps.
     * Older versions have no overload that takes the flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    
    /**
     * The save is skipped for an empty name, a null cache, or a name already being saved. A
     * repeated request for the same file therefore does not start a second saver.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0
                && mCache != null && !filename.equals(mSaveFilename)) {
            
            // The saver gets the whole map as a parcelable extra, so mCache must be an
            // AudioCacheMap here or the cast throws.
            Intent intent = new Intent(this, AudioCacheSaver.class);
            
            intent.putExtra("com.drabetec.doelsumbangberkah.extra.AUDIO_CACHE", 
                    (AudioCacheMap)mCache);
            intent.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
            
            // The receiver can match the saver's result only if these are set, so they are set
            // before the saver is started.
            mSaving = true;
            mSaveFilename = filename;
            startService(intent);
        }
    }
    
    /** Common initialization code goes here */
    @Override
    public void onCreate() {
        // The network checks in download and deleteCache run after this init.
        NetworkUtils.init(this);
        // A missing or EMPTY map is replaced so that later set calls have a mutable map to write
        // to.
        if (mCache == null || mCache == AudioCacheMap.EMPTY) {
            mCache = new AudioCacheMap();
        }
        mCache.setListener(new ServiceCacheListener(this));
        
        // setup the file downloader receiver
        if (mDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.drabetec.doelsumbangberkah.FileDownloader.broadcast.DOWNLOADED");
            
            filter.addAction("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.drabetec.doelsumbangberkah.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            mDownloaderReceiver = new FileDownloaderReceiver(this);
            if (mDownloaderReceiver != null) {
                registerAppReceiver(mDownloaderReceiver, filter);
            }
        }

        // setup the cache saver receiver
        if (mSaverReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast.SAVED");
                               
            filter.addAction("com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.drabetec.doelsumbangberkah.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            mSaverReceiver = new AudioCacheSaverReceiver(this);
            if (mSaverReceiver != null) {
                registerAppReceiver(mSaverReceiver, filter);
                
                mSaving = false;
                mSaveFilename = "";
            }
        }

        // setup the cache loader receiver
        if (mLoaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.LOADED");
            
            filter.addAction("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.drabetec.doelsumbangberkah.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            mLoaderReceiver = new AudioCacheLoaderReceiver(this);
            if (mLoaderReceiver != null) {
                registerAppReceiver(mLoaderReceiver, filter);
                
                mLoading = false;
                mLoadFilename = "";            
            }
        }
    }
    
    /** Common clean up code goes here */
    @Override
    public void onDestroy() {        
        // Receivers are unregistered first, so no result can write into the service while it is
        // torn down. Resetting mSaveFilename to "" also lets the saveCache call below pass its
        // duplicate check.
        if (mDownloaderReceiver != null) {
            unregisterReceiver(mDownloaderReceiver);
            mDownloaderReceiver = null;
        }

        if (mSaverReceiver != null) {
            unregisterReceiver(mSaverReceiver);
            mSaverReceiver = null;            
            
            mSaving = false;
            mSaveFilename = "";
        }
        
        if (mLoaderReceiver != null) {
            unregisterReceiver(mLoaderReceiver);
            mLoaderReceiver = null;
            
            mLoading = false;
            mLoadFilename = "";            
        }
        
        // This saves the loaded cache one last time. Because its receiver is gone, the result is
        // never seen here. With mLoaded "" nothing is saved.
        saveCache(mLoaded);
        
        // mCache is nulled only after saveCache, which needs the map to put into the intent.
        if (mCache != null) {
            mCache.setListener(null);
        }
        
        mCache = null;
    }

    // we start the AudioCacheSaver and AudioCacheLoader here
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Filename requests fall back to one fixed default name when FILENAME is missing or empty;
        // download and delete take FROM_URI.
        String action = intent.getAction();
        if (action.equals("com.drabetec.doelsumbangberkah.AudioCache.action.START")) {
            
        } else if (action.equals("com.drabetec.doelsumbangberkah.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.drabetec.doelsumbangberkah_cache.dat";
            }
            saveCache(filename);
            
        } else if (action.equals("com.drabetec.doelsumbangberkah.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.drabetec.doelsumbangberkah_cache.dat";
            }
            loadCache(filename);
        } else if (action.equals("com.drabetec.doelsumbangberkah.AudioCache.action.SET_ITEM")) {
            
        } else if (action.equals("com.drabetec.doelsumbangberkah.AudioCache.action.DOWNLOAD")) {
            download(intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI"), 
                     intent.getBooleanExtra("com.drabetec.doelsumbangberkah.extra.OVERWRITE", false),
                     intent.getBooleanExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", false));
        }else if (action.equals("com.drabetec.doelsumbangberkah.AudioCache.action.DELETE")) {
            deleteCache(intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI"));
        }
        
        // The system does not restart the service with these intents if it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Each broadcast method sends an implicit intent with CATEGORY_DEFAULT under an AudioCache
     * action, carrying the file or URI fields that listeners read.
     */
    final void broadcastSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.SAVED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
        sendBroadcast(localIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
        sendBroadcast(localIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
        sendBroadcast(localIntent);
    }

    /**
     * This shares the ERROR action with broadcastFileError and broadcastDownloadError, so
     * listeners tell them apart only by the extras present.
     */
    final void broadcastError() {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILE", "");
        sendBroadcast(localIntent);
    }

    final void broadcastFileError(String file) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILE", file);
        sendBroadcast(localIntent);
    }

    final void broadcastDownloadError(String file, String message) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.ERROR_MESSAGE", message);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILE", file);
        sendBroadcast(localIntent);
    }

    final void broadcastStatus(String file, CacheState newStatus) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.STATUS_CHANGE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the enum constant's name, so listeners must turn it back with the
        // same enum.
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.STATUS", newStatus.name());
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FILE", file);
        sendBroadcast(localIntent);
    }

    final void broadcastDownloading(String fromPath, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.DOWNLOADING");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", fromPath);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", toPath);
        sendBroadcast(localIntent);
    }

    final void broadcastDownloaded(String fromPath, String toPath, boolean autoplay) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", fromPath);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", toPath);
        // Autoplay is passed through from the original download request so the listener can decide
        // whether to play.
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", autoplay);
        sendBroadcast(localIntent);
    }

    final void broadcastDeleted(String fromPath, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.DELETED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", fromPath);
        localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", toPath);
        sendBroadcast(localIntent);
    }

    /** Service cache operation starts here */
    @Override
    public final CacheItem getItem(String from) {
        // This and the CacheStore methods below forward to mCache. When it is null they return an
        // empty item, "", false or CacheState.NONE, and setters do nothing.
        return mCache != null 
                    ? mCache.getItem(from) 
                    : CacheItem.emptyItem();
    }
    
    @Override
    public final String getCacheDirPath() {
        return mCache != null 
                ? mCache.getCacheDirPath() 
                : "";
    }
    
    @Override
    public final void setListener(CacheListener listener) {
        // The listener is kept on the service only and is not passed to mCache.
        mListener = listener;
    }
    
    @Override
    public final void setProgress(String from, int progress) {
        if (mCache != null) {
            mCache.setProgress(from, progress);
        }
    }
    
    @Override
    public final void setProgressStatus(String from, int progress,
            CacheState status) {
        if (mCache != null) {
            mCache.setProgressStatus(from, progress, status);
        }
    }

    @Override
    public final void setStatus(String from, CacheState status) {
        if (mCache != null) {
            mCache.setStatus(from, status);
        }
    }
    
    @Override
    public final void setPath(String from, String to) {
        if (mCache != null) {
            mCache.setPath(from, to);
        }
    }
    
    @Override
    public final void setFlag(String from, boolean saved) {
        if (mCache != null) {
            mCache.setFlag(from, saved);
        }
    }

    @Override
    public final boolean contains(String from) {
        return mCache != null 
                    ? mCache.contains(from) 
                    : false;
    }
    
    @Override
    public final boolean isCached(String from) {
        return mCache != null 
                    ? mCache.isCached(from) 
                    : false;
    }
    
    @Override
    public final CacheState getStatus(String from) {
        return mCache != null 
                    ? mCache.getStatus(from) 
                    : CacheState.NONE;
    }
    
    @Override
    public final String createPath(String from) {
        return mCache != null 
                    ? mCache.createPath(from) 
                    : "";
    }
    
    @Override
    public final String getFilePath(String from) {
        return mCache != null 
                    ? mCache.getFilePath(from) 
                    : "";
    }
  
    @Override
    public final String getFileName(String from) {
        return mCache != null 
                    ? mCache.getFileName(from) 
                    : "";
    }

    /**
     * This returns false only when the outer checks fail. It returns true even when the stored
     * path is empty and nothing is done. When the file exists, deletion runs asynchronously and
     * DeleteCallback receives the URI and path to finish the update.
     */
    public final boolean deleteCache(String from) {
        boolean result = true;
        if (mCache != null && from != null && from.length() > 0 
                    && NetworkUtils.isNetworkAvailable() && mCache.isCached(from)) {
            String file = mCache.getFilePath(from);
            if (file != null && file.length() > 0) {
                if (new File(file).exists()) {
                    FileDeleteTask task = 
                            new FileDeleteTask(new DeleteCallback(this, from, file));
                    task.execute(file);
                } else {
                    // When the entry exists but its file is gone, the entry is just reset: the
                    // flag is cleared and the status set to READY.
                    mCache.setFlag(from, false);
                    mCache.setStatus(from, CacheState.READY);
                }
            }
        } else {
            result = false;
        }

        return result;
    }
    
    /**
     * This returns false for a null cache, an empty URI or no network. It returns true when a
     * download was started or the file is already cached. The download is skipped only when
     * overwrite is false, the entry is cached and its file exists on disk.
     */
    public final boolean download(String from, boolean overwrite, boolean autoplay) {
        boolean result = true;
        if (mCache != null && from != null && from.length() > 0) {

            // we can skip downloading this file if individual file overwrite
            // is set to false AND the file is already exists in cache directory
            if (overwrite || !mCache.isCached(from) 
                          || !(new File(mCache.getFilePath(from))).exists()) {
                // The network is checked only when a download is actually needed, so a cached file
                // is reported even when offline.
                if (NetworkUtils.isNetworkAvailable()) {
    
                    // mark the file as queued before the download starts
                    mCache.setStatus(from, CacheState.QUEUED);
                    
                    // The cache directory may not exist yet; mkdirs creates any missing parent
                    // directories.
                    final File dir = new File(mCache.getCacheDirPath());
                    dir.mkdirs();
                    
                    // The path is created and stored before the intent is built, so TO_PATH reads
                    // back the same path through getFilePath.
                    final String file = mCache.createPath(from);
                    mCache.setPath(from, file);
                    
                    Intent downloaderIntent = new Intent(this, FileDownloader.class);
                    downloaderIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", from);
                    downloaderIntent.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", mCache.getFilePath(from));
                    downloaderIntent.putExtra("com.drabetec.doelsumbangberkah.extra.ACCEPT_HEADER", "audio/*");
                    downloaderIntent.putExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", autoplay);
                    downloaderIntent.putExtra("com.drabetec.doelsumbangberkah.extra.OVERWRITE", false);
                    
                    // add unacceptable mime types for audio files
                    {
                        // text/html is passed to the downloader as an unacceptable MIME type for
                        // an audio download.
                        final ArrayList<String> unacceptableMimeTypes 
                                                  = new ArrayList<String>();
                                                  
                        unacceptableMimeTypes.add("text/html");
        
                        downloaderIntent.putStringArrayListExtra(
                                        "com.drabetec.doelsumbangberkah.extra.UNACCEPTABLE_MIME_TYPES", 
                                        unacceptableMimeTypes);
                    }
                    
                    startService(downloaderIntent);
        
                } else {
                    result = false;
                }

            } else {
                // The cached file is reused: its status goes to READY and ALREADY_IN_CACHE carries
                // the existing path and the autoplay choice.
                mCache.setStatus(from, CacheState.READY);

                Intent localIntent = new Intent();
                localIntent.setAction("com.drabetec.doelsumbangberkah.AudioCache.broadcast.ALREADY_IN_CACHE");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", from);
                localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.TO_PATH", 
                                                 mCache.getFilePath(from));
                localIntent.putExtra("com.drabetec.doelsumbangberkah.extra.AUTOPLAY", 
                                                 autoplay);
                sendBroadcast(localIntent);
            }
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * A cancel intent goes to FileDownloader only for an entry in DOWNLOADING. The result comes
     * back as a CANCELLED broadcast to FileDownloaderReceiver.
     */
    public final void cancelDownload(String from) {
        if (mCache != null && from != null && from.length() > 0) {
            final CacheState status = mCache.getStatus(from);

            // only a download in progress can be cancelled
            if (status == CacheState.QUEUED) {
                
            } else if (status == CacheState.DOWNLOADING) {
                // sending this intent will trigger FileDownloader to cancel download 
                // in progress
                Intent cancelDownloadIntent 
                        = new Intent("com.drabetec.doelsumbangberkah.FileDownloader.action.CANCEL", null, 
                                     getApplicationContext(), FileDownloader.class);
                cancelDownloadIntent.putExtra("com.drabetec.doelsumbangberkah.extra.FROM_URI", from);
                startService(cancelDownloadIntent);
            }
        }
    }
    
    /**
     * This loads a cache file, first saving the loaded one when it differs. With "a.dat" loaded,
     * queueLoad("b.dat") records "b.dat" as pending and saves "a.dat". The saver receiver then
     * loads "b.dat". queueLoad("a.dat") only drops any pending load, and with nothing loaded the
     * file is loaded at once.
     */
    public final void queueLoad(String file) {
        if (file != null && file.length() > 0) {
            if (mLoaded != null && mLoaded.length() != 0) {
                if (!file.equals(mLoaded)) {
                    mPendingLoad = file;
                    saveCache(mLoaded);
                } else {
                    mPendingLoad = "";
                }
            } else {
                loadCache(file);
            }
        }
    }
    
    /**
     * A load already in flight for the same name is not started again. mLoaded changes only when
     * the loader receiver accepts the result.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 
                && mCache != null && !filename.equals(mLoadFilename)) {
            
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.drabetec.doelsumbangberkah.extra.FILENAME", filename);
            
            mLoading = true;
            mLoadFilename = filename;
            startService(intent);
            
            // Starting the load satisfies a matching queued request, so it is cleared to stop the
            // saver receiver from starting it a second time.
            if (filename.equals(mPendingLoad)) {
                mPendingLoad = "";
            }
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after all have
        // unbound.
        return true;
    }

}
