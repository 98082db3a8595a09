/** Type of PacketHolder.cache only; nothing in the tree sets or reads it. */
final class PacketCache {
}
