/** Keeps the client from opening links to hosts other than the server it plays on. */
final class ClientExternalLinkGuard {
	static boolean shouldBlock(String url) {
		try {
			String host = new java.net.URL(url).getHost();
			return !host.equalsIgnoreCase(ServerConfig.activeServer.host);
		} catch (Exception malformed) {
			// A url that cannot be parsed, such as one with an unknown protocol, is always
			// blocked.
			return true;
		}
	}
}
