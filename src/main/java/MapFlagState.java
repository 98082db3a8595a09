/**
 * A static flag and a selected index, false and 0 until set.
 */
final class MapFlagState {
	static boolean flagSet;
	static int selectedIndex;
}
