/**
 * Two shared counters, stage and loadingStage, both starting at zero.
 */
final class LoadingState {
	static int stage;
	static int loadingStage;
}
