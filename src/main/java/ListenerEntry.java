/** An interface event listener: event type, target component uid and slot. */
final class ListenerEntry extends LinkedNode {
	int eventType;
	int targetUid;
	int slot;
}
