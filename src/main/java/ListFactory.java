/** Makes the growable string lists the loaders read lines into. */
final class ListFactory {
	/** A list that doubles its room when full. */
	static final StringList createStringList(byte unused) {
		return new StringList(2, true);
	}
}
