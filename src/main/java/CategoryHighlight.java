/**
 * Holds one static int, highlightedCategory, visible package-wide and starting at zero.
 */
final class CategoryHighlight {
	static int highlightedCategory;
}
