/** Scene settings of one region plane (zoom, level, default value); the static sends client notices. */
final class ClientMessenger {
	static IncomingPacket incomingOpcode = new IncomingPacket(30, -2);
	int zoom;
	int level;
	int defaultValue;

	ClientMessenger(int zoom, int level, int defaultValue) {
		this.zoom = zoom;
		this.level = level;
		this.defaultValue = defaultValue;
	}

	/** Writes a client notice (e.g. an error report, channel 16) to the standard error stream. */
	static final void sendMessage(int channel, String text) {
		// Every line starts with the channel in brackets, e.g. "[16] text"; a null text prints as
		// "null".
		System.err.println("[" + channel + "] " + text);
	}
}
