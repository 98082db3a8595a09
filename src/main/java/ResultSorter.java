/** Sorts search results (ids) by their names, ignoring case; names[n] is the name of results[start + n]. */
final class ResultSorter {
	static final void sort(short[] results, int start, String[] names) {
		// This is an insertion sort that starts at the second name, so zero or one name leaves
		// everything as it was. results must hold at least start + names.length entries.
		for (int index = 1; index < names.length; index++) {
			String name = names[index];
			short result = results[start + index];
			int slot = index;
			// The strict > leaves names that are equal ignoring case in their first order, which
			// keeps the sort stable. For example, "b" before "A" swaps, but "a" before "A" does
			// not.
			for (; slot > 0 && names[slot - 1].compareToIgnoreCase(name) > 0; slot--) {
				names[slot] = names[slot - 1];
				results[start + slot] = results[start + slot - 1];
			}
			// The saved name and id go into the gap left by the shifted entries, so both arrays
			// move in step.
			names[slot] = name;
			results[start + slot] = result;
		}
	}
}
