/**
 * Holds one static group id, which starts at -1.
 */
final class MusicRequest {
	static int groupId = -1;
}
