/**
 * Holds one shared BufferPool, created when the class loads, for active sounds.
 */
final class NpcSounds {
	static BufferPool activeSounds = new BufferPool();
}
