/**
 * Carries a remainder between calls; zero at start.
 */
final class NoiseSampler {
	/** Fraction (1/256 px) carried between justified spaces. */
	static int sampleCounter;
}
