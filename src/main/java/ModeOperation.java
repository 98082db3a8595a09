/**
 * Holds a shared static int mode, zero until assigned.
 */
final class ModeOperation {
	static int mode;
}
