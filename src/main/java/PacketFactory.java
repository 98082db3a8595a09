/**
 * Holds one shared static boolean flag, false when the class loads.
 */
final class PacketFactory {
	static boolean valuePacketPending;
}
