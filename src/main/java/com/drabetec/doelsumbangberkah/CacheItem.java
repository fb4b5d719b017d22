package com.drabetec.doelsumbangberkah;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One entry of an AudioCacheMap. The map changes its fields under its own lock, so they are left
 * package-private and read through the getters.
 */
public class CacheItem implements Parcelable {

    final String mUri;
    String mPath = "";
    boolean mSaved;
    /** Where playback starts next time, in ms. */
    int mProgress;
    CacheState mStatus = CacheState.NONE;

    CacheItem(String uri) {
        mUri = uri;
    }

    /** A fresh item with no URI, no path, not saved and status NONE. */
    public static CacheItem emptyItem() {
        return new CacheItem("");
    }

    /** Whether the file of this entry is saved in the cache. */
    public boolean isCached() {
        return mSaved;
    }

    public CacheState getState() {
        return mStatus;
    }

    /** Writes the fields for a cache file, in the order readFrom reads them. */
    void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(mUri);
        out.writeUTF(mPath);
        out.writeBoolean(mSaved);
        out.writeInt(mProgress);
        out.writeUTF(mStatus.name());
    }

    static CacheItem readFrom(DataInputStream in) throws IOException {
        CacheItem item = new CacheItem(in.readUTF());
        item.mPath = in.readUTF();
        item.mSaved = in.readBoolean();
        item.mProgress = in.readInt();
        item.mStatus = CacheState.valueOf(in.readUTF());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeString(mPath);
        dest.writeInt(mSaved ? 1 : 0);
        dest.writeInt(mProgress);
        dest.writeString(mStatus.name());
    }

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            CacheItem item = new CacheItem(in.readString());
            item.mPath = in.readString();
            item.mSaved = in.readInt() != 0;
            item.mProgress = in.readInt();
            item.mStatus = CacheState.valueOf(in.readString());
            return item;
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}
