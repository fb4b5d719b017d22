package com.drabetec.doelsumbangberkah;

import static com.drabetec.doelsumbangberkah.ScreenHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens' UI utilities: the background image loader and its cache, the elapsed-time blinker
 * and the list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources resources = context.getResources();

	/** Waits for the loader's queue to drain, then runs the deliveries it posted. */
	private static void drainImageQueue() throws Exception {
		FutureTask<Void> done = new FutureTask<>(() -> { }, null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void imageLoadsThroughQueueThenFromCache() throws Exception {
		ImageView first = new ImageView(context);
		ImageLoader.load(first, resources, R.drawable.audio133174_background_image);
		assertNull(first.getDrawable());
		drainImageQueue();
		assertNotNull(first.getDrawable());
		// Position 2 of R.array.background_images is now cached.
		assertTrue(ImageLoader.instance.imageCache.hasDrawable(2));

		// A marker bitmap under that position shows that the next load is served from the cache.
		Bitmap marker = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		ImageLoader.instance.imageCache.putDrawable(2, new BitmapDrawable(resources, marker));
		ImageView second = new ImageView(context);
		ImageLoader.load(second, resources, R.drawable.audio133174_background_image);
		drainImageQueue();
		assertSame(marker, ((BitmapDrawable) second.getDrawable()).getBitmap());

		// A drawable that is not in the array is never delivered.
		ImageView other = new ImageView(context);
		ImageLoader.load(other, resources, R.drawable.btn_play);
		drainImageQueue();
		assertNull(other.getDrawable());
	}

	@Test
	public void adapterMarksOnlyTheCurrentRow() {
		Playlist playlist = new Playlist("Audio133171/test", "Test", "", Arrays.asList(
				new AudioItem("track1.ogg", "One", "First", null, null, null, PlayerType.ASSET),
				new AudioItem("track2.ogg", "Two", "Second", null, null, null, PlayerType.ASSET)), null, null);
		playlist.setCurrentIndex(1);
		playlist.setPlayerState(PlaybackState.Paused);
		PlaylistAdapter adapter = new PlaylistAdapter(context, null, R.layout.audio_list_row_audio133171);
		assertEquals(0, adapter.getCount());
		adapter.setPlaylist(playlist);
		assertEquals(2, adapter.getCount());

		FrameLayout parent = new FrameLayout(context);
		View row = adapter.getView(0, null, parent);
		assertEquals("One", text(row, R.id.row_title));
		assertEquals("First", text(row, R.id.row_description));
		assertEquals("", text(row, R.id.row_state));
		// The recycled row is refilled for the current track.
		row = adapter.getView(1, row, parent);
		assertEquals("Two", text(row, R.id.row_title));
		assertEquals("Paused", text(row, R.id.row_state));
	}
}
