final class HeightDefaults {
	/** Height of the game frame before the screen-mode cap. */
	static int initialCapacity;
}
