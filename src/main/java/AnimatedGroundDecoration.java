/** A ground decoration loc drawn from a TileLookup; its animation switches by setAnimation (LocRouteDef.addLocToTile). */
final class AnimatedGroundDecoration extends AnchoredTarget implements AnimatedLoc {
	TileLookup animation;

	AnimatedGroundDecoration(DisplayTarget target, LocDefinition definition, int plane, int x, int height, int z,
			boolean lowDetail, int shape, int rotation, int animationId) {
		super(x, height, z, 0, false, false);
		animation = new TileLookup(target, definition, shape, rotation, plane, plane, x, z, lowDetail, animationId);
	}

	final QueuedModel createModel(DisplayTarget target, byte guard) {
		return animation.drawLit(target, originX, originY, originZ);
	}

	final boolean checkRegion(int x, int y, int guard, DisplayTarget target) {
		return animation.contains(x, y, target, originX, originY, originZ);
	}

	final void prepare(byte guard, DisplayTarget target) {
		animation.prepare(target, originX, originY, originZ);
	}

	/**
	 * Returns the lookup's own hitbox object, not a copy.
	 */
	final CircleHitbox createHitbox(byte guard, DisplayTarget target) {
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
