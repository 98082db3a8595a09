/**
 * pointer starts as an empty node rather than null, before any event arrives.
 */
final class LocalEntity {
	// the latest pointer position
	static MouseEventNode pointer = new MouseEventNode();
	static int[] entityIds;
}
