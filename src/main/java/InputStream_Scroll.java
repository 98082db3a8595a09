/**
 * InputPoller adds the wheel rotation here while the developer console is open.
 */
final class InputStream_Scroll {
	static int pendingScroll;
}
