/**
 * Walks from a component to its parent: the parent component, or for a root component the
 * component its interface is opened in. As an instance it pairs an id with its decoded definition.
 */
final class InterfaceChildIterator {
	int id;
	Object definition;

	static InterfaceDefinition next(int guard, InterfaceDefinition component) {
		// A parent in the same interface is looked up directly by its uid.
		if (component.parentId != -1)
			return InterfaceLoader.getInterfaceDefinition(component.parentId, (byte) 71);
		// Bits 16-31 of the uid are the group: uid 0x00A30005 gives 163. The open-interface node
		// showing that group names the host component.
		int group = component.uid >>> 16;
		for (LinkedNode node = InterfaceState.openInterfaces.first(0); node != null; node = InterfaceState.openInterfaces.next(0)) {
			if (((InterfaceOpenNode) node).childInterfaceId == group)
				return InterfaceLoader.getInterfaceDefinition((int) node.uid, (byte) 71);
		}
		// Null when the group is not opened inside any component.
		return null;
	}
}
