// Statics that sat with the toolkit class: the map object marker count and a sprite group id.
final class oa {
	static int mapMarkerCount;
	static int menuBarSpriteFileId;
}
