final class SpriteRenderer {
	static Object activeGroup;
}
