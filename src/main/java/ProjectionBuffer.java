/**
 * One shared array that each transform overwrites; copy the values before the next call.
 */
final class ProjectionBuffer {
	// x, y, z of the last point passed through an attachment transform.
	static int[] output = new int[3];
}
