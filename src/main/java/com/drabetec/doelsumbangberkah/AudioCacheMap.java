package com.drabetec.doelsumbangberkah;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The CacheStore held by AudioCacheService. It travels to the saver and from the loader as a
 * Parcelable, and to and from its file through writeTo and readFrom. The tasks change it from
 * background threads, so every access is synchronized. The listener is neither parcelled nor
 * written; the loader receiver attaches a new one.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    /** A shared empty map. AudioCacheService.onCreate replaces it before attaching its listener. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> mItems = new HashMap<String, CacheItem>();

    private transient CacheListener mListener;

    public AudioCacheMap() {
    }

    /** The entry of from, created when absent. */
    private CacheItem entry(String from) {
        CacheItem item = mItems.get(from);
        if (item == null) {
            item = new CacheItem(from);
            mItems.put(from, item);
        }
        return item;
    }

    private void changeStatus(String from, CacheState status) {
        CacheItem item = entry(from);
        if (item.mStatus != status) {
            item.mStatus = status;
            if (mListener != null) {
                mListener.onStatusChanged(from, status);
            }
        }
    }

    @Override
    public synchronized CacheItem getItem(String from) {
        CacheItem item = mItems.get(from);
        return item != null ? item : CacheItem.emptyItem();
    }

    /** The app's directory on external storage, Android/data/<package>/cache. */
    @Override
    public String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.drabetec.doelsumbangberkah/cache").getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void setProgress(String from, int progress) {
        entry(from).mProgress = progress;
    }

    @Override
    public synchronized void setProgressStatus(String from, int progress, CacheState status) {
        entry(from).mProgress = progress;
        changeStatus(from, status);
    }

    @Override
    public synchronized void setStatus(String from, CacheState status) {
        changeStatus(from, status);
    }

    @Override
    public synchronized void setPath(String from, String to) {
        entry(from).mPath = to;
    }

    @Override
    public synchronized void setFlag(String from, boolean saved) {
        entry(from).mSaved = saved;
    }

    @Override
    public synchronized boolean contains(String from) {
        return mItems.containsKey(from);
    }

    @Override
    public synchronized boolean isCached(String from) {
        return getItem(from).isCached();
    }

    @Override
    public synchronized CacheState getStatus(String from) {
        return getItem(from).getState();
    }

    /**
     * The last part of the URI, made safe as a file name, behind the URI's hash so that equal
     * names from different URIs do not share a file.
     */
    @Override
    public String createPath(String from) {
        String name = from.substring(from.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
        return new File(getCacheDirPath(), Integer.toHexString(from.hashCode()) + "_" + name).getPath();
    }

    @Override
    public synchronized String getFilePath(String from) {
        return getItem(from).mPath;
    }

    @Override
    public synchronized String getFileName(String from) {
        return new File(getItem(from).mPath).getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(new ArrayList<CacheItem>(mItems.values()));
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (CacheItem item : in.createTypedArrayList(CacheItem.CREATOR)) {
                map.mItems.put(item.mUri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /** Writes the entries to a cache file (AudioCacheSaver). */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(mItems.size());
        for (CacheItem item : mItems.values()) {
            item.writeTo(out);
        }
    }

    /** Reads a map that writeTo wrote (AudioCacheLoader). */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = CacheItem.readFrom(in);
            map.mItems.put(item.mUri, item);
        }
        return map;
    }
}
