/** A loc drawn from a TileLookup (AnimatedWallDecoration, AnimatedSceneObject, AnimatedGroundDecoration): its SceneObject answers come from that lookup. */
interface AnimatedLoc extends SceneObject {
	TileLookup animation();

	/**
	 * Type, shape and rotation come from the lookup, so they follow its current animation.
	 */
	default int getTypeId(int guard) {
		return animation().typeId;
	}

	default int getShape(byte guard) {
		return animation().shape;
	}

	default int getRotation(int guard) {
		return animation().rotation;
	}

	default Model getRenderable(int flags, int guard, DisplayTarget target) {
		// Builds a model from the lookup on each call. This is why releaseRenderable has nothing
		// to free.
		return animation().getModel(false, flags, 0, 0, 0, target, false);
	}

	// the lookup keeps no model between draws
	default void releaseRenderable(boolean flag) {
	}

	default void applyModel(int guard, DisplayTarget target) {
		animation().apply((byte) -101, target);
	}

	default void update(int guard, DisplayTarget target) {
		animation().update(124, target);
	}

	default boolean isAnimated(boolean flag) {
		return animation().isAnimated(96);
	}
}
