/**
 * Keeps one shared InterfaceDefinition reference, null until something assigns it.
 */
final class HoverState {
	static InterfaceDefinition releasedComponent;
}
