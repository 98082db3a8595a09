/**
 * Holds one shared static boolean flag, false when the class loads.
 */
final class PitchInput {
	static boolean active;
}
