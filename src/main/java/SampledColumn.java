/**
 * Holds one shared static int index, starting at zero, for sampled columns.
 */
final class SampledColumn {
	static int index;
}
