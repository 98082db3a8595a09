/**
 * Holds one static count: how many GroupNames entries are in use.
 */
final class GroupList {
	static int groupCount;
}
