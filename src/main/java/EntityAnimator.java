final class EntityAnimator {
	/**
	 * Starts sequence animationId on the actor after delay cycles (-1 stops it). The same
	 * sequence already playing only restarts.
	 */
	static final void animate(Mobile actor, int delay, int animationId, int check) {
		// Restarting the same sequence keeps thirdNextFrame; -1 falls through and resets
		// everything.
		if (animationId == actor.thirdAnimationId && animationId != -1) {
			actor.thirdFrame = 0;
			actor.thirdFrameTick = 0;
			actor.thirdLoopCount = 0;
			actor.thirdAnimationDelay = delay;
			return;
		}
		actor.thirdAnimationId = animationId;
		actor.thirdFrame = 0;
		actor.thirdFrameTick = 0;
		actor.thirdNextFrame = 1;
		actor.thirdLoopCount = 0;
		actor.thirdAnimationDelay = delay;
	}
}
