/**
 * Prints plain messages to standard output and errors, with their exception, to standard error.
 */
final class DebugLog {
	static final void info(String message) {
		System.out.println(message);
	}

	static final void error(String message, Throwable error) {
		System.err.println(message + ": " + error);
	}
}
