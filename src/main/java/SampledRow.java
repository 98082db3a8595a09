/**
 * Holds one shared static int index, starting at zero, for sampled rows.
 */
final class SampledRow {
	static int index;
}
