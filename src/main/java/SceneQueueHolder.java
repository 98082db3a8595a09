final class SceneQueueHolder {
	static BufferPool queue;
}
