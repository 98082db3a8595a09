final class SessionData {
	/** The session key of a session-token login (sent instead of a password). */
	static long sessionKey;
}
