final class InterfaceRedrawFlagsHolder {
	/** The sprite archive (index 8) the interface redraw pass reads, kept at loading stage 10. */
	static OpcodeCache archive;

	/**
	 * Only stores the archive; the flag is not read.
	 */
	static final void initCache(boolean guard, OpcodeCache archive) {
		InterfaceRedrawFlagsHolder.archive = archive;
	}
}
