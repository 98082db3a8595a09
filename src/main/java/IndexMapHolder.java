/**
 * One shared int array reference, null until something assigns it.
 */
final class IndexMapHolder {
	static int[] indexMap;
}
