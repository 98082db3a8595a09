/*
 * Stand-in for the game's server, which is not part of this project. It runs on this machine beside
 * the client (start the client with "servaddr 127.0.0.1") and does only what lets the client's own
 * code run: over HTTP it serves the cache download (/cache/manifest, /cache/NAME) from a cache folder
 * and answers the update check (/update/version, /update/client.jar); on the game port it serves
 * the client's file requests from the same cache folder (FileServer) and its login and game
 * connection (GameSession). A cache folder without a cache gets a small placeholder one
 * (PlaceholderCache). It has no game logic beyond StandInWorld's walking player and npcs.
 *
 * Usage: java -cp target/classes standin.StandInServer [--cache DIR] [--http-port N] [--port N] [--update JAR BUILD]
 * (GET /game/drop on the HTTP port closes the open game connections, as a lost server would;
 * GET /game/npc places a walking npc beside each logged-in player, see StandInWorld; GET
 * /game/root?id=N and /game/link?flags=F&url=U open a root interface or a link, see StandInControls.)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class StandInServer {
	/** The game revision the client speaks (its RevisionHolder.revision). */
	static final int REVISION = 614;
	/** The game port the client's ServerConfig.loginServer names. */
	static final int GAME_PORT = 43594;
	/**
	 * The key pair made for the stand-in that signs the checksum table; the client holds the
	 * public half (ClientRenderSettings.modulus, exponent 0x10001).
	 */
	static final BigInteger MODULUS = new BigInteger("bc89f911910cd0bb8e22cb31ebe3619b82fd66ce8e893eb3cdfe093edf8c3953935c0012a59ef9336043c9903b07a8ba8bb7aff97e604b070a23d3de9988e4898fc8d82ba14870f6060251c5d8d9e55334493559b3df8760375bc9ebda3d5f5fadf4daa2e03d101d360c6ddbcc64cdd74d0c87fc0add14d4b251cc3c64c050fd", 16);
	static final BigInteger PRIVATE_EXPONENT = new BigInteger("5b16155ca54519bae30a703ca807ec6a2338a568797858f0a93e67dd16473a92e408788889b76a11a61a59d0f293dab27539c32cb81f715fef482bddc93357a53fe5b991ba1359a4be6a32e8764c120cb9ba2f3cca87ffca5e6c79e2934e8d379634fed4fe19d3f972f42690a311592d4600aff90072a0186d8b25ecd0e4ad09", 16);
	final File cacheDir;
	final File updateJar;
	final int updateBuild;
	private HttpServer http;
	private ServerSocket game;
	private FileServer files;
	private final java.util.Set<Socket> sessions = java.util.concurrent.ConcurrentHashMap.newKeySet();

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
		http.createContext("/game/npc", exchange -> {
			StandInWorld.OPEN.forEach(StandInWorld::addNpc);
			send(exchange, 200, (StandInWorld.OPEN.size() + " npcs placed\n").getBytes(StandardCharsets.UTF_8));
		});
		StandInControls.register(http);
		http.createContext("/game/drop", exchange -> {
			int count = sessions.size();
			for (Socket session : sessions)
				session.close();
			send(exchange, 200, (count + " game connections closed\n").getBytes(StandardCharsets.UTF_8));
		});
		http.start();
		log("http on port " + http.getAddress().getPort() + ", cache " + cacheDir.getAbsolutePath());
		return http.getAddress().getPort();
	}

	/**
	 * Opens the cache folder (writing the placeholder cache if it has none) and serves the game
	 * port on 127.0.0.1; port 0 takes a free one. Returns the port.
	 */
	public int startGame(int port) throws IOException {
		DiskCache cache = new DiskCache(cacheDir);
		if (!cache.exists()) {
			log("no cache in " + cacheDir + ": writing the placeholder cache");
			PlaceholderCache.write(cache);
		}
		files = new FileServer(cache, PRIVATE_EXPONENT, MODULUS);
		game = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "stand-in game port");
		acceptor.setDaemon(true);
		acceptor.start();
		log("game port " + game.getLocalPort());
		return game.getLocalPort();
	}

	private void accept() {
		while (!game.isClosed()) {
			try {
				Socket socket = game.accept();
				Thread connection = new Thread(() -> serve(socket), "stand-in connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	/** The first byte tells the connection: 15 the file-request handshake, 16/18 a login. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			int opcode = in.readUnsignedByte();
			if (opcode == 15)
				files.serve(socket, in, in.readInt());
			else if (opcode == 16 || opcode == 18) {
				sessions.add(socket);
				try {
					new GameSession().serve(socket, in, opcode);
				} finally {
					sessions.remove(socket);
				}
			}
			else
				log("connection opened with unknown opcode " + opcode + ", closed");
		} catch (IOException e) {
			log("connection closed: " + e);
		}
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		try {
			if (game != null)
				game.close();
		} catch (IOException e) {
			/* already closed */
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

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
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
		int gamePort = GAME_PORT;
		File jar = null;
		int build = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--cache")) {
				cache = new File(args[++i]);
			} else if (args[i].equals("--http-port")) {
				httpPort = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--port")) {
				gamePort = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--update")) {
				jar = new File(args[++i]);
				build = Integer.parseInt(args[++i]);
			}
		}
		StandInServer server = new StandInServer(cache, jar, build);
		server.startGame(gamePort);
		server.start(httpPort);
	}
}
