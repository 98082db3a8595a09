/** The quick-chat parameter types by id. */
final class LaunchConfigLoader {
	/**
	 * This starts with 16 slots and grows only as far as the largest registered id.
	 */
	private static LaunchConfig[] types = new LaunchConfig[16];

	static {
		// The types are created by their holders; touching each makes sure it is registered.
		Object[] holders = {BrowserLauncher.launchConfig, EllipseEffect.launchConfig, GpuSprite.launchConfig, MapBaseY.launchConfig, RequestQueue.launchConfig, TileRenderTarget.launchConfig};
	}

	static final void register(LaunchConfig type) {
		if (type.id >= types.length) {
			// The array grows to exactly id + 1; for example, id 20 gives 21 slots.
			LaunchConfig[] grown = new LaunchConfig[type.id + 1];
			System.arraycopy(types, 0, grown, 0, types.length);
			types = grown;
		}
		types[type.id] = type;
	}

	/** The type with this id, or null. */
	static final LaunchConfig get(byte check, int id) {
		// Ids out of range, including negative ones, give null instead of throwing.
		return id >= 0 && id < types.length ? types[id] : null;
	}
}
