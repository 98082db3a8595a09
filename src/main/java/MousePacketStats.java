/**
 * Holds one static count, sentCount, which starts at zero.
 */
final class MousePacketStats {
	static int sentCount;
}
