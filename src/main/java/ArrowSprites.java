/** Minimap dot sprites (items, NPCs, players, friends, team, clan...). */
final class ArrowSprites {
	static Sprite[] arrowSprites;
}
