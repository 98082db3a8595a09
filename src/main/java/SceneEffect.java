/** A timed effect placed in the scene: it starts at startTick and is dropped once finished. */
abstract class SceneEffect {
	boolean finished;
	int startTick;

	/** Advances the effect by one tick; sets finished when it has run its course. */
	abstract void update(int flags, int guard);

	/** Frees what the effect holds. */
	abstract void release(int guard);
}
