/** Type of PacketHolder.cache only; never set or read. */
final class PacketCache {
}
