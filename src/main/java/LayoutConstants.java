/**
 * Width of the open menu.
 */
final class LayoutConstants {
	static int overlayWidth;
}
