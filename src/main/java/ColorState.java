final class ColorState {
	/** Current text colour (ARGB) while a tagged string is drawn; <col=> tags change it. */
	static int unusedCount;
}
