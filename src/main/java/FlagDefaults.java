/**
 * Shared default flags as a 64-bit long, zero until assigned.
 */
final class FlagDefaults {
	static long defaultFlags;
}
