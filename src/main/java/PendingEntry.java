/** An entry of the pending value requests: state 3 once answered; its node is queued when present, else value is unset. */
final class PendingEntry {
	int state;
	LinkedNode node;
	int value;
}
