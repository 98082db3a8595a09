/**
 * One group (or reference table) asked of the server over the file-request connection
 * (TileBoundsX). requestFile is file + (archive << 16); data fills with the container as it
 * arrives, followed by padding spare bytes (the version trailer a disk copy gets); awaiting
 * turns false once the last byte is in.
 */
final class FileRequest extends CacheableNode {
	/**
	 * Example: archive 5, file 300 gives 300 + (5 << 16) = 327980.
	 */
	long requestFile;
	boolean highPriority;
	int padding;
	StreamBuffer data;
	/** Bytes of the current 512-byte block already read, counting the header or marker. */
	int blockOffset;
	volatile boolean awaiting = true;

	/** Percent of the container received so far. */
	final int getProgress() {
		if (data == null)
			return 0;
		// Padding bytes are not part of the container. Example: 1010 bytes, padding 10, position
		// 500 gives 50.
		int total = data.buffer.length - padding;
		// A container of no bytes reports 100 instead of dividing by zero.
		return total <= 0 ? 100 : data.position * 100 / total;
	}
}
