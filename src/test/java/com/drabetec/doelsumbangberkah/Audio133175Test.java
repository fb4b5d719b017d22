package com.drabetec.doelsumbangberkah;

import static com.drabetec.doelsumbangberkah.ScreenHarness.icon;
import static com.drabetec.doelsumbangberkah.ScreenHarness.row;
import static com.drabetec.doelsumbangberkah.ScreenHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Audio133175 from its launcher entry, where its paths differ from Audio133171's (see
 * Audio133171Test): ScreenHarness runs the services, the tests tap the screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio133175Test {
	private static final String REMOTE = "http://localhost:8917/remote3.ogg";
	private static final String MANAGER = "com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.";

	private ScreenHarness host;
	private ActivityController<Audio133175> controller;
	private Audio133175 screen;
	private HttpServer server;

	@Before
	public void launch() {
		host = new ScreenHarness();
		controller = host.launch(Audio133175.class);
		screen = controller.get();
	}

	@After
	public void close() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Leaves the screen for good and opens it again from the launcher. */
	private void relaunch() {
		controller.pause().stop().destroy();
		host.settle();
		controller = host.launch(Audio133175.class);
		screen = controller.get();
	}

	/** The playlist manager's actions among the intents, without their common prefix. */
	private static List<String> manager(List<Intent> intents) {
		return intents.stream().map(Intent::getAction).filter(action -> action.startsWith(MANAGER))
				.map(action -> action.substring(MANAGER.length())).collect(Collectors.toList());
	}

	@Test
	public void rowTapPlaysThroughTheBoundService() {
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Connected, but the service plays nothing of this list yet.
		assertFalse(seekBar.isEnabled());
		host.tapRow(screen, 0);
		assertEquals("Falling Sweep", host.audioService.getCurrentItem().getTitle());
		View decor = screen.getWindow().getDecorView();
		assertEquals("Falling Sweep", text(decor, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertTrue(seekBar.isEnabled());
		assertEquals(2000, seekBar.getMax());
		assertEquals("0:02", text(decor, R.id.time_total));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("0:01", text(decor, R.id.time_current));
	}

	@Test
	public void trackInfoOfTheLiveStreamAndItsFailure() throws Exception {
		String[] page = { "<html><body>4,1,6,50,3,96,Band - Song</body></html>" };
		server = HttpServer.create(new InetSocketAddress("localhost", 8917), 0);
		server.createContext("/7.html", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(page[0].getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		trackInfo(2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View info = dialog.getWindow().getDecorView();
		assertTrue(text(info, R.id.title_text).endsWith("Band - Song"));
		String status = text(info, R.id.shoutcast_text);
		assertTrue(status, status.startsWith("Stream is online") && status.contains("Current listeners: 4 / 3")
				&& status.endsWith("Bitrate: 96 kbps"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(screen.showingTrackInfo);
		// Robolectric prepares a managed dialog only when it creates it; Android prepares it on
		// every show, so each ask below gets a new one.
		screen.removeDialog(2);
		// A page that is no status line is remembered, and the dialog shows the row's title and
		// description at once; asking again shows the same, though the page is good again.
		String online = page[0];
		page[0] = "<html><body>not a status</body></html>";
		for (int ask = 0; ask < 2; ask++) {
			trackInfo(2);
			assertEquals("http://localhost:8917/live", screen.failedUrl);
			assertNull(screen.pendingTrackInfoItem);
			info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertEquals("Live Stream", text(info, R.id.title_text));
			assertEquals("An endless stream from the local server", text(info, R.id.description_text));
			assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
			ShadowDialog.getLatestDialog().cancel();
			host.settle();
			screen.removeDialog(2);
			page[0] = online;
		}
	}

	/** Long-presses a row and picks its track info entry. */
	private void trackInfo(int position) {
		screen.getListView().showContextMenuForChild(row(screen, position));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		String title = screen.getString(R.string.audio_context_menu_track_info);
		shadowOf(menu).clickOnItem(IntStream.range(0, items.getCount())
				.filter(i -> title.equals(((MenuItem) items.getItem(i)).getTitle().toString())).findFirst().getAsInt());
		host.settle();
	}

	@Test
	public void playlistIsExpandedAndSavedThenLoadedOnRelaunch() {
		assertEquals(List.of("action.LOAD", "action.EXPAND"), manager(host.started));
		assertEquals(List.of("broadcast.PLAYLIST_NOT_LOADED", "broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"),
				manager(shadowOf(host.app).getBroadcastIntents()));
		assertEquals(PlaylistStatus.SAVED, Audio133175_PlaylistManager.readStatus(screen));
		assertEquals(3, screen.getListAdapter().getCount());
		relaunch();
		// Leaving saves the list; the relaunch loads the saved file and saves what it loaded.
		assertEquals(List.of("action.SAVE", "action.LOAD", "action.SAVE"), manager(host.started).subList(2, 5));
		assertTrue(manager(shadowOf(host.app).getBroadcastIntents()).contains("broadcast.PLAYLIST_LOADED"));
		assertEquals("Remote Bell", text(row(screen, 1), R.id.row_title));
	}

	@Test
	public void shuffleAndRepeatAreStoredAppliedAndRestoredOnRelaunch() {
		SharedPreferences prefs = screen.getSharedPreferences("com.drabetec.doelsumbangberkah.AudioActivity", 0);
		host.tapRow(screen, 0);
		host.menu(screen, R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlaylist().getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
		host.menu(screen, R.id.repeat_mode_all);
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		host.settle();
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.OFF, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_off, icon(screen, R.id.indicator_repeat));
		host.menu(screen, R.id.repeat_mode_single);
		// The loaded playlist and the indicators take the stored modes.
		relaunch();
		assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
	}

	@Test
	public void cacheConnectionRunsLoadTask() {
		host.tapRow(screen, 0);
		// A stale entry: marked cached and playing, though the asset plays.
		host.cacheService.setFlag(REMOTE, true);
		host.cacheService.setStatus(REMOTE, CacheState.PLAYING);
		controller.stop().restart();
		host.settle();
		assertEquals(CacheState.STOPPED, host.cacheService.getStatus(REMOTE));
		assertFalse(host.cacheService.isCached(REMOTE));
		assertEquals(CacheState.PLAYING, host.cacheService.getStatus("track1.ogg"));
	}
}
