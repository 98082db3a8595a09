/**
 * Holds one static outgoing bytes-per-second figure, zero until set.
 */
final class NetworkStats {
	static int outgoingBytesPerSecond;
}
