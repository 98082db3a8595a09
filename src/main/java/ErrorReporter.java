final class ErrorReporter {
	// Reports an exception of a client thread on standard error.
	static final void reportClientError(String context, byte check, Throwable error) {
		System.err.println("client error" + (context == null ? "" : " " + context) + ": " + error);
		error.printStackTrace();
	}
}
