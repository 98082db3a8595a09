/**
 * Abstract stage turning one ReferenceNode into another, sharing a static KeyedCache that
 * clearCache sets to null.
 */
abstract class FilterStage {
	abstract ReferenceNode applyFilter(ReferenceNode input, boolean enabled);

	static KeyedCache table = new KeyedCache(5);
	static int stateA;
	static int stateB;

	public static void clearCache(int i) {
		table = null;
		if (i != 5)
			clearCache(5);
	}

}
