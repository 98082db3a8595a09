final class CopyingValueTransformer extends ValueTransformer {
	@Override
	final CachedValue transform(byte flag, CachedValue entry) {
		// Flags above -63 yield no transformed entry.
		if (flag > -63) {
			return null;
		}
		// Keeps the entry's source and key and holds its current value strongly.
		return new StrongCachedValue(entry.source, entry.getValue((byte) -85), entry.key);
	}
}
