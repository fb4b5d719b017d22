/*
 * Stand-in for the app's remote audio host and its Shoutcast server, for runs on this machine.
 * It serves the files of a folder (the REMOTE_FILE tracks), an endless live stream that loops one
 * of them at /live (the LIVE_STREAM tracks), and the Shoutcast v1 status page /7.html:
 *   <html><body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>
 * computed from its own /live connections and the settings below.
 *
 * Usage (JDK alone): java stubs/StreamServer.java PORT FOLDER [LIVE_FILE]
 *   e.g. java stubs/StreamServer.java 8917 stubs/media   (LIVE_FILE defaults to live.ogg)
 * It listens on the loopback address only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamServer {
	/** Settings reported by /7.html: the listener limit and the bitrate (kbit/s) /live is paced at. */
	static final int MAX_LISTENERS = 32;
	static final int BITRATE = 24;

	private final Path folder;
	private final Path liveFile;
	private final AtomicInteger current = new AtomicInteger();
	private final AtomicInteger peak = new AtomicInteger();
	private final Set<String> unique = ConcurrentHashMap.newKeySet();

	StreamServer(Path folder, Path liveFile) {
		this.folder = folder;
		this.liveFile = liveFile;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/StreamServer.java PORT FOLDER [LIVE_FILE]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		Path folder = Path.of(args[1]);
		Path liveFile = folder.resolve(args.length > 2 ? args[2] : "live.ogg");
		if (!Files.isRegularFile(liveFile)) {
			System.err.println("no live file: " + liveFile);
			System.exit(2);
		}
		StreamServer server = new StreamServer(folder, liveFile);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server::handle);
		// One thread per open request, so an endless /live does not hold up the others.
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("StreamServer: http://localhost:" + port + "/<file> from " + folder
				+ ", /live loops " + liveFile.getFileName() + ", status at /7.html");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/live")) {
				live(exchange);
			} else if (path.equals("/7.html")) {
				status(exchange);
			} else {
				file(exchange, path.substring(1));
			}
		}
	}

	/** Sends a file of the folder, or 404 for a missing one or a name outside it. */
	private void file(HttpExchange exchange, String name) throws IOException {
		Path file = folder.resolve(name).normalize();
		if (name.isEmpty() || !file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "not found: /" + name + "\n");
			return;
		}
		byte[] body = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", contentType(name));
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		exchange.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) {
			exchange.getResponseBody().write(body);
		}
	}

	/** Loops the live file's bytes at BITRATE until the client goes away, counting it as a listener. */
	private void live(HttpExchange exchange) throws IOException {
		byte[] bytes = Files.readAllBytes(liveFile);
		exchange.getResponseHeaders().set("Content-Type", contentType(liveFile.toString()));
		exchange.getResponseHeaders().set("icy-name", songTitle());
		exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
		exchange.sendResponseHeaders(200, 0);
		unique.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		peak.accumulateAndGet(current.incrementAndGet(), Math::max);
		int chunk = BITRATE * 1000 / 8 / 4; // a quarter second of audio
		try {
			OutputStream out = exchange.getResponseBody();
			for (int pos = 0, n;; pos = (pos + n) % bytes.length) {
				n = Math.min(chunk, bytes.length - pos);
				out.write(bytes, pos, n);
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException e) {
			// The client closed the stream.
		} finally {
			current.decrementAndGet();
		}
	}

	/** The Shoutcast v1 status line. */
	private void status(HttpExchange exchange) throws IOException {
		String line = current.get() + ",1," + peak.get() + "," + MAX_LISTENERS + "," + unique.size()
				+ "," + BITRATE + "," + songTitle();
		send(exchange, 200, "text/html", "<html><body>" + line + "</body></html>");
	}

	private String songTitle() {
		return liveFile.getFileName().toString();
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (lower.endsWith(".wav")) {
			return "audio/wav";
		} else if (lower.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}
}
