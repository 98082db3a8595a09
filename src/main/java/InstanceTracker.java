/**
 * One shared static count, instanceCount, starting at zero.
 */
final class InstanceTracker {
	static int instanceCount;
}
