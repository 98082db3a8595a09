final class EventQueueHolder {
	// mouse events not yet handled this frame (MouseEventNode)
	static BufferPool pendingEvents = new BufferPool();
}
