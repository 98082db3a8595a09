final class PathState {
	// the steps of the current path, null when there is none
	static PathStep[] steps;
}
