/**
 * Shared int counter that starts at zero when the class loads.
 */
final class FlushStats {
	static int counter4;
}
