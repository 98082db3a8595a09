/** Particle systems running in the current frame. */
final class ParticleStats {
	static int runningSystems;
}
