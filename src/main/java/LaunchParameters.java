/** Values the client is launched with (the loader applet's parameters, read by client.init). */
final class LaunchParameters {
	/** "sskey": a percent- and Base64-encoded base-37 name + session key for a session login; null when none. */
	static String sessionToken;
	/** "settings": the "/p=" segment of the server url (PrimaryNativeHeap.buildServerUrl) and the settings cookie; null leaves it out. */
	static String settings;
}
