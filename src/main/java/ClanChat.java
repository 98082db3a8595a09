/**
 * Holds one static int, clanCount, visible package-wide and starting at zero.
 */
final class ClanChat {
	static int clanCount;
}
