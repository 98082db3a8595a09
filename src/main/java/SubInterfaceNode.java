/**
 * An interface opened inside a component: uid is the parent component, offsetY the opened
 * interface id and offsetX its kind (3 for one nested in another sub-interface).
 */
final class SubInterfaceNode extends LinkedNode {
	int offsetX;
	int offsetY;
}
