final class ClientEnvironment {
	/** The server environment the client runs against. */
	static DisplayModeFlags current;
}
