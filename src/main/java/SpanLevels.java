/**
 * Parallel to SpanBuffer.textureIds, slot for slot.
 */
final class SpanLevels {
	// priority of each blend slot, -1 when empty
	static int[] levels = new int[13];
}
