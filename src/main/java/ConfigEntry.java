/**
 * A world list entry as sorted by PlayerListUtils: list order, location labels, activity text,
 * player count, sort rank and flags (bit 0 members, 1 quick chat, 2 PvP, 3 loot share).
 */
class ConfigEntry {
	/**
	 * order -1 and textValue "-" stand until the entry is filled.
	 */
	int order = -1;
	String textValue = "-";
	int numericValue;
	int sortRank;
	int flags;
	Label[] labels;

	/** A named part of the entry (e.g. its location). */
	static final class Label {
		String label;
	}

	final Label getEntry(int index) {
		// labels is null on a new entry, and index must lie within it.
		return labels[index];
	}

	final boolean hasFlagA(int guard) {
		return (flags & 0x1) != 0;
	}

	final boolean hasFlagB(int guard) {
		return (flags & 0x2) != 0;
	}

	final boolean hasFlagC(byte guard) {
		return (flags & 0x4) != 0;
	}

	final boolean hasFlagD(byte guard) {
		return (flags & 0x8) != 0;
	}
}
