/*
 * Builds playlists from the resource arrays of two screens and checks how the current index moves
 * under each repeat mode and reason, how shuffle orders a full pass, and how playlists compare.
 * Each test builds its own playlists, so no state carries over between them.
 */
package com.drabetec.doelsumbangberkah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Playlist rules the screens rest on, on the app's own track arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private final Context context = RuntimeEnvironment.getApplication();

	// Four tracks: two assets, a remote file and a live stream.
	private Playlist build(PlayOrder playOrder, RepeatMode repeatMode) {
		return new PlaylistExpander(context).setName("Audio133171/playlist_593733_495624_133171")
				.setTrackResources(context, R.array.Audio133171_track_files, R.array.Audio133171_track_titles,
						R.array.Audio133171_track_descriptions, R.array.Audio133171_track_types)
				.setType(PlaylistType.AUTOMATIC).setPlayOrder(playOrder).setRepeatMode(repeatMode)
				.setOwnerClass("Audio133171").build();
	}

	@Test
	public void onlyPlaylistsWithNonAssetTracksAreExpandable() {
		// The first set of arrays is accepted and the second rejected, which the test name ties to
		// whether any track is not an asset.
		assertTrue(Playlist.isExpandable(context, R.array.Audio133171_track_types, R.array.Audio133171_track_files));
		assertFalse(Playlist.isExpandable(context, R.array.Audio133172_track_types, R.array.Audio133172_track_files));
	}

	@Test
	public void sequentialMovesFollowTheRepeatMode() {
		Playlist playlist = build(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		// A new playlist has no current track, and index 4 is past the last of four tracks.
		assertNull(playlist.getCurrentItem());
		assertNull(playlist.getItem(4));
		// previous with no current track lands on the last index, 3.
		playlist.previous();
		assertEquals(3, playlist.getCurrentIndex());
		// Off: the end of the last track stops, a manual move wraps.
		assertFalse(playlist.next(AdvanceReason.END_OF_TRACK));
		assertEquals(3, playlist.getCurrentIndex());
		// A manual move ignores the repeat mode and wraps from 3 to 0.
		assertTrue(playlist.next(AdvanceReason.MANUAL));
		assertTrue(playlist.isCurrentIndex(0));

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK: an end of track returns true but stays at 0, while a manual next still moves
		// on to 1.
		assertTrue(playlist.next(AdvanceReason.END_OF_TRACK));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.next(AdvanceReason.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(3);
		// ALL_TRACKS: the end of track 3 wraps to 0.
		assertTrue(playlist.next(AdvanceReason.END_OF_TRACK));
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shuffledMovesVisitEveryTrackOnceAndKeepTheTracks() {
		Playlist playlist = build(PlayOrder.SHUFFLE, RepeatMode.OFF);
		Playlist other = build(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		playlist.shuffle();
		Set<Integer> visited = new HashSet<>();
		// Under OFF, next returns false once the shuffled order is exhausted; the set collects
		// four distinct indices, one per track.
		while (playlist.next(AdvanceReason.END_OF_TRACK)) {
			visited.add(playlist.getCurrentIndex());
		}
		assertEquals(4, visited.size());
		int last = playlist.getCurrentIndex();
		// previous then next returns to the same index, so the shuffled order is retraced rather
		// than redrawn.
		playlist.previous();
		playlist.next(AdvanceReason.MANUAL);
		assertEquals(last, playlist.getCurrentIndex());

		// Same tracks in another order count for hasSameTracks, while isSame tells the two
		// playlists apart.
		assertTrue(playlist.hasSameTracks(other));
		assertFalse(playlist.isSame(other));
		assertFalse(playlist.hasSameTracks(null));
		assertFalse(playlist.hasSameTracks(new PlaylistExpander(context).setName("Audio133172/playlist_593733_495624_133172")
				.setTrackResources(context, R.array.Audio133172_track_files, R.array.Audio133172_track_titles,
						R.array.Audio133172_track_descriptions, R.array.Audio133172_track_types).build()));
	}
}
