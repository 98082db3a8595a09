/**
 * Holds one shared InterfaceDefinition in a static field, null until assigned.
 */
final class ActiveDrag {
	static InterfaceDefinition component;
}
