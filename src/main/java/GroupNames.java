/** Names of the friends-list entries (GroupList.groupCount used), for the minimap friend dots. */
final class GroupNames {
	/**
	 * Null until assigned; only the first GroupList.groupCount entries are meant to be read.
	 */
	static String[] groupNames;
}
