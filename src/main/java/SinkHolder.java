final class SinkHolder {
	/** The client's audio output, null when sound is off. */
	static AudioHandler sink;
}
