import java.util.ArrayDeque;

// the models the tile walk queued for this frame, in draw order
final class ModelQueue {
	private final ArrayDeque<QueuedModel> models = new ArrayDeque<QueuedModel>();

	final void add(int guard, QueuedModel model) {
		// Appending at the tail keeps the draw order; guard is not used.
		models.addLast(model);
	}
}
