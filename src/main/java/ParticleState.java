/**
 * Holds one shared static int counter, zero when the class loads.
 */
final class ParticleState {
	static int activeParticles;
}
