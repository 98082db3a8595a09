/** Particles counted in the current frame. */
final class ParticleCounter {
	static int spareCounter;
}
