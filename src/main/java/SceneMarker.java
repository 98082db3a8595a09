/** Index after the last marked scene entry (wraps at 65536). */
final class SceneMarker {
	static int lastMarkedIndex;
}
