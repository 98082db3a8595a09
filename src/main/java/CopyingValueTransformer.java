final class CopyingValueTransformer extends ValueTransformer {
	@Override
	final ReferenceNode transform(byte flag, ReferenceNode entry) {
		// Flags above -63 yield no transformed entry.
		if (flag > -63) {
			return null;
		}
		// Keeps the entry's source and key and holds its current value softly, so the collector may drop it.
		return new SoftReferenceNode(entry.source, entry.getValue((byte) -85), entry.key);
	}
}
