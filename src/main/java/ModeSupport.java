final class ModeSupport {
	/** Whether mode is the software renderer (0), the only one offered to low-memory clients. */
	static boolean matchesMode(int mode, int guard) {
		// guard is not read, and every mode other than 0 is rejected.
		return mode == 0;
	}
}
