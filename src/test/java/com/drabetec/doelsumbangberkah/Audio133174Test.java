/*
 * Launches Audio133174 through ScreenHarness and checks its startup, playback and track-info
 * paths. At launch the screen must send its own playlist manager LOAD and then EXPAND, and the
 * manager's status must end as SAVED with three rows listed. A row tap must start playback and
 * move both the seek bar and the clock as the looper advances. The track-info entry in the
 * live-stream row's context menu must read a status page from a local HTTP server and show its
 * fields in a dialog. Only that test creates the server, and close stops it after each test.
 */
package com.drabetec.doelsumbangberkah;

import static com.drabetec.doelsumbangberkah.ScreenHarness.row;
import static com.drabetec.doelsumbangberkah.ScreenHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audio133174 from its launcher entry, where its path differs from Audio133171's: its own
 * manager, helpers and nested track-info callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio133174Test {
	/**
	 * Common prefix of the manager's intent actions; the launch test appends LOAD and EXPAND to
	 * it.
	 */
	private static final String MANAGER = "com.drabetec.doelsumbangberkah.Audio133174.PlaylistManager.action.";

	private ScreenHarness host;
	private Audio133174 screen;
	/**
	 * Stays null unless a test starts a server, and close checks for that before stopping it.
	 */
	private HttpServer server;

	@Before
	public void launch() {
		host = new ScreenHarness();
		screen = host.launch(Audio133174.class).get();
	}

	@After
	public void close() {
		if (server != null) {
			// A delay of 0 stops the server at once and frees port 8917 for the next test that
			// binds it.
			server.stop(0);
		}
	}

	@Test
	public void launcherLoadsExpandsAndSavesThePlaylistThroughItsManager() {
		List<String> actions = host.started(Audio133174_PlaylistManager.class).stream().map(Intent::getAction)
				.collect(Collectors.toList());
		// The order is part of the check: the manager must be asked to load before it is asked to
		// expand.
		assertEquals(List.of(MANAGER + "LOAD", MANAGER + "EXPAND"), actions);
		// The status must have reached SAVED by the time the launch has settled.
		assertEquals(PlaylistStatus.SAVED, Audio133174_PlaylistManager.readStatus(screen));
		assertEquals(3, screen.getListAdapter().getCount());
		assertEquals("Square Beep", text(row(screen, 0), R.id.row_title));
		assertEquals("A plucked G downloaded from the local server", text(row(screen, 1), R.id.row_description));
		assertEquals("Live Stream", text(row(screen, 2), R.id.row_title));
	}

	@Test
	public void rowTapPlaysAndTheProgressFollows() {
		screen.getListView().performItemClick(row(screen, 0), 0, 0);
		host.settle();
		assertEquals("Square Beep", host.audioService.getCurrentItem().getTitle());
		View decor = screen.getWindow().getDecorView();
		assertEquals("Square Beep", text(decor, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Dividing by 1000 accepts any progress from 1000 to 1999, so after one second of looper
		// time the check does not depend on the exact millisecond.
		assertEquals(1, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() / 1000);
		assertEquals("0:01", text(decor, R.id.time_current));
	}

	@Test
	public void trackInfoOfTheLiveStream() throws Exception {
		// Binds the fixed port 8917 on localhost, where the screen fetches /7.html for the
		// live-stream row's status.
		server = HttpServer.create(new InetSocketAddress("localhost", 8917), 0);
		server.createContext("/7.html", exchange -> {
			// A comma-separated status line; the assertions below expect the dialog to show 4 and
			// 3 as listeners, 96 as the bitrate and the last field as the song.
			byte[] body = "<html><body>4,1,6,32,3,96,Band - Song</body></html>".getBytes(StandardCharsets.UTF_8);
			// The header's length equals the body's, so the client reads one complete response.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Long-pressing row 2, the live stream, opens its context menu, which Robolectric shows as
		// an AlertDialog.
		screen.getListView().showContextMenuForChild(row(screen, 2));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		// Finds the track-info entry by its title text rather than by position, so the check holds
		// whatever order the menu has.
		for (int i = 0; i < items.getCount(); i++) {
			if (screen.getString(R.string.audio_context_menu_track_info).equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		host.settle();

		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The screen's own flag shows that the info dialog is up, not merely that some dialog was
		// created.
		assertTrue(screen.infoDialogShowing);
		String title = text(info, R.id.title_text);
		// Passing the text as the message shows the actual title when the check fails.
		assertTrue(title, title.startsWith("Live Stream") && title.endsWith("Band - Song"));
		String status = text(info, R.id.shoutcast_text);
		assertTrue(status, status.startsWith("Stream is online") && status.contains("Current listeners: 4 / 3")
				&& status.endsWith("Bitrate: 96 kbps"));
		assertEquals("An endless stream from the local server", text(info, R.id.description_text));
	}
}
