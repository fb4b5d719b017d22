/*
 * Launches the Audio133172 screen through ScreenHarness before each test and checks three paths.
 * The list must fill with two bundled tracks without the playlist manager being started. A row tap
 * must start playback in the harness's audio service, and the on-screen clock must advance with
 * the main looper. A cache entry left marked as playing must be reset when the same activity is
 * stopped and restarted. The harness, controller and screen are rebuilt for every test, so no
 * state carries from one test to the next.
 */
package com.drabetec.doelsumbangberkah;

import static com.drabetec.doelsumbangberkah.ScreenHarness.row;
import static com.drabetec.doelsumbangberkah.ScreenHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Audio133172 from its launcher entry, where its paths differ from Audio133171's: two bundled
 * tracks built without the playlist manager, and its own cache sync task.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio133172Test {
	/**
	 * Launches the screen, and through its audioService, cacheService and app fields the tests
	 * read the rest of the program.
	 */
	private ScreenHarness host;
	private ActivityController<Audio133172> controller;
	private Audio133172 screen;

	@Before
	public void launch() {
		host = new ScreenHarness();
		// The controller is kept, not just the activity, so the reconnect test can stop and
		// restart this same instance.
		controller = host.launch(Audio133172.class);
		screen = controller.get();
	}

	@Test
	public void twoAssetsAreListedWithoutThePlaylistManager() {
		// An empty list of intents started for the manager class shows that the rows come from the
		// screen alone.
		assertTrue(host.started(Audio133172_PlaylistManager.class).isEmpty());
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("Low Tone", text(row(screen, 0), R.id.row_title));
		assertEquals("Two notes, C then E, bundled with the app", text(row(screen, 1), R.id.row_description));
		assertEquals("Audio133172", screen.getSupportActionBar().getTitle());
	}

	@Test
	public void rowTapPlaysAndTheTimeFollows() {
		// Row 1 is the second track, Two Notes, and the position and id passed with it are 1 as
		// well.
		screen.getListView().performItemClick(row(screen, 1), 1, 1);
		host.settle();
		assertEquals("Two Notes", host.audioService.getCurrentItem().getTitle());
		View decor = screen.getWindow().getDecorView();
		assertEquals("Two Notes", text(decor, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("Playing", text(row(screen, 1), R.id.row_state));

		// One second of main-looper time runs the screen's time update, so the current time reads
		// 0:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("0:01", text(decor, R.id.time_current));
	}

	@Test
	public void cacheSyncStopsAStalePlayingEntryOnReconnect() {
		// Row 1's URI is the key that both the cache service and the status broadcasts filtered
		// below use for this track.
		String uri = screen.playlist.getUri(1);
		host.cacheService.setStatus(uri, CacheState.PLAYING);

		controller.stop();
		controller.restart();
		host.settle();
		// The reconnect reloads the cache file too, so the change is read from the broadcasts.
		List<String> states = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(intent -> intent.getAction().endsWith("AudioCache.broadcast.STATUS_CHANGE")
						&& uri.equals(intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.FILE")))
				.map(intent -> intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.STATUS"))
				.collect(Collectors.toList());
		// PLAYING comes from the setStatus call above and STOPPED from the reconnect, in that
		// order; any other status broadcast for this URI fails the check.
		assertEquals(List.of("PLAYING", "STOPPED"), states);
	}
}
