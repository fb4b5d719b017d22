/*
 * Drives the Audio133171 playlist screen end to end. Each test starts from a freshly launched
 * screen, acts through its views, context menus, option menus or the controller's lifecycle, and
 * lets host.settle run the queued work. It then checks the views, the harness's services,
 * preferences, toasts, or the intents the harness recorded as started. tap and contextMenu settle
 * after acting, while pick leaves the work queued for the test that must interrupt it. One test
 * serves a status page from a local HttpServer; close stops it and resets DataSource after every
 * test.
 */
package com.drabetec.doelsumbangberkah;

import static com.drabetec.doelsumbangberkah.ScreenHarness.icon;
import static com.drabetec.doelsumbangberkah.ScreenHarness.row;
import static com.drabetec.doelsumbangberkah.ScreenHarness.text;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio133171 as a user has it from its launcher entry: the services bound and run by
 * ScreenHarness, the user's taps, menus and drags on the screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio133171Test {
	/**
	 * Url of the Remote Chime track in row 2, as the share text and the cache service's keys use
	 * it.
	 */
	private static final String REMOTE = "http://localhost:8917/remote1.ogg";
	/**
	 * Prefix of the playlist manager's intent actions; LOAD, EXPAND and SAVE are appended when
	 * comparing against the recorded starts.
	 */
	private static final String MANAGER = "com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.action.";

	private ScreenHarness host;
	private ActivityController<Audio133171> controller;
	private Audio133171 screen;
	/**
	 * Created only by trackInfoOfTheLiveStream, so it is null in the other tests.
	 */
	private HttpServer server;

	@Before
	public void launch() {
		host = new ScreenHarness();
		// host.launch returns a controller whose activity is already set up; the recreation test
		// later replaces screen with a new instance.
		controller = host.launch(Audio133171.class);
		screen = controller.get();
	}

	@After
	public void close() {
		if (server != null) {
			// A delay of zero stops the server at once, which frees port 8917 for the next test
			// that binds it.
			server.stop(0);
		}
		// Drops the file descriptor transform set in trackInfoOfAnAsset, so later retrievers read
		// their own sources again.
		DataSource.reset();
	}

	private void tap(int id) {
		// The click alone only queues the services' replies and broadcasts; settle runs them
		// before the caller asserts.
		screen.findViewById(id).performClick();
		host.settle();
	}

	/** Long-presses a row and picks the context menu entry with that title. */
	private void contextMenu(int position, int title) {
		pick(position, title);
		host.settle();
	}

	/** Picks the row's context menu entry and lets nothing run yet. */
	private void pick(int position, int title) {
		// Robolectric shows the context menu as an AlertDialog whose list adapter holds the
		// MenuItems, so the entry is found there.
		screen.getListView().showContextMenuForChild(row(screen, position));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are matched by their localized title rather than by position, so a change in
			// menu order doesn't break the tests.
			if (screen.getString(title).equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("no context menu entry " + screen.getString(title));
	}

	private String screenText(int id) {
		// Reading from the decor view finds a view anywhere in the window, not only in the content
		// view.
		return text(screen.getWindow().getDecorView(), id);
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private List<String> actions(Class<? extends Service> service) {
		// The intents the harness recorded for that service, reduced to their actions and kept in
		// start order.
		return host.started(service).stream().map(Intent::getAction).collect(Collectors.toList());
	}

	@Test
	public void launcherOpensThePlaylistWithBackgroundAndControls() {
		// No saved playlist yet: LOAD fails, so the arrays are expanded and saved.
		assertEquals(List.of(MANAGER + "LOAD", MANAGER + "EXPAND"), actions(Audio133171_PlaylistManager.class));
		// SAVED rather than EXPANDED shows that the expanded list was also written back.
		assertEquals(PlaylistStatus.SAVED, Audio133171_PlaylistManager.readStatus(screen));
		// Four rows, one for each entry in the screen's track arrays; rows 0 and 3 are
		// spot-checked below.
		assertEquals(4, screen.getListAdapter().getCount());
		assertEquals("Sine Tone", text(row(screen, 0), R.id.row_title));
		assertEquals("An endless stream from the local server", text(row(screen, 3), R.id.row_description));
		assertEquals("Audio133171", screen.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
		// Nothing plays yet, so play is shown and pause is hidden.
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
	}

	@Test
	public void rowTapPlaysAndControlsFollowTheService() {
		host.tapRow(screen, 1);
		assertEquals("Rising Sweep", host.audioService.getCurrentItem().getTitle());
		assertEquals("Rising Sweep", screenText(R.id.track_title));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The maximum is the duration in milliseconds: 2000 for this two-second sweep, which
		// TimeFormatter renders as "0:02".
		assertEquals(2000, seekBar.getMax());
		assertEquals("0:02", screenText(R.id.time_total));
		assertEquals("Playing", text(row(screen, 1), R.id.row_state));

		// Advances the main looper's clock by one second, so the periodic progress updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Whole seconds are compared, so a few milliseconds of drift in the progress still pass.
		assertEquals(1, seekBar.getProgress() / 1000);
		assertEquals("0:01", screenText(R.id.time_current));
	}

	@Test
	public void pausePlayNextPreviousAndStop() {
		host.tapRow(screen, 0);
		tap(R.id.pause);
		assertTrue(host.audioService.isPaused());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		// The elapsed time blinks while paused.
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		// Half a second is ProgressHider's interval; its next run makes the elapsed time visible
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		tap(R.id.play);
		assertTrue(host.audioService.isPlaying());
		// Resuming playback leaves the elapsed time visible rather than stuck in its blink.
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		// next moves to row 1, and prev returns to row 0.
		tap(R.id.next);
		assertEquals("Rising Sweep", screenText(R.id.track_title));
		tap(R.id.prev);
		assertEquals("Sine Tone", screenText(R.id.track_title));

		host.menu(screen, R.id.stop);
		assertTrue(host.audioService.isStopped());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		// Stopping clears the title as well as showing play again.
		assertEquals("", screenText(R.id.track_title));
	}

	@Test
	public void draggingTheSeekBarSeeks() {
		host.tapRow(screen, 0);
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// All three events share one time stamp; the drag runs from a quarter to three quarters of
		// the bar's width.
		long now = SystemClock.uptimeMillis();
		float y = seekBar.getHeight() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, seekBar.getWidth() * 3 / 4f, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seekBar.getWidth() * 3 / 4f, y, 0));
		host.settle();

		int progress = seekBar.getProgress();
		// Three quarters of 2000 would be 1500, but the bar's padding shifts where the touch
		// lands, so only a range is required.
		assertTrue(String.valueOf(progress), progress > 1000 && progress < 2000);
		int position = host.audioService.getPosition();
		// The service may already have played a few milliseconds past the seek point, so it may
		// lead by up to 100.
		assertTrue(position + " " + progress, position >= progress && position < progress + 100);
		// Any position from 1000 to 1999 ms formats as "0:01".
		assertEquals("0:01", screenText(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatAreStoredAndApplied() {
		// The modes are stored by enum name in this preferences file, under PLAYLIST_MODE and
		// REPEAT_MODE.
		SharedPreferences prefs = screen.getSharedPreferences("com.drabetec.doelsumbangberkah.AudioActivity", 0);
		tap(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));

		// Each tap advances the repeat mode, going from off to one track and then to all tracks,
		// as the two toasts show.
		tap(R.id.indicator_repeat_box);
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		tap(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));

		// The menu items set a mode directly instead of cycling it, and the screen's playlist
		// takes the new mode.
		host.menu(screen, R.id.shuffle_mode_off);
		host.menu(screen, R.id.repeat_mode_single);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
	}

	@Test
	public void trackInfoOfAnAsset() {
		// Every descriptor (the asset's) reads as one source with these tags.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// Tags for that single source; TrackInfoCallback shows the artist and year, and the test
		// checks both.
		DataSource asset = DataSource.toDataSource("asset");
		ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_YEAR, "2013");
		// Row 0 is an asset, so its tags are read locally and TrackInfoCallback swaps the spinner
		// for the info dialog.
		contextMenu(0, R.string.audio_context_menu_track_info);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View info = dialog.getWindow().getDecorView();
		assertTrue(dialog.isShowing() && screen.showingTrackInfo);
		assertEquals("Sine Tone", text(info, R.id.title_text));
		assertEquals("Band", text(info, R.id.artist_text));
		assertEquals("2013", text(info, R.id.year_text));
		assertEquals("A 440 Hz tone bundled with the app", text(info, R.id.description_text));
		// The Shoutcast line stays hidden for an asset, whose callback leaves that text empty.
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		// The positive button reaches TrackInfoOkListener, which clears showingTrackInfo.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(screen.showingTrackInfo);
	}

	/**
	 * Recreated while fetching, before its playlist has loaded again. Robolectric keeps no managed
	 * dialogs, so the saved state gets the spinner as Android saves it.
	 */
	@Test
	public void trackInfoOfAnAssetAfterRecreationWhileThePlaylistLoads() {
		// Without a settle the fetch is still pending, so the latest dialog is the spinner, dialog
		// 3, which TrackInfoCallback would remove.
		pick(0, R.string.audio_context_menu_track_info);
		Bundle saved = new Bundle();
		// Walks the activity through to destroy, collecting its saved state on the way.
		controller.pause().stop().saveInstanceState(saved).destroy();
		Bundle dialogs = new Bundle();
		// These keys copy the layout of Activity's managed dialog state: a list of dialog ids and
		// one bundle for each id.
		dialogs.putIntArray("android:savedDialogIds", new int[] { 3 });
		dialogs.putBundle("android:dialog_3", ShadowDialog.getLatestDialog().onSaveInstanceState());
		saved.putBundle("android:savedDialogs", dialogs);
		// Builds a new activity from the same intent and runs create, start, restore and resume on
		// the saved bundle.
		screen = Robolectric.buildActivity(Audio133171.class, controller.getIntent()).setup(saved).get();
		// Settling lets the playlist load again and the track info fetch finish in the new
		// instance.
		host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && screen.showingTrackInfo);
		assertEquals("Sine Tone", text(dialog.getWindow().getDecorView(), R.id.title_text));
	}

	/** Robolectric prepares a managed dialog only when creating it, so this is a test of its own. */
	@Test
	public void trackInfoOfTheLiveStream() throws Exception {
		// Binds the host and port that REMOTE also uses; StreamInfoTask asks this host for
		// /7.html.
		server = HttpServer.create(new InetSocketAddress("localhost", 8917), 0);
		server.createContext("/7.html", exchange -> {
			// StreamInfoTask strips the tags, leaving the comma-separated status line. The
			// assertions read its fields back: 3 and 2 as the listener counts, 128 as the bitrate,
			// and the last field as the song.
			byte[] body = "<html><body>3,1,5,32,2,128,Band - Song</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Row 3 is the live stream. Settling lets the status page be fetched and the dialog be
		// shown.
		contextMenu(3, R.string.audio_context_menu_track_info);
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String title = text(info, R.id.title_text);
		// For a stream the title shows the row's title first and the song from the status page
		// last.
		assertTrue(title, title.startsWith("Live Stream") && title.endsWith("Band - Song"));
		String status = text(info, R.id.shoutcast_text);
		assertTrue(status, status.startsWith("Stream is online") && status.contains("Current listeners: 3 / 2")
				&& status.endsWith("Bitrate: 128 kbps"));
		// A stream has no tags, so the artist line is hidden and the Shoutcast status shows
		// instead.
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
	}

	@Test
	public void soundTypesGoToSetRingtoneServiceAndErrorsToast() {
		// The screen checks that storage is mounted before it starts SetRingtoneService.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextMenu(0, R.string.audio_context_menu_ringtone);
		contextMenu(1, R.string.audio_context_menu_notification_sound);
		contextMenu(0, R.string.audio_context_menu_alarm_sound);
		// The intents come back in the order the three menu entries were picked.
		List<Intent> sent = host.started(SetRingtoneService.class);
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] titles = { "Sine Tone", "Rising Sweep", "Sine Tone" };
		assertEquals(3, sent.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(types[i], sent.get(i).getIntExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, -1));
			assertEquals(titles[i], ((AudioItem) sent.get(i).getParcelableExtra(SetRingtoneService.EXTRA_AUDIO_ITEM)).getTitle());
			// The folder extra is the screen's asset folder, which SetRingtoneService puts before
			// an asset's path.
			assertEquals("Audio133171", sent.get(i).getStringExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER));
		}
		// The harness ran the started service, so the last request, the alarm sound, became the
		// default.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

		// A live stream is refused by the screen itself, with a toast and no intent.
		contextMenu(3, R.string.audio_context_menu_ringtone);
		assertEquals("A live stream cannot be set as ringtone.", ShadowToast.getTextOfLatestToast());
		// With storage removed the screen refuses too, so the count of started intents stays at
		// three.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(0, R.string.audio_context_menu_alarm_sound);
		assertEquals("Unable to set as alarm sound: no external storage is available.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, host.started(SetRingtoneService.class).size());
	}

	@Test
	public void shareFromARowAndFromTheMenu() {
		// Sharing the remote row adds its url after the title.
		contextMenu(2, R.string.audio_context_menu_share);
		Intent share = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " Listening to Remote Chime " + REMOTE, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));

		// Sharing from the menu uses the playing track; for the asset in row 0 the text carries no
		// url.
		host.tapRow(screen, 0);
		host.menu(screen, R.id.share);
		share = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " Listening to Sine Tone", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void refreshExpandsAgainAndReturningLoadsTheSavedList() {
		Playlist before = screen.playlist;
		// Refresh expands the arrays again, adding a second EXPAND and giving the screen a new
		// Playlist object.
		host.menu(screen, R.id.refresh);
		assertEquals(List.of(MANAGER + "LOAD", MANAGER + "EXPAND", MANAGER + "EXPAND"), actions(Audio133171_PlaylistManager.class));
		assertNotSame(before, screen.playlist);
		assertEquals(4, screen.getListAdapter().getCount());

		// Back to the screen within a day: the saved file is loaded.
		controller.stop();
		// Settling after the stop lets the SAVE run before the screen comes back.
		host.settle();
		// Returning to the screen loads the saved file instead of expanding the arrays again.
		controller.restart();
		host.settle();
		// Leaving saves the list; returning loads it, and the screen saves what it loaded.
		assertEquals(List.of(MANAGER + "SAVE", MANAGER + "LOAD", MANAGER + "SAVE"),
				actions(Audio133171_PlaylistManager.class).subList(3, 6));
		// The loaded list is announced with a broadcast whose action ends in PLAYLIST_LOADED.
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(intent -> intent.getAction().endsWith("PLAYLIST_LOADED")));
		assertEquals("Remote Chime", text(row(screen, 2), R.id.row_title));
	}

	@Test
	public void aboutDialogAndGoToCurrentTrack() {
		// The about dialog is the latest one shown, with its own title.
		host.menu(screen, R.id.about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About Audio Playlists", shadowOf(about).getTitle().toString());

		// With nothing playing, going to the current track only shows a toast.
		host.menu(screen, R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowUntilStop() {
		host.tapRow(screen, 2);
		tap(R.id.pause);
		// Clears earlier toasts, so the count below shows that going to the track of a paused
		// player raises none.
		ShadowToast.reset();
		host.menu(screen, R.id.goto_current_track);
		// A paused track still counts as current, so its row is selected.
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());

		// After a stop there is no current track, and the toast comes back.
		host.menu(screen, R.id.stop);
		host.menu(screen, R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherPlaylistsPlaybackLeavesTheControlsAndPrevNextMoveTheCursor() {
		// A second playlist is built from Audio133172's arrays, so the service plays a list that
		// belongs to another screen.
		Playlist other = new PlaylistExpander(screen).setName("Audio133172/playlist_593733_495624_133172")
				.setTrackResources(screen, R.array.Audio133172_track_files, R.array.Audio133172_track_titles,
						R.array.Audio133172_track_descriptions, R.array.Audio133172_track_types)
				.build();
		host.audioService.setPlaylist(other);
		// The play action goes straight to the service, as it would from outside this screen.
		host.audioService.onStartCommand(new Intent(host.audioService.getPlayAction()), 0, 1);
		host.settle();
		assertEquals("Low Tone", host.audioService.getNowPlayingText());
		// The controls ignore the other playlist's playback and keep showing the stopped state.
		assertEquals("", screenText(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.play));

		int index = screen.playlist.getCurrentIndex();
		// While another list plays, next only moves the screen's own cursor: two taps add 2 to the
		// index.
		tap(R.id.next);
		tap(R.id.next);
		assertEquals(index + 2, screen.playlist.getCurrentIndex());
		assertEquals("Low Tone", host.audioService.getNowPlayingText());
		// The service neither gets a start intent from these taps nor changes what it plays.
		assertTrue(actions(AudioService.class).isEmpty());
	}

	@Test
	public void cacheConnectionReconcilesTheCacheWithPlayback() {
		// The cache connection was made at launch, and this task reconciles the cache with
		// playback.
		assertNotNull(screen.cacheUpdateTask);
		// A stale entry: marked cached and playing, though nothing plays.
		host.cacheService.setFlag(REMOTE, true);
		// The entry is marked as playing although the player plays nothing.
		host.cacheService.setStatus(REMOTE, CacheState.PLAYING);

		// Stopping and restarting reconnects to the cache service, which runs the reconciliation
		// again.
		controller.stop();
		controller.restart();
		host.settle();
		// The stale entry is set back to STOPPED and loses its cached flag.
		assertEquals(CacheState.STOPPED, host.cacheService.getStatus(REMOTE));
		assertFalse(host.cacheService.isCached(REMOTE));
	}
}
