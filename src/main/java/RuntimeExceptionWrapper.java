final class RuntimeExceptionWrapper {
	/** The component arrays of each interface group, as loaded (cleared with the group). */
	static InterfaceDefinition[][] componentsCopy;
}
