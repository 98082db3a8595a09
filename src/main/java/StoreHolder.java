final class StoreHolder {
	/** The toolkit the resources are reloaded for (= ComponentDrawer.renderContext, set by ViewportReset). */
	static DisplayTarget sharedStore;
}
