/**
 * Holds one shared static InterfaceDefinition reference, textComponent, which starts null.
 */
final class TextOverrideState {
	static InterfaceDefinition textComponent;
}
