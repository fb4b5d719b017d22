package com.drabetec.doelsumbangberkah;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist. For an asset the uri is the file name inside the playlist's folder;
 * otherwise it is the http url of the file or stream.
 */
public final class AudioItem implements Parcelable {

	/** Where an item's audio is: bundled with the app or on the network. */
	enum Location {
		LOCAL, REMOTE;

		boolean isLocal() {
			return this == LOCAL;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", null, null, null, PlayerType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final PlayerType type;

	AudioItem(String uri, String title, String description, String artist, String album,
			String year, PlayerType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.type = type;
	}

	/**
	 * An item with an empty uri, which is the same as no item of any playlist.
	 */
	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe: two nulls are the same, a null and an item are not. Items are the same when
	 * they have the same type and uri, even if they are different objects.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.type == b.type && a.uri.equals(b.uri);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	// Artist, album and year may be null: the track arrays carry none.
	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	PlayerType getType() {
		return type;
	}

	boolean isAsset() {
		return type == PlayerType.ASSET;
	}

	/**
	 * Anything not bundled has a web address that others can open, so it may be shared.
	 */
	boolean isLink() {
		return type != PlayerType.ASSET;
	}

	/**
	 * Only a remote file can be downloaded to the cache; a live stream never ends.
	 */
	boolean isDownloadable() {
		return type == PlayerType.REMOTE_FILE;
	}

	/**
	 * The file named by the uri's path. It exists only for a uri of a file on this device.
	 */
	File getLocalFile() {
		return new File(Uri.parse(uri).getPath());
	}

	Location getLocation() {
		return isAsset() ? Location.LOCAL : Location.REMOTE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		dest.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), PlayerType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
