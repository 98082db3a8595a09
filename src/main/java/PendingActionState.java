/** Pending camera action id; -1 when none (MapBaseY.clearPendingAction). */
final class PendingActionState {
	static int pendingId = -1;
}
