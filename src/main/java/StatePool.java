final class StatePool {
	/** Recycled view states, linked through ViewState.next. */
	static ViewState freeStates;
}
