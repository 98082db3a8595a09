/**
 * An ARB program object of the OpenGL toolkit (the underwater pass programs).
 */
final class ArbProgram {
	/** Cursor of each of the 8 player menu options (-1: the default cursor). */
	static int[] optionCursors = {-1, -1, -1, -1, -1, -1, -1, -1};
	/** The loading task finished last (LocRouteDef.updateLoadingState); null once loading is done. */
	static LoadingTask finishedTask;
	final int programId;
	private final GlResourceHandle handle;

	ArbProgram(GlToolkit toolkit, int programId) {
		this.programId = programId;
		// The handle ties the program id to the toolkit. programId stays readable for binding.
		this.handle = new GlResourceHandle(toolkit, programId, 0);
	}

	static final void handleLoadedTask(int guard, LoadingTask task) {
		// Kept until the next task finishes. The guard argument is not read.
		finishedTask = task;
	}
}
