/** An area loc (shapes 9-21) drawn from a TileLookup; its animation switches by setAnimation (LocRouteDef.addLocToTile). */
final class AnimatedSceneObject extends SceneEntity implements AnimatedLoc {
	TileLookup animation;

	// covers tiles minX..maxX, minY..maxY; (x, z) is the world centre of that area
	AnimatedSceneObject(DisplayTarget target, LocDefinition definition, int plane, int x, int height, int z,
			int minX, int maxX, int minY, int maxY, boolean lowDetail, int shape, int rotation, int animationId) {
		super(plane, x, height, z, minX, maxX, minY, maxY, false, (byte) 0);
		animation = new TileLookup(target, definition, shape, rotation, plane, plane, x, z, lowDetail, animationId);
	}

	// a loc does not move: its tiles stay those it was placed on
	final void updateBounds(byte guard) {
	}

	final QueuedModel createModel(DisplayTarget target, byte guard) {
		// The lookup gets the world centre of the area, so one model spans all covered tiles.
		return animation.drawLit(target, worldX, worldY, worldZ);
	}

	final boolean checkRegion(int x, int y, int guard, DisplayTarget target) {
		return animation.contains(x, y, target, worldX, worldY, worldZ);
	}

	final void prepare(byte guard, DisplayTarget target) {
		animation.prepare(target, worldX, worldY, worldZ);
	}

	final CircleHitbox createHitbox(byte guard, DisplayTarget target) {
		// Returns the lookup's own hitbox object, not a copy.
		return animation.hitbox;
	}

	// the model is rebuilt on every draw: there are no merged normals to keep
	final boolean isReady(int guard) {
		return false;
	}

	final void resetState(int guard) {
		// This loc has no merged state to reset, and it cannot be drawn into another target. Both
		// calls throw.
		throw new IllegalStateException();
	}

	final void drawTo(RenderTarget other, int offset, DisplayTarget target, int x, int y, int z, boolean flag) {
		throw new IllegalStateException();
	}

	public final TileLookup animation() {
		return animation;
	}
}
