/** A toolkit could not present its frame (lost surface, canvas gone). */
class ToolkitException extends RuntimeException {
	ToolkitException() {
	}

	ToolkitException(String message) {
		super(message);
	}
}
