/*
 * Drives Audio133171_PlaylistManager by calling onHandleIntent directly on the test thread, then
 * reads the last broadcast Robolectric recorded for the application. The playlist passes between
 * test and manager through the static getPlaylist and setPlaylist. Saves and loads go to the app's
 * private file FILE, and results are read from the broadcast action, its STATUS extra or
 * readStatus.
 */
package com.drabetec.doelsumbangberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio133171_PlaylistManager's jobs, sent as Audio133171 sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String ACTION = "com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.action.";
	private static final String BROADCAST = "com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.broadcast.";
	/**
	 * The extra prefix has no screen name in it, unlike the action and broadcast prefixes; the
	 * keys must match the manager's exactly as written.
	 */
	private static final String EXTRA = "com.drabetec.doelsumbangberkah.PlaylistManager.extra.";
	private static final String FILE = "Audio133171_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new test instance per test, so each test gets a freshly created manager.
	 */
	private final Audio133171_PlaylistManager manager = Robolectric.buildService(Audio133171_PlaylistManager.class).create().get();

	/** Handles the intent and returns the last broadcast it sent. */
	private Intent handle(Intent intent) {
		// Runs synchronously, so every broadcast the job sends is recorded before the list is
		// read; a job that sent none would make get(-1) throw.
		manager.onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private Intent load() {
		// Max age 86400000 ms is 24 hours; the staleness test backdates the file by 25 hours to
		// pass it.
		return handle(new Intent(ACTION + "LOAD", null, app, Audio133171_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L));
	}

	/** The expand request for the arrays, saving them, as expandPlaylist sends it. */
	private Intent expandIntent() {
		// The expand request works on the playlist already set statically; the intent carries only
		// the resource ids and file options.
		Audio133171_PlaylistManager.setPlaylist(new PlaylistExpander(app).setName("Audio133171/playlist_593733_495624_133171")
				.setType(PlaylistType.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setOwnerClass("Audio133171").build());
		return new Intent(ACTION + "EXPAND", null, app, Audio133171_PlaylistManager.class)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio133171_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio133171_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio133171_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio133171_track_types)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	private void expand() {
		assertEquals(BROADCAST + "PLAYLIST_SAVED", handle(expandIntent()).getAction());
	}

	@Test
	public void expandThenSaveAndLoadFreshFile() {
		expand();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// With SAVE_AFTER_EXPANDING, PLAYLIST_EXPANDED comes just before the final PLAYLIST_SAVED.
		assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		Playlist expanded = Audio133171_PlaylistManager.getPlaylist();
		assertEquals(4, expanded.size());
		assertEquals("Audio133171", expanded.getFolder());
		assertTrue(expanded.getItem(3).getType().isLiveStream());
		assertTrue(expanded.getItem(2).isDownloadable());

		// savePlaylist keeps the current track.
		expanded.setCurrentIndex(2);
		assertEquals(BROADCAST + "PLAYLIST_SAVED", handle(new Intent(ACTION + "SAVE", null, app,
				Audio133171_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE)).getAction());
		// Clearing the static playlist proves the loaded one came from the file.
		Audio133171_PlaylistManager.setPlaylist(null);

		assertEquals(BROADCAST + "PLAYLIST_LOADED", load().getAction());
		Playlist loaded = Audio133171_PlaylistManager.getPlaylist();
		assertTrue(loaded.hasSameTracks(expanded));
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals("A plucked note downloaded from the local server", loaded.getCurrentItem().getDescription());
		assertEquals(PlaylistStatus.FRESH, Audio133171_PlaylistManager.readStatus(app));
	}

	@Test
	public void expandAfterCancelIsReportedOnceAsCancelled() {
		// CANCEL goes through onStartCommand, not onHandleIntent, and is still seen by the later
		// expand job.
		manager.onStartCommand(new Intent(ACTION + "CANCEL", null, app, Audio133171_PlaylistManager.class), 0, 1);
		int before = shadowOf(app).getBroadcastIntents().size();
		assertEquals(BROADCAST + "ERROR", handle(expandIntent()).getAction());
		// Exactly one broadcast, the ERROR, and no PLAYLIST_EXPANDED or PLAYLIST_SAVED after it.
		assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio133171_PlaylistManager.readStatus(app));
	}

	@Test
	public void staleMissingAndUnreadableFilesAreNotLoaded() throws Exception {
		expand();
		File file = app.getFileStreamPath(FILE);
		// 25 h old against a 24 h limit gives STALE.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
		assertEquals("STALE", load().getStringExtra(EXTRA + "STATUS"));

		try (FileOutputStream out = new FileOutputStream(file)) {
			// Overwrites the saved playlist with text that is not JSON.
			out.write("not json".getBytes("UTF-8"));
		}
		// A file that is no playlist leaves the status at LOADING.
		Intent notLoaded = load();
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
		assertEquals("LOADING", notLoaded.getStringExtra(EXTRA + "STATUS"));

		assertTrue(file.delete());
		// With the file gone the status is NOT_FOUND.
		assertEquals("NOT_FOUND", load().getStringExtra(EXTRA + "STATUS"));
	}
}
