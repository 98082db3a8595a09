/** A world list entry: its host name and the ping measured to it (-1 until known). */
final class NamedEntry {
	String name;
	int id = -1;

	/**
	 * Only the host name is set; id stays -1.
	 */
	NamedEntry(String name) {
		this.name = name;
	}
}
