/**
 * Holds one static int array, hueSums, which is null until some code assigns it.
 */
final class DisplayTargetVariant {
	static int[] hueSums;
}
