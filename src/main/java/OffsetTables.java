/**
 * Per-channel table of Texture2D.getChannelOffset for formats 4 and 5. No code in the tree shows
 * its values (its only call is a guard call), so they are left 0 until one does.
 */
final class OffsetTables {
	/**
	 * Four entries, one per channel, all 0 as Java sets them.
	 */
	static final int[] channelOffsets = new int[4];
}
