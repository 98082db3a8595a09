/**
 * Builds a QueuedModel whose entries array holds count new, separate LightingState objects.
 */
final class LightingPool {
	static final QueuedModel obtain(int count, byte guard) {
		QueuedModel model = new QueuedModel();
		model.entries = new LightingState[count];
		for (int i = 0; i < count; i++)
			model.entries[i] = new LightingState();
		return model;
	}
}
