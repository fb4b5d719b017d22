/*
 * Starts and binds AudioService through a Robolectric service controller, hands it a playlist
 * built from resource arrays and then drives it with the same start-command intents the screens
 * send. A receiver on the application context turns each broadcast into a short string in events.
 * Each test then compares the ordered list it gets from takeEvents, which also empties it. The
 * shadow media player gives every source a 2000 ms length and no preparation delay, so one idle of
 * the main looper takes a track from Preparing to Playing, and idling 2000 ms reaches its end.
 * setUp hands over the playlist and calls configure before any command is sent.
 */
package com.drabetec.doelsumbangberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService started and bound as a screen does it, playing Audio133171's playlist (two
 * assets, a remote file, a live stream; every track lasts two seconds). The broadcasts are
 * read by a receiver registered with the screens' filter.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Every action, broadcast and extra name below is this prefix plus a suffix, e.g. PREFIX +
	 * "broadcast.ERROR".
	 */
	private static final String PREFIX = "com.drabetec.doelsumbangberkah.";
	/**
	 * Only used as a data-source key for the shadow player's scheduled failure; nothing is fetched
	 * from it.
	 */
	private static final String REMOTE = "http://localhost:8917/remote1.ogg";
	private static final String LIVE = "http://localhost:8917/live";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled on the main looper by the receiver; tests read it only through takeEvents after
	 * idling.
	 */
	private final List<String> events = new ArrayList<>();
	private ServiceController<AudioService> controller;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// MediaInfo(duration, preparationDelay): 2000 ms long, prepared at once, for every source
		// until a test replaces the provider.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		playlist = build();
		Intent start = new Intent(PREFIX + "audio.action.START", null, context, AudioService.class);
		// create and bind only: onStartCommand does not run until send, so the service starts with
		// no command handled.
		controller = Robolectric.buildService(AudioService.class, start).create().bind();
		service = controller.get();
		service.setPlaylist(playlist);
		// syncPlaylist follows setPlaylist here just as in
		// aPlaylistHandedOverFollowsTheActiveTrackOnly, where it aligns the new playlist's index
		// and state with the player.
		service.syncPlaylist();
		service.configure(true);

		IntentFilter filter = new IntentFilter(PREFIX + "broadcast.STATE_CHANGED");
		for (String name : new String[] { "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR" }) {
			filter.addAction(PREFIX + "broadcast." + name);
		}
		// An intent that carries the default category matches only if the filter lists it; intents
		// with no category match either way.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Leaves the short name, e.g. "...broadcast.TRACK_CHANGED" becomes
				// "TRACK_CHANGED".
				String name = intent.getAction().substring((PREFIX + "broadcast.").length());
				if (name.equals("STATE_CHANGED")) {
					// What a screen shows on Preparing: the service's text at that moment.
					events.add(intent.getStringExtra(PREFIX + "extra.STATE") + " " + service.getNowPlayingText());
				} else if (name.equals("POSITION_CHANGED")) {
					// -1 in the text shows the broadcast lacked the position extra.
					events.add("POSITION " + intent.getIntExtra(PREFIX + "extra.SEEK_POSITION", -1));
				} else if (name.equals("NOW_PLAYING_TEXT_CHANGED")) {
					events.add("TEXT " + intent.getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT"));
				} else if (name.equals("ERROR")) {
					events.add("ERROR " + intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
				} else {
					// TRACK_CHANGED has no extra worth recording, so only its name is kept.
					events.add(name);
				}
			}
		}, filter);
	}

	/**
	 * The same four-track playlist as PlaylistTest's, without type, order or repeat settings.
	 */
	private Playlist build() {
		return new PlaylistExpander(context).setName("Audio133171/playlist_593733_495624_133171")
				.setTrackResources(context, R.array.Audio133171_track_files, R.array.Audio133171_track_titles,
						R.array.Audio133171_track_descriptions, R.array.Audio133171_track_types)
				.build();
	}

	// Sends an action as the screens do, with TRACK_INDEX for PLAY, and lets the main looper run.
	private void send(String action, int index) {
		// An index below zero sends no TRACK_INDEX extra, which is how PAUSE, NEXT, PREV and STOP
		// are sent.
		Intent intent = new Intent(action, null, context, AudioService.class);
		if (index >= 0) {
			intent.putExtra(PREFIX + "extra.TRACK_INDEX", index);
		}
		// flags 0, start id 1 on every call; the controller reuses the service instance created in
		// setUp.
		controller.withIntent(intent).startCommand(0, 1);
		// Broadcasts and player callbacks are posted to the main looper; without this idle, events
		// would still be empty when asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void play(int index) {
		send(service.getPlayAction(), index);
	}

	// Runs the main looper to the end of the track playing now.
	private void endTrack() {
		// 2000 ms matches the length the media info provider gives every track, so the completion
		// callback fires within this idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private List<String> track(String title) {
		// The order one track start produces, e.g. track("Sine Tone") is TRACK_CHANGED, TEXT Sine
		// Tone, Preparing Sine Tone, Playing Sine Tone.
		return Arrays.asList("TRACK_CHANGED", "TEXT " + title, "Preparing " + title, "Playing " + title);
	}

	private List<String> takeEvents() {
		// Copies before clearing, so the returned list holds only the events since the previous
		// call.
		List<String> taken = new ArrayList<>(events);
		events.clear();
		return taken;
	}

	@Test
	public void playingAnAssetAnnouncesPreparingThenPlaying() {
		assertTrue(service.isIdle());
		// -1 means no track is loaded yet; after play it becomes the 2000 ms from the provider.
		assertEquals(-1, service.getDuration());
		play(0);

		assertEquals(track("Sine Tone"), takeEvents());
		assertTrue(service.isPlaying() && service.hasTrack() && !service.isStreaming());
		assertEquals(2000, service.getDuration());
		assertEquals(PlaybackState.Playing, playlist.getPlayerState());
		assertEquals("Sine Tone", service.getCurrentItem().getTitle());
	}

	@Test
	public void pauseThenPlayResumesTheSameTrack() {
		play(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		send(service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getState());
		int position = service.getPosition();
		// 700 ms of looper time has passed while playing, so the position is at least that.
		assertTrue(position >= 700);

		takeEvents();
		play(0);
		// Resuming a paused track sends only the Playing state, not a new TRACK_CHANGED or
		// Preparing, and keeps the position.
		assertEquals(Arrays.asList("Playing Sine Tone"), takeEvents());
		assertEquals(position, service.getPosition());
	}

	@Test
	public void nextAndPreviousPlayTheNeighbouringTracks() {
		play(0);
		takeEvents();
		send(service.getNextAction(), -1);
		assertEquals(track("Rising Sweep"), takeEvents());
		assertEquals(1, playlist.getCurrentIndex());

		send(service.getPrevAction(), -1);
		// From index 1 the first PREV reaches 0 and the second wraps to the last track, index 3,
		// the live stream.
		send(service.getPrevAction(), -1);
		assertEquals(3, playlist.getCurrentIndex());
		assertTrue(service.isPlaying() && service.isStreaming());
	}

	@Test
	public void aPlaylistHandedOverFollowsTheActiveTrackOnly() {
		play(1);
		Playlist loaded = build();
		service.setPlaylist(loaded);
		service.syncPlaylist();
		// While playing, the handed-over playlist takes the service's active index and state.
		assertEquals(1, loaded.getCurrentIndex());
		assertEquals(PlaybackState.Playing, loaded.getPlayerState());

		// Stopped: the screen's cursor stays where the user moved it.
		send(service.getStopAction(), -1);
		Playlist moved = build();
		moved.setCurrentIndex(2);
		service.setPlaylist(moved);
		service.syncPlaylist();
		// Once stopped, sync keeps the index the new playlist already had (2) instead of the last
		// played one (1).
		assertEquals(2, moved.getCurrentIndex());
		assertEquals(PlaybackState.Stopped, moved.getPlayerState());
	}

	@Test
	public void theEndOfATrackFollowsTheRepeatMode() {
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		play(3);
		takeEvents();
		endTrack();
		// ALL_TRACKS: the end of track 3 wraps round to track 0.
		assertEquals(track("Sine Tone"), takeEvents());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		endTrack();
		// ONE_TRACK: track 0 ends and starts again.
		assertEquals(track("Sine Tone"), takeEvents());

		service.setRepeatMode(RepeatMode.OFF);
		// The service passes its repeat mode on to the playlist it holds.
		assertEquals(RepeatMode.OFF, playlist.getRepeatMode());
		endTrack();
		assertEquals(track("Rising Sweep"), takeEvents());
		play(3);
		takeEvents();
		endTrack();
		// OFF at the last track: it stops with no TRACK_CHANGED, drops the track and reports
		// position -1.
		assertEquals(Arrays.asList("Stopped Live Stream"), takeEvents());
		assertTrue(service.isStopped() && !service.hasTrack());
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void seekAnnouncesTheNewPosition() {
		play(1);
		takeEvents();
		service.seekTo(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// A seek gives exactly one POSITION_CHANGED broadcast and no state change.
		assertEquals(Arrays.asList("POSITION 1500"), takeEvents());
		assertEquals(1500, service.getPosition());
	}

	@Test
	public void aSourceThatFailsStopsAndSendsError() {
		// The shadow player throws this IOException when the remote source is set; its message
		// appears in parentheses in the ERROR text.
		ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("refused"));
		play(2);
		assertEquals(Arrays.asList("TRACK_CHANGED", "TEXT Remote Chime", "Preparing Remote Chime", "Stopped Remote Chime",
				"ERROR Unable to play Remote Chime (refused)"), takeEvents());

		// The player reports an error half a second into the live stream.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
			if (source.equals(DataSource.toDataSource(LIVE))) {
				// At 500 ms into playback the shadow player reports an error with what 1 and extra
				// -1004, which the service prints as "error 1, -1004".
				info.scheduleErrorAtOffset(500, 1, -1004);
			}
			return info;
		});
		play(3);
		takeEvents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(Arrays.asList("Stopped Live Stream", "ERROR Unable to play Live Stream (error 1, -1004)"), takeEvents());
		assertTrue(service.isStopped());
	}

	@Test
	public void stopsItselfOnceStoppedAndUnboundWhileTheFlagIsOn() {
		// A user's command cleared the flag: the service outlives the screen.
		play(0);
		// With the flag cleared, neither unbinding nor stopping makes the service stop itself.
		service.setStopSelf(false);
		controller.unbind();
		send(service.getStopAction(), -1);
		assertFalse(shadowOf(service).isStoppedBySelf());

		controller.rebind();
		// configure(true) is called again after rebinding, and after that the service stops itself
		// once it is both unbound and stopped.
		service.configure(true);
		play(0);
		controller.unbind();
		// Still playing when unbound, so it keeps running until the STOP below.
		assertFalse(shadowOf(service).isStoppedBySelf());
		send(service.getStopAction(), -1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
