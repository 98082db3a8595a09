final class Archive {
	/** The sprite index (= IndexHost.idx8, set by ViewportReset). */
	static OpcodeCache archive;
}
