/**
 * Holds a shared static int activeMode, zero until assigned.
 */
final class ModeConfig {
	static int activeMode;
}
