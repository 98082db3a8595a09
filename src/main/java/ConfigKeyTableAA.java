/**
 * Ticks the timed effect nodes in GlBufferObject.bufferPool once per call. A node counts down
 * ticksLeft and delay; when its delay ends inside the map border and its loc is visible, the
 * current loc effect is spawned, and when ticksLeft reaches zero the next loc is spawned and the
 * node unlinked.
 */
abstract class ConfigKeyTableAA extends LinkedNode {
	
	static float scale = 0.25F;
	
	static int getLayerTypesCalls;
	static int updateEffectsCalls;
	static int getLayerCountCalls;
	
	static final void updateEffects(byte b) {
		++updateEffectsCalls;

		// A b below 93 first runs a full pass with 93, then its own, so nodes tick twice.
		if (b < 93)
			updateEffects((byte) 93);

		for (EffectNode node = (EffectNode) GlBufferObject.bufferPool.cursorFirst((byte) 51); node != null; node = (EffectNode) GlBufferObject.bufferPool.cursorNext(-20740)) {

			if (node.ticksLeft > 0) {
				--node.ticksLeft;
			}

			if (node.ticksLeft != 0) {

				if (node.delay > 0) {
					--node.delay;
				}

				if (node.delay == 0 && node.x >= 1 && node.z >= 1
						&& MapRegionNode.mapSize - 2 >= node.x && -2 + DefinitionHolder.defaultLimit >= node.z
						&& (node.locId < 0 || RenderSlot.isLocVisible(node.locId, node.locInfo, -12))) {

					EffectSpawner.spawnEffect(node.x, node.y, -1, node.z, (byte) -57, node.locId, node.locInfo, node.rotation, node.effectFlags);
					// delay -1 stops further spawns for this node until ticksLeft reaches zero.
					node.delay = -1;

					if (node.nextLocId == node.locId && node.nextLocId == -1) {
						node.unlink(30604);
					} else if (node.nextLocId == node.locId && node.rotation == node.nextRotation && node.nextLocInfo == node.locInfo) {
						node.unlink(30604);
					}
				}
			} else {

				// If the next loc is not visible, the node stays linked with ticksLeft 0 and is
				// retried on the next call.
				if (node.nextLocId < 0 || RenderSlot.isLocVisible(node.nextLocId, node.nextLocInfo, -12)) {
					EffectSpawner.spawnEffect(node.x, node.y, -1, node.z, (byte) -95, node.nextLocId, node.nextLocInfo, node.nextRotation, node.effectFlags);
					node.unlink(30604);
				}
			}
		}
	}

	public ConfigKeyTableAA() {}

	static final int getLayerCount(byte b) {
		if (b < 93)
			return 13;
		
		++getLayerCountCalls;
		return GameStateChanger.layerCount;
	}

	static final DisplayModeFlags[] getLayerTypes(boolean bln) {
		if (!bln)
			scale = 0.39732155F;
		
		++getLayerTypesCalls;
		return new DisplayModeFlags[] { FrameLauncher.liveEnvironment,
				NetworkState.modeFlags,
				ShaderState.qaBuild,
				BuildConfig.wipBuild,
				DefinitionTable.layerType,
				LayerTypeHolder3.layerType };
	}
}
