/**
 * Colour of the menu texts (0xRRGGBB).
 */
final class MenuPalette {
	/**
	 * 0xffffff with the top byte left at zero.
	 */
	static int textColor = 0xffffff;
}
