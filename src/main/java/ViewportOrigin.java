/** Start index set by ResourceCache2. */
final class ViewportOrigin {
	static int start;
}
