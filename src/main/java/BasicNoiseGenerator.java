/** The clan chat members (name, rank) shown on the minimap; ClanChat.clanCount are used. */
final class BasicNoiseGenerator {
	/**
	 * Null until a clan list is set; only the first ClanChat.clanCount entries are read.
	 */
	static NamedValue[] clanMembers;
}
