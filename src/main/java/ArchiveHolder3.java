final class ArchiveHolder3 {
	/** The server's checksum table, built by loading stage 3. */
	static ArchiveIndex archiveIndex;
}
