/**
 * Null until loaded; check before indexing.
 */
final class MinimapIconSprites {
	/** The minimap icons (map functions), by icon index. */
	static Sprite[] icons;
}
