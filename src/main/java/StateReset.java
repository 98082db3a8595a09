/** Renderer switch (ResourceReference.switchRenderer), before the new toolkit: drops the models the old toolkit built. */
final class StateReset {
	static final void reset(byte guard) {
		if (InterfaceRenderer.locLoader != null)
			InterfaceRenderer.locLoader.clearModels(0); // item models and icons
		if (ClearKeyEvents.definitionCache != null) // loc models (definitions stay)
			ClearKeyEvents.definitionCache.resetCaches(0, ClearKeyEvents.definitionCache.loadLevel);
		if (IncomingPacket.objectLoader != null)
			IncomingPacket.objectLoader.clearModels(); // npc models
		if (CacheIndexes.configCache != null)
			CacheIndexes.configCache.flushCaches((byte) 104); // spot animations and their models
		// These three caches are cleared with no null check, unlike the loaders and caches above.
		ObjectTable.cache.clear(false);
		ObjectTable.objectCache.clear(false);
		ModelCaches.coloredModelCache.clear(false);
		if (FileCache.modelCache != null)
			FileCache.modelCache.clear(false);
		// A null group or a null definition inside a group is skipped.
		if (ComponentRegistry.interfaceDefinitions != null) // interface masks, sprites and models
			for (InterfaceDefinition[] group : ComponentRegistry.interfaceDefinitions)
				for (int i = 0; group != null && i < group.length; i++)
					if (group[i] != null)
						group[i].releaseToolkitObjects();
	}
}
