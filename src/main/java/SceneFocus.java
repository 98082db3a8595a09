/**
 * Holds one shared static int, focusX, which starts at zero until set.
 */
final class SceneFocus {
	static int focusX;
}
