/** Number of global effectors registered in DefinitionRegistry.registered. */
final class DefinitionCounters {
	static int registeredCount;
}
