final class NameHasher {
	/** Case-insensitive hash of a player name (null gives 0). */
	static final int hashName(int guard, String name) {
		// Lower-cased in the default locale first, so "Bob" and "BOB" hash alike.
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
