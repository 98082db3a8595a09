final class ImmediateFlags {
	/** Config ids whose change redraws at once. */
	static boolean[] immediate;
}
