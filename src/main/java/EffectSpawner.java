/** Puts a pending loc change (ConfigKeyTableAA.updateEffects) into the scene. */
final class EffectSpawner {
	// replaces the object of layer on tile (x, y) of plane by loc id (shape, rotation); id -1 only removes it
	static final void spawnEffect(int x, int plane, int animationId, int y, byte guard, int id, int shape, int rotation,
			int layer) {
		// Does nothing before the scene grid exists, or for a plane outside it.
		if (SceneTileGrid.tiles == null || plane >= SceneTileGrid.tiles.length)
			return;
		// Removal always comes first, so id -1 leaves the slot empty.
		LocUpdater.removeLoc(plane, layer, x, y, shape);
		if (id >= 0)
			LocUpdater.placeLoc(plane, x, y, id, shape, rotation, animationId);
	}
}
