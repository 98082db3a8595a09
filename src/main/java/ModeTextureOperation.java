/**
 * Holds a shared static int pendingMode, zero until assigned.
 */
final class ModeTextureOperation {
	static int pendingMode;
}
