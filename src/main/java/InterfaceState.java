final class InterfaceState {
	/** Open sub-interfaces (InterfaceOpenNode) keyed by the uid of the component holding them. */
	static HashTable openInterfaces = new HashTable(8);
	/** Interface groups already loaded, indexed by group id. */
	static boolean[] loadedGroups;

	/** Sizes the definition tables and the loaded flags to the interface archive's group count. */
	static void init(OpcodeCache archive) {
		// All three tables get the same length, so one group id indexes each of them.
		int groups = archive.getGroupCount((byte) 0);
		// Replacing the tables drops every group decoded before.
		ComponentRegistry.interfaceDefinitions = new InterfaceDefinition[groups][];
		RuntimeExceptionWrapper.componentsCopy = new InterfaceDefinition[groups][];
		loadedGroups = new boolean[groups];
	}
}
