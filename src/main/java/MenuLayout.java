/**
 * Holds the open menu's pixel width, which MenuInput uses to centre, clamp and hit-test it.
 */
final class MenuLayout {
	static int width;
}
