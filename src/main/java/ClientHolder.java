/** The running game applet and its host information. */
final class ClientHolder {
	static client client;
	/**
	 * This carries out the links the server sends (ConnectionManager.handle,
	 * ValueTransformer.openUrl).
	 */
	static ClientInfo clientInfo;
}
