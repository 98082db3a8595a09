/**
 * Holds one shared static int array, hueDivisorSums, which starts null.
 */
final class TextureSub2 {
	static int[] hueDivisorSums;
}
