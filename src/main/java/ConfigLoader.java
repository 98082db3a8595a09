final class ConfigLoader {
	/** Archive (index 30) and output the streamed audio is set up with at loading stage 12. */
	static OpcodeCache archive;
	static AudioHandler output;

	static final void loadConfig(boolean guard, OpcodeCache archive, AudioHandler output) {
		// Each call replaces the archive and output set by the one before.
		ConfigLoader.archive = archive;
		ConfigLoader.output = output;
	}
}
