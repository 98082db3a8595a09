/**
 * Shared spare counter, a static int that starts at zero.
 */
final class EventPool {
	static int spareCounter;
}
