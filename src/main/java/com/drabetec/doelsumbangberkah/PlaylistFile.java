package com.drabetec.doelsumbangberkah;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Playlist} stored as JSON in the app's private files. One instance does one load or
 * one save. The id, title, description, current index, play order, repeat mode and every
 * track's fields are kept; the player state is not, since no player survives the file.
 */
final class PlaylistFile {

	/** After load: the file's modification time, in milliseconds since the epoch. */
	long lastModified;

	/** Set to CANCELLED from another thread to stop a load or save. */
	volatile CancelState cancelState = CancelState.NONE;

	private volatile boolean loading;
	private volatile boolean saving;
	private volatile boolean error;
	private Playlist playlist;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Throws FileNotFoundException for a missing file and IOException when it cannot be read. A
	 * cancelled load, or a file that is not a playlist, returns with isFinished or hasError set.
	 */
	void load(Context context, String filename) throws IOException {
		loading = true;
		try (InputStream in = context.openFileInput(filename)) {
			lastModified = context.getFileStreamPath(filename).lastModified();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				if (isFinished()) {
					return;
				}
				bytes.write(buffer, 0, n);
			}
			playlist = fromJson(new JSONObject(bytes.toString("UTF-8")));
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
			error = true;
		} finally {
			loading = false;
		}
	}

	/**
	 * Writes nothing once cancelled.
	 */
	void save(Context context, String filename) throws IOException {
		saving = true;
		try {
			byte[] json = toJson(playlist).toString().getBytes("UTF-8");
			if (!isFinished()) {
				try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
					out.write(json);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			saving = false;
		}
	}

	/**
	 * The loaded playlist, or null when nothing was loaded.
	 */
	Playlist toPlaylist(Context context) {
		return playlist;
	}

	/**
	 * True once the file was cancelled: its load or save finished early.
	 */
	boolean isFinished() {
		return cancelState == CancelState.CANCELLED;
	}

	boolean hasError() {
		return error;
	}

	boolean isLoading() {
		return loading;
	}

	boolean isSaving() {
		return saving;
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.getTracks()) {
			tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("artist", item.getArtist())
					.put("album", item.getAlbum()).put("year", item.getYear())
					.put("type", item.getType().name()));
		}
		return new JSONObject().put("id", playlist.getId()).put("title", playlist.getTitle())
				.put("description", playlist.getDescription())
				.put("currentIndex", playlist.getCurrentIndex())
				.put("playOrder", playlist.getPlayOrder().name())
				.put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);
	}

	// A null value is left out by put, so optString with a null fallback reads it back as null.
	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("tracks");
		List<AudioItem> tracks = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject track = array.getJSONObject(i);
			tracks.add(new AudioItem(track.getString("uri"), track.optString("title", null),
					track.optString("description", null), track.optString("artist", null),
					track.optString("album", null), track.optString("year", null),
					PlayerType.valueOf(track.getString("type"))));
		}
		Playlist playlist = new Playlist(json.getString("id"), json.optString("title", null),
				json.optString("description", null), tracks, null, null);
		playlist.setCurrentIndex(json.getInt("currentIndex"));
		playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		return playlist;
	}
}
