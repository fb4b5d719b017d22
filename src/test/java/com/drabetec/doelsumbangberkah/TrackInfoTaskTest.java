/*
 * Runs StreamInfoTask, StreamLoadTask and MetadataTask as AsyncTasks with a Recorder as their
 * callback. Status pages come from a local JDK HttpServer, and tags from
 * ShadowMediaMetadataRetriever entries keyed by url or file descriptor. Each run waits on the
 * task's get() and then idles the main looper so its result is delivered. The Recorder appends
 * every callback to one shared list, so a test sees both the count and the order of calls. Servers
 * started during a test are stopped after it.
 */
package com.drabetec.doelsumbangberkah;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The track info tasks: a live stream's /7.html status, and the tags of a remote file and of an
 * asset, each handed to the screen's callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * Holds the file that stands behind the asset descriptor; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<HttpServer> servers = new ArrayList<>();
	private final List<Object> calls = new ArrayList<>();

	/** Records every call a task makes, as the screens' callbacks receive them. */
	private final class Recorder implements ErrorCallback, MetadataListener {
		/**
		 * The three callbacks append to the same calls list, so a mixed sequence such as an error
		 * code and then a result keeps its order.
		 */
		public void onTrackInfo(PlayResult playResult) { calls.add(playResult); }
		/**
		 * Errors are recorded as "url code", e.g. the stream url followed by " -1".
		 */
		public void onError(String url, int code) { calls.add(url + " " + code); }
		public void onMetadataLoaded(Metadata metadata) { calls.add(metadata); }
	}

	@After
	public void stopServers() {
		for (HttpServer server : servers) {
			// Delay 0 stops each server without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Serves page as /7.html on localhost (nothing at all when null); returns the stream's url. */
	private String serve(String page) throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the url.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// With no context the server answers /7.html with 404.
		if (page != null) {
			server.createContext("/7.html", exchange -> {
				byte[] body = page.getBytes(StandardCharsets.UTF_8);
				// Fixed length from the UTF-8 byte count, so the client reads exactly the body.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		servers.add(server);
		// The task gets the stream's /live url, not the page's, and fetches /7.html from the same
		// host and port.
		return "http://localhost:" + server.getAddress().getPort() + "/live";
	}

	/** Runs the task to its end, delivers its result and returns the calls it made. */
	@SafeVarargs
	private final <P> List<Object> runAll(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		calls.clear();
		// get() waits for the background work only; the callback runs in onPostExecute, posted to
		// the main looper, hence the idle.
		task.execute(params).get();
		shadowOf(Looper.getMainLooper()).idle();
		return calls;
	}

	/** Runs the task to its end, delivers its result and returns the one call it made. */
	@SafeVarargs
	private final <P> Object run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
		List<Object> made = runAll(task, params);
		// Fails if the task made no call or more than one.
		assertEquals(1, made.size());
		return made.get(0);
	}

	@Test
	public void statusPageGivesPlayResult() throws Exception {
		// Fields in order: current listeners, status, peak, max, unique, bitrate, then the title,
		// which takes the rest, commas included: "Band - Song, live".
		String url = serve("<html><body>3,1,5,32,2,128,Band - Song, live</body></html>");
		PlayResult result = (PlayResult) run(new StreamInfoTask(new Recorder()), url);
		assertEquals(3, result.getCurrentListeners());
		assertEquals(1, result.getStatus());
		assertEquals(5, result.getPeakListeners());
		assertEquals(32, result.getMaxListeners());
		assertEquals(2, result.getUniqueListeners());
		assertEquals(128, result.getBitrate());
		assertEquals("Band - Song, live", result.getSongTitle());
	}

	@Test
	public void badStatusPageGivesErrorCodesThenAnEmptyResult() throws Exception {
		String missing = serve(null);
		// A missing page gives code -1 and a page without the fields gives -3, each followed by an
		// empty result, so the screen receives two calls.
		assertEquals(List.of(missing + " -1", PlayResult.empty()), runAll(new StreamInfoTask(new Recorder()), missing));
		String malformed = serve("<html><body>stream offline</body></html>");
		assertEquals(List.of(malformed + " -3", PlayResult.empty()), runAll(new StreamInfoTask(new Recorder()), malformed));
	}

	@Test
	public void tasksHandRetrieverTags() throws Exception {
		String uri = "http://localhost:8917/song.ogg";
		// Tags keyed by the url string, which is what StreamLoadTask hands to the retriever.
		ShadowMediaMetadataRetriever.addMetadata(uri, METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(uri, METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(uri, METADATA_KEY_YEAR, "2013");
		Metadata remote = (Metadata) run(new StreamLoadTask(new Recorder()), uri);
		assertEquals("Band", remote.getArtist());
		assertEquals("Album", remote.getAlbum());
		assertEquals("2013", remote.getYear());

		String broken = "http://localhost:8917/broken.ogg";
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
		// assertSame: a failing retriever yields the shared Metadata.empty() instance.
		assertSame(Metadata.empty(), run(new StreamLoadTask(new Recorder()), broken));

		// An asset without a track artist shows its album artist.
		File file = tmp.newFile("asset.ogg");
		// The content is never parsed; the shadow retriever answers by descriptor, offset and
		// length.
		Files.write(file.toPath(), new byte[64]);
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		// Keyed by the same descriptor, offset 0 and full length that the task passes to the
		// retriever.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), 0, file.length()),
				METADATA_KEY_ALBUMARTIST, "Album Band");
		Metadata asset = (Metadata) run(new MetadataTask(new Recorder()), new AssetFileDescriptor[] { afd });
		// The file has an album artist but no artist tag, and getArtist returns the album artist.
		assertEquals("Album Band", asset.getArtist());
	}

	@Test
	public void cancelledTaskCallsNothing() throws Exception {
		String url = serve("<html><body>3,1,5,32,2,128,Song</body></html>");
		List<AsyncTask<String, ?, ?>> tasks = new ArrayList<>();
		tasks.add(new StreamInfoTask(new Recorder()));
		tasks.add(new StreamLoadTask(new Recorder()));
		for (AsyncTask<String, ?, ?> task : tasks) {
			// Cancelled after the work is done, before the result reaches the main thread.
			task.execute(url).get();
			((PendingTrackTask) task).cancel(true);
			// AsyncTask delivers onCancelled instead of onPostExecute for a cancelled task, so
			// idling runs no callback.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(calls.isEmpty());
	}
}
