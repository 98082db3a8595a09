/** A queued action: runs when pending. */
abstract class QueuedAction extends LinkedNode {
	/**
	 * Only actions with this flag set are executed.
	 */
	boolean pending;

	abstract void execute(byte check);
}
