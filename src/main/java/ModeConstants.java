/**
 * Holds a shared static int baseMode, zero until assigned.
 */
final class ModeConstants {
	static int baseMode;
}
