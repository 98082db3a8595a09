/**
 * Empty by default, so lookups find nothing until it is filled.
 */
final class NameList {
	/** Names SceneObjectFactory.indexOfNameIgnoreCase looks up. */
	static String[] names = {};
}
