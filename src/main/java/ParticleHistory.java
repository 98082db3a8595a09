/** Particles counted in the last frame. */
final class ParticleHistory {
	static int lastParticleCount;
}
