/**
 * Static holder; the counter is read whenever an error report goes out.
 */
final class NoiseTextureGeneratorState {
	/** Client session counter reported with error reports. */
	static int spareCounter;
}
