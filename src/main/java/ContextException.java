/** A runtime exception that gathers context strings as it is rethrown. */
final class ContextException extends RuntimeException {
	/**
	 * Not final, so more context can be added as the exception is rethrown.
	 */
	String context;

	ContextException(Throwable cause, String context) {
		super(cause);
		this.context = context;
	}
}
