/**
 * Static holder for the cache index, save time and menu opacity.
 */
final class OpacityConfig {
	/** Cache index 32, opened by loading stage 3, released at stage 31. */
	static OpcodeCache idx32;
	/** When the preferences were last saved. */
	static long lastSaveTime;
	/** Transparency of the menu box, 0 opaque to 255 clear. */
	static int opacity;
}
