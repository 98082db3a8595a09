/**
 * Holds one shared static id, b12FullId, zero until something assigns it.
 */
final class WorldMapLabels {
	static int b12FullId;
}
