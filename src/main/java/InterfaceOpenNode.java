/**
 * An interface opened inside a component, kept in InterfaceState.openInterfaces under the
 * component's uid: childInterfaceId is the opened interface (group) id, mode how it was opened.
 */
final class InterfaceOpenNode extends LinkedNode {
	int childInterfaceId;
	int mode;
}
