/*
 * Holds the cached value through a SoftReference, which the garbage collector may clear under
 * memory pressure. getValue then returns null.
 */
import java.lang.ref.SoftReference;

final class SoftReferenceNode extends ReferenceNode {
	private SoftReference reference;

	SoftReferenceNode(HashableKey source, Object value, int key) {
		super(source, key);
		reference = new SoftReference(value);
	}

	@Override
	final boolean isAvailable(int value) {
		if (value != -1842)
			return true;
		return true;
	}

	@Override
	final Object getValue(byte mode) {
		int divisor = 77 % ((1 - mode) / 54);
		return reference.get();
	}
}
