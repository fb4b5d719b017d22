package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * An ordered list of tracks with a current index (-1 for none), a play order, a repeat mode and
 * the player state last seen. Under SHUFFLE the tracks are visited in a shuffled order kept
 * apart from the list, so shuffling never changes which tracks a playlist has.
 */
public final class Playlist {
	private static final Random random = new Random();

	private final String id;
	private final String title;
	private final String description;
	private final List<AudioItem> tracks;
	private final Properties properties;
	private final Metadata metadata;

	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playerState = PlaybackState.Stopped;
	// Track indexes in shuffled order; made on the first shuffled move if shuffle was not called.
	private int[] shuffledOrder;

	Playlist(String id, String title, String description, List<AudioItem> tracks,
			Properties properties, Metadata metadata) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.tracks = tracks;
		this.properties = properties;
		this.metadata = metadata;
	}

	/**
	 * True when any track of the arrays is not a bundled asset, so building the playlist needs
	 * the manager's worker thread, and a saved copy is worth keeping.
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesRes);
		String[] files = res.getStringArray(filesRes);
		for (int i = 0; i < files.length && i < types.length; i++) {
			if (PlayerType.valueOf(types[i]) != PlayerType.ASSET) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called before playlists are compared. Playlists share no state, so there is nothing to
	 * check.
	 */
	static void validate() {
	}

	String getId() {
		return id;
	}

	/**
	 * The asset folder: the part of the id before its first '/', or null for an id without one.
	 */
	String getFolder() {
		int slash = id.indexOf('/');
		return slash > 0 ? id.substring(0, slash) : null;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	List<AudioItem> getTracks() {
		return tracks;
	}

	Properties getProperties() {
		return properties;
	}

	Metadata getMetadata() {
		return metadata;
	}

	int size() {
		return tracks.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * Returns null for an invalid index.
	 */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	/**
	 * Index of this very object, or -1.
	 */
	int indexOf(AudioItem item) {
		return tracks.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Stopped until a player state is set.
	 */
	PlaybackState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlaybackState playerState) {
		this.playerState = playerState;
	}

	/**
	 * Null-safe: false for null. The play order, current index and state do not count.
	 */
	boolean hasSameTracks(Playlist other) {
		if (other == null || other.tracks.size() != tracks.size()) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!AudioItem.isSame(tracks.get(i), other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only for this very object.
	 */
	boolean isSame(Playlist other) {
		return this == other;
	}

	boolean hasSameOrder(Playlist other) {
		return Arrays.equals(shuffledOrder, other.shuffledOrder);
	}

	/**
	 * Makes a new shuffled order. It is followed only while the play order is SHUFFLE.
	 */
	void shuffle() {
		shuffledOrder = new int[tracks.size()];
		for (int i = 0; i < shuffledOrder.length; i++) {
			int j = random.nextInt(i + 1);
			shuffledOrder[i] = shuffledOrder[j];
			shuffledOrder[j] = i;
		}
	}

	/**
	 * Moves to the next track in play order. A MANUAL move always goes on, from the last track to
	 * the first. At the END_OF_TRACK, ONE_TRACK stays on the current track, ALL_TRACKS goes on
	 * like a manual move, and OFF stops after the last track: then false is returned and the
	 * index is left. From no current track the move goes to the first.
	 */
	boolean next(AdvanceReason reason) {
		if (tracks.isEmpty()) {
			return false;
		}
		boolean automatic = reason != AdvanceReason.MANUAL;
		if (automatic && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		int position = positionOf(currentIndex) + 1;
		if (position >= tracks.size()) {
			if (automatic && repeatMode == RepeatMode.OFF) {
				return false;
			}
			position = 0;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order, from the first to the last.
	 */
	void previous() {
		if (!tracks.isEmpty()) {
			int position = positionOf(currentIndex) - 1;
			currentIndex = trackAt(position < 0 ? tracks.size() - 1 : position);
		}
	}

	// Position in play order of a track index; -1 stays -1.
	private int positionOf(int index) {
		if (playOrder != PlayOrder.SHUFFLE || index == -1) {
			return index;
		}
		int[] order = shuffledOrder();
		for (int position = 0; position < order.length; position++) {
			if (order[position] == index) {
				return position;
			}
		}
		return -1;
	}

	private int trackAt(int position) {
		return playOrder == PlayOrder.SHUFFLE ? shuffledOrder()[position] : position;
	}

	private int[] shuffledOrder() {
		if (shuffledOrder == null) {
			shuffle();
		}
		return shuffledOrder;
	}
}
