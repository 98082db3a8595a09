final class ClickTarget {
	/** The component the last click hit. */
	static InterfaceDefinition component;
}
