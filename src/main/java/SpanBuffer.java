/**
 * Indexed in step with SpanLevels.levels; both hold 13 slots.
 */
final class SpanBuffer {
	// texture of each blend slot
	static int[] textureIds = new int[13];
}
