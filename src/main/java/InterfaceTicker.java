final class InterfaceTicker {
	/** Advances the animations of a sub-interface, once its group is loaded. */
	static final void tick(boolean check, int groupId) {
		// An unloaded group is skipped this tick, so its animations do not advance.
		if (CameraState.loadInterfaceGroup(groupId, 0)) {
			CachedModel2.updateInterfaceAnimations(-1, ComponentRegistry.interfaceDefinitions[groupId], 0);
		}
	}
}
