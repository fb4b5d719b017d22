package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Builds a {@link Playlist}, turning rows of the four track arrays (files, titles, descriptions,
 * types) into tracks. An activity names the playlist and may give the array resources; a
 * playlist manager copies a playlist shell and adds the arrays it read itself. build runs on the
 * manager's worker thread while cancel may come from the main thread.
 */
final class PlaylistExpander {
	private String id;
	private String title;
	private String description;
	private List<AudioItem> tracks = new ArrayList<>();
	private Properties properties;
	private Metadata metadata;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	// Rows of the track arrays still to be turned into tracks by build.
	private String[] files = new String[0];
	private String[] titles;
	private String[] descriptions;
	private String[] trackTypes;

	private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
	private volatile boolean cancelled;

	/**
	 * Activity style: the playlist is named with setName.
	 */
	PlaylistExpander(Context context) {
	}

	/**
	 * Manager style: a copy of the playlist with this id and title.
	 */
	PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The playlist id, "folder/name"; the folder holds the playlist's assets.
	 */
	PlaylistExpander setName(String id) {
		this.id = id;
		return this;
	}

	PlaylistExpander setTrackResources(Context context, int filesRes, int titlesRes,
			int descriptionsRes, int typesRes) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
				res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	/**
	 * The playlist keeps no type and no owner (below): nothing reads them.
	 */
	PlaylistExpander setType(PlaylistType type) {
		return this;
	}

	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistExpander setOwnerClass(String ownerClass) {
		return this;
	}

	PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Tracks the playlist starts with, before any added from arrays.
	 */
	PlaylistExpander setTracks(List<AudioItem> tracks) {
		this.tracks = new ArrayList<>(tracks);
		return this;
	}

	PlaylistExpander setProperties(Properties properties) {
		this.properties = properties;
		return this;
	}

	PlaylistExpander setMetadata(Metadata metadata) {
		this.metadata = metadata;
		return this;
	}

	/**
	 * Row i of the arrays becomes a track; types hold PlayerType names.
	 */
	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
			String[] trackTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	/**
	 * Returns null when cancelled, or when the arrays are shorter than the files array or name an
	 * unknown type.
	 */
	Playlist build() {
		status = AsyncTask.Status.RUNNING;
		try {
			List<AudioItem> items = new ArrayList<>(tracks);
			for (int i = 0; i < files.length; i++) {
				if (cancelled) {
					return null;
				}
				items.add(new AudioItem(files[i], titles[i], descriptions[i], null, null, null,
						PlayerType.valueOf(trackTypes[i])));
			}
			Playlist playlist = new Playlist(id, title, description, items, properties, metadata);
			playlist.setPlayOrder(playOrder);
			playlist.setRepeatMode(repeatMode);
			return playlist;
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		} finally {
			status = AsyncTask.Status.FINISHED;
		}
	}

	boolean isPending() {
		return status == AsyncTask.Status.PENDING;
	}

	boolean isRunning() {
		return status == AsyncTask.Status.RUNNING;
	}

	/**
	 * Stays true after build returns.
	 */
	boolean isCancelled() {
		return cancelled;
	}

	void cancel() {
		cancelled = true;
	}
}
