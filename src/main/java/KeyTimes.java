final class KeyTimes {
	/** Time of the last key sent in the key packet. */
	static long lastKeyTime;
}
