/** Sprite group the texture sprite sources read from (-1: the first sprite of each file). */
final class SpriteLookup {
	static int groupId = -1;
}
