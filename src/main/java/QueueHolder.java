/** Ring of the last 32 changed varps (index wraps with BitOps.wrap). */
final class QueueHolder {
	static int[] queue = new int[32];
}
