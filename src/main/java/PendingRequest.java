/** An action queued for sending (ActionQueues.pending): its request type and the key it acts on. */
final class PendingRequest extends LinkedNode {
	int type;
	int key;
}
