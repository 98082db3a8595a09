/**
 * An index added here needs weight taken from another so the sum stays 100.
 */
final class WeightHolder {
	/** Share of each index's reference table in loading stage 10; they sum to 100. */
	static int[] weights = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2};
}
