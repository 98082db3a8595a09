/** A cache entry that holds its value strongly; it is always available. */
final class HardReferenceNode extends ReferenceNode {
	/**
	 * The strong field keeps the value from being collected while the node is reachable.
	 */
	private final Object value;

	HardReferenceNode(HashableKey source, Object value, int key) {
		super(source, key);
		this.value = value;
	}

	@Override
	final Object getValue(byte unused) {
		return value;
	}

	@Override
	final boolean isAvailable(int unused) {
		return false;
	}
}
