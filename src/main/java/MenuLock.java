/**
 * Holds a single shared boolean flag, false until assigned.
 */
final class MenuLock {
	static boolean locked;
}
