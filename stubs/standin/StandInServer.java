/*
 * Stand-in for the game's server, which is not part of this project. It runs on this machine beside
 * the client (start the client with "servaddr 127.0.0.1") and does only what lets the client's own
 * code run: over HTTP it serves the cache download (/cache/manifest, /cache/NAME) from a cache folder
 * and answers the update check (/update/version, /update/client.jar). It has no game logic.
 *
 * Usage: java -cp target/classes standin.StandInServer [--cache DIR] [--http-port N] [--update JAR BUILD]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class StandInServer {
	final File cacheDir;
	final File updateJar;
	final int updateBuild;
	private HttpServer http;

	public StandInServer(File cacheDir, File updateJar, int updateBuild) {
		this.cacheDir = cacheDir;
		this.updateJar = updateJar;
		this.updateBuild = updateBuild;
	}

	/** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the HTTP port. */
	public int start(int httpPort) throws IOException {
		cacheDir.mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 16);
		http.createContext("/cache/", this::serveCache);
		http.createContext("/update/", this::serveUpdate);
		http.start();
		log("http on port " + http.getAddress().getPort() + ", cache " + cacheDir.getAbsolutePath());
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	private void serveCache(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/cache/".length());
		if (name.equals("manifest")) {
			StringBuilder manifest = new StringBuilder();
			File[] files = cacheDir.listFiles(File::isFile);
			Arrays.sort(files);
			for (File file : files) {
				manifest.append(file.getName()).append(' ').append(file.length()).append('\n');
			}
			send(exchange, 200, manifest.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(cacheDir, name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private void serveUpdate(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/update/".length());
		if (name.equals("version")) {
			send(exchange, 200, (updateJar == null ? "0" : String.valueOf(updateBuild)).concat("\n").getBytes(StandardCharsets.UTF_8));
		} else if (name.equals("client.jar") && updateJar != null) {
			send(exchange, 200, Files.readAllBytes(updateJar.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void log(String message) {
		System.out.println("[stand-in] " + message);
	}

	public static void main(String[] args) throws IOException {
		File cache = new File("standin-cache");
		int httpPort = 80;
		File jar = null;
		int build = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--cache")) {
				cache = new File(args[++i]);
			} else if (args[i].equals("--http-port")) {
				httpPort = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--update")) {
				jar = new File(args[++i]);
				build = Integer.parseInt(args[++i]);
			}
		}
		new StandInServer(cache, jar, build).start(httpPort);
	}
}
