/**
 * Holds one static int count, zero until some code sets it.
 */
final class SpriteCounter {
	static int spriteCount;
}
