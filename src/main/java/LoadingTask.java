/** A task of the loading screen (SceneStateReset.loadTasks): its percent done, whether it may finish, and its finish. */
interface LoadingTask {
	int getProgress(int guard);

	boolean isReady(byte guard);

	void finish(int guard);
}
