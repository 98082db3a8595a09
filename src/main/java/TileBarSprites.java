/**
 * The repeating middle piece of the menu title bar.
 */
final class TileBarSprites {
	static Sprite tileSprite;
}
