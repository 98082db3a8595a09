/**
 * Holds a shared two-dimensional int array, regionXteas, which is null until assigned.
 */
final class RegionXteaHolder {
	static int[][] regionXteas;
}
