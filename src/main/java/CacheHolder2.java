/** A pair of small ids that name one kind (of several declared as constants). */
final class CacheHolder2 {
	final int id;
	final int size;

	/**
	 * Both fields are final, so a kind's id and size never change.
	 */
	CacheHolder2(int id, int size) {
		this.id = id;
		this.size = size;
	}
}
