/**
 * Holds one static int, platformType, visible package-wide and starting at zero.
 */
final class ClientConfig {
	static int platformType;
}
