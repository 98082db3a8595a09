final class PacketCounters {
	// Pending-flush packets sent.
	static int unusedCount;
}
