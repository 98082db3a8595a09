/** Loader over a pair of archives (indexes 24 and 25), as ArchiveCache reads them, reporting to its DataHolder. */
final class ProgressLoader {
	private final OpcodeCache primary;
	private final OpcodeCache secondary;
	private final DataHolder listener;

	/**
	 * Only keeps the two archives and the listener; nothing is read here.
	 */
	ProgressLoader(int language, OpcodeCache primary, OpcodeCache secondary, DataHolder listener) {
		this.primary = primary;
		this.secondary = secondary;
		this.listener = listener;
	}
}
