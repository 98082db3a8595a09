/**
 * Holds a single shared static boolean, disableTextures, which starts out false.
 */
final class RenderFlags {
	static boolean disableTextures;
}
