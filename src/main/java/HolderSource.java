final class HolderSource {
	// the build kinds the client knows
	static final ValueHolder[] getHolders(int guard) {
		// A new array is made on every call.
		return new ValueHolder[] { Texture.valueHolder, EquipmentModelSet.valueHolder };
	}
}
