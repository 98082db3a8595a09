/**
 * Holds one shared static int, count, which starts at zero.
 */
final class TileByteTable {
	static int count;
}
