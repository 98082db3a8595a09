/** The ids set by AnimationDefinition.setStreams. */
final class IdTables {
	static int[] ids;
}
