/**
 * Holds one static int shared by all code, with no methods or initialiser.
 */
final class GreenChannel {
	static int colorGreen;
}
