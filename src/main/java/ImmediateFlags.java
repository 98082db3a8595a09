final class ImmediateFlags {
	/** Hint arrow sprites by arrow type. */
	static Sprite[] arrows;
	/** Config ids whose change redraws at once. */
	static boolean[] immediate;
}
