/**
 * Holds the level that ViewReset.apply last stored when it stopped the music, and zero before
 * that.
 */
final class ViewportLevel {
	static int level;
}
