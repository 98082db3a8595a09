/**
 * Null until loaded; check before drawing.
 */
final class MinimapEdgeSprites {
	/** The arrows drawn at the minimap edge for off-map icons. */
	static Sprite[] arrows;
}
