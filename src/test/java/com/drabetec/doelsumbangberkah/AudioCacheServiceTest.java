/*
 * Exercises AudioCacheService end to end under Robolectric. Tests send it action intents, then
 * call await, which pumps deliver and the main looper until a bound call on the service reports
 * the expected state, and then read the broadcasts that were sent. The local HTTP server answers
 * three paths with 4000 bytes each: one path sends an HTML type, and one stalls halfway until the
 * release latch opens, so that download, type rejection and cancellation can each be reached. The
 * services map is shared by every helper, so a later intent for a class reaches the instance that
 * already exists.
 */
package com.drabetec.doelsumbangberkah;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives AudioCacheService through the intents the screens send and its bound calls. Services it
 * starts (FileDownloader, AudioCacheSaver, AudioCacheLoader) are run by deliver(), one instance per
 * class, as the system would; a small HTTP server on localhost stands in for the audio host.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Package prefix shared by every action, extra and broadcast name the services use.
     */
    private static final String P = "com.drabetec.doelsumbangberkah.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name; an entry lasts the whole test unless a test removes it, which
     * makes the next start build a new instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Opened by the cancel test or by stopServer; a single countdown lets every waiting slow reply
     * continue.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    /**
     * Increasing start id handed to each startCommand, numbering the starts across all services.
     */
    private int startId;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/a.ogg", exchange -> reply(exchange, "audio/ogg", false));
        server.createContext("/page", exchange -> reply(exchange, "text/html; charset=utf-8", false));
        server.createContext("/slow.ogg", exchange -> reply(exchange, "audio/ogg", true));
        server.start();
    }

    @After
    public void stopServer() {
        // Opening the latch first lets a handler that is still blocked on a slow reply finish now
        // instead of waiting out its 10 seconds.
        release.countDown();
        server.stop(0);
    }

    /** Sends 4000 bytes; a slow reply holds the second half back until release. */
    private void reply(HttpExchange exchange, String type, boolean slow) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The declared length is 4000, which the download test expects as the size of the cached
        // file.
        exchange.sendResponseHeaders(200, 4000);
        OutputStream out = exchange.getResponseBody();
        out.write(new byte[2000]);
        // The flush pushes the first 2000 bytes out, so a slow download is visible as DOWNLOADING
        // while the rest is held back.
        out.flush();
        try {
            if (slow) {
                // Waits at most 10 seconds, then sends the rest even if the latch was never
                // opened.
                release.await(10, TimeUnit.SECONDS);
            }
            out.write(new byte[2000]);
        } catch (InterruptedException | IOException e) {
            // the client went away
        }
        exchange.close();
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private Intent action(String name) {
        // An explicit intent names AudioCacheService as its component, and deliver uses that class
        // name to route the intent.
        return new Intent(P + "AudioCache.action." + name, null, app, AudioCacheService.class);
    }

    /** Starts the service as a screen does and returns the running instance. */
    private AudioCacheService start(Intent intent) throws Exception {
        app.startService(intent);
        deliver();
        // The instance is read from the stored controller, so later bound calls reach the same
        // object the intents went to.
        return (AudioCacheService) services.get(AudioCacheService.class.getName()).get();
    }

    /** Hands every started intent to its service, creating the service on first use. */
    private void deliver() throws Exception {
        Intent intent;
        // Drains Robolectric's queue of started-service intents, including intents that one
        // service started while handling an earlier one.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // Builds and creates the service only the first time; later intents for that class
                // reuse this controller.
                controller = Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            // Delivers the intent with flags 0 and the next start id.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs started services and main-thread broadcasts until done, while the workers run. */
    private void await(BooleanSupplier done) throws Exception {
        // Polls every 10 ms and fails after 10 seconds; downloads run off the main thread, so
        // their results appear only after waiting.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            deliver();
            // Idling the main looper runs the work that the services posted to it, including the
            // broadcasts the checks look for.
            shadowOf(getMainLooper()).idle();
        }
    }

    private Intent sent(String action) {
        // Returns the first broadcast with this action, or null if none was sent; broadcasts from
        // earlier in the test stay in the list.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void downloadIntentCachesTheFileAndDeleteIntentRemovesIt() throws Exception {
        String url = url("/a.ogg");
        AudioCacheService service = start(action("DOWNLOAD")
                .putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.AUTOPLAY", true));
        await(() -> service.getStatus(url) == CacheState.DOWNLOADED);

        File file = new File(service.getFilePath(url));
        // The full 4000-byte body must be on disk.
        assertEquals(4000, file.length());
        assertTrue(service.isCached(url));
        Intent downloaded = sent(P + "AudioCache.broadcast.DOWNLOADED");
        assertEquals(url, downloaded.getStringExtra(P + "extra.FROM_URI"));
        // The autoplay flag sent with the download request comes back on the DOWNLOADED broadcast.
        assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));

        start(action("DELETE").putExtra(P + "extra.FROM_URI", url));
        await(() -> sent(P + "AudioCache.broadcast.DELETED") != null);
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
        // After the delete, the status reads READY.
        assertEquals(CacheState.READY, service.getStatus(url));
    }

    @Test
    public void unacceptableMimeTypeIsAnError() throws Exception {
        String url = url("/page");
        AudioCacheService service = start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", url));
        await(() -> service.getStatus(url) == CacheState.ERROR);

        Intent error = sent(P + "FileDownloader.broadcast.ERROR");
        assertEquals(url, error.getStringExtra(P + "extra.FROM_URI"));
        // The error message must name the rejected content type.
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        assertFalse(new File(service.getFilePath(url)).exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        String url = url("/slow.ogg");
        AudioCacheService service = start(action("DOWNLOAD").putExtra(P + "extra.FROM_URI", url));
        // DOWNLOADING is observed while the server is still holding back the second half of the
        // body.
        await(() -> service.getStatus(url) == CacheState.DOWNLOADING);

        // The rest of the file is sent only after the cancel has reached the downloader.
        service.cancelDownload(url);
        deliver();
        release.countDown();
        await(() -> service.getStatus(url) == CacheState.CANCELLED);

        assertEquals(url, sent(P + "FileDownloader.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        // The absence of a DOWNLOADED broadcast shows that the released second half did not
        // complete the file.
        assertNull(sent(P + "FileDownloader.broadcast.DOWNLOADED"));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void savedCacheLoadsIntoANewServiceInstance() throws Exception {
        String url = url("/a.ogg");
        // START only brings the service up, so the entry is then set through bound calls.
        AudioCacheService first = start(action("START"));
        first.setPath(url, "/cache/a.ogg");
        first.setFlag(url, true);
        first.setStatus(url, CacheState.PAUSED);
        start(action("SAVE_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"));
        await(() -> sent(P + "AudioCache.broadcast.SAVED") != null);
        // Destroying and removing the controller makes the LOAD_CACHE start below build a new
        // instance.
        services.remove(AudioCacheService.class.getName()).destroy();

        AudioCacheService second = start(action("LOAD_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"));
        // mLoaded holds the name of the file the service last finished loading.
        await(() -> "test_cache.dat".equals(second.mLoaded));
        // The reference comparison shows that the state came from the saved file and not from the
        // first object.
        assertTrue(second != first);
        assertTrue(second.isCached(url));
        assertEquals("/cache/a.ogg", second.getFilePath(url));
        assertEquals(CacheState.PAUSED, second.getStatus(url));
    }

    @Test
    public void queueLoadSavesTheLoadedFileBeforeLoadingAnother() throws Exception {
        String url = url("/a.ogg");
        AudioCacheService service = start(action("START"));
        // A file never saved loads as an empty map.
        service.queueLoad("a_cache.dat");
        await(() -> "a_cache.dat".equals(service.mLoaded));
        service.setFlag(url, true);

        service.queueLoad("b_cache.dat");
        await(() -> "b_cache.dat".equals(service.mLoaded));
        // The freshly loaded file has no entry for the URL, so the flag did not carry over in
        // memory.
        assertFalse(service.contains(url));

        // Had b_cache.dat been loaded before a_cache.dat was saved, the entry would be lost.
        service.queueLoad("a_cache.dat");
        await(() -> "a_cache.dat".equals(service.mLoaded));
        assertTrue(service.isCached(url));
    }
}
