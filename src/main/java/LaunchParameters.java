final class LaunchParameters {
	static String sessionToken;
	/** The "/p=" segment of the server url (PrimaryNativeHeap.buildServerUrl); null leaves it out. */
	static String settings;
}
