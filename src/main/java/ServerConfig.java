/** A server address: the login server and the active game/lobby server. */
final class ServerConfig {
	static ServerConfig loginServer;
	static ServerConfig activeServer;
	/** Collect garbage during heavy interface loading when memory is short. */
	static boolean gcOnHighMemory;
	String host;
	int port;
	/** Added to the development ports (7000 for news). */
	int portOffset;

	ServerConfig(String host, int port, int portOffset) {
		this.host = host;
		this.port = port;
		this.portOffset = portOffset;
	}
}
