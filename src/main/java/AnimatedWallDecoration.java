/** A wall decoration loc drawn from a TileLookup; its animation switches by setAnimation (LocRouteDef.addLocToTile). */
final class AnimatedWallDecoration extends WallDecoration implements AnimatedLoc {
	TileLookup animation;
	private final int groundHeight;

	// rotation 0-3 sits on that wall side, 4-7 on the diagonal faces (typeMask 256)
	AnimatedWallDecoration(DisplayTarget target, LocDefinition definition, int plane, int x, int height, int z,
			boolean lowDetail, int shape, int rotation, int animationId) {
		anchorX = x;
		anchorY = z;
		// The ground height is kept here because drawing, hit tests and prepare all use it.
		groundHeight = height;
		// Only the side 0-3 is kept, so diagonal rotations 4-7 reuse the four sides.
		this.rotation = rotation & 3;
		typeMask = rotation < 4 ? RotationTables.rotations[rotation & 3] : 256;
		// The lookup gets the full rotation 0-7, not the masked side.
		animation = new TileLookup(target, definition, shape, rotation, plane, plane, x, z, lowDetail, animationId);
	}

	final QueuedModel createModel(DisplayTarget target, byte guard) {
		return animation.drawLit(target, anchorX, groundHeight, anchorY);
	}

	final boolean checkRegion(int x, int y, int guard, DisplayTarget target) {
		return animation.contains(x, y, target, anchorX, groundHeight, anchorY);
	}

	final void prepare(byte guard, DisplayTarget target) {
		animation.prepare(target, anchorX, groundHeight, anchorY);
	}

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
