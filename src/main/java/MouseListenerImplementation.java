/**
 * Holds one static int, stackSize, which starts at zero.
 */
final class MouseListenerImplementation {
	static int stackSize;
}
