/** The global particle effectors (definitions with flagValue 2), in registration order. */
final class DefinitionRegistry {
	/**
	 * Fixed at 1024 slots; DefinitionCounters.registeredCount says how many are used.
	 */
	static AnimationDefinition[] registered = new AnimationDefinition[1024];
}
