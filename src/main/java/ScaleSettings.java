/**
 * Holds one shared static int, scale, which starts at zero until set.
 */
final class ScaleSettings {
	static int scale;
}
