final class TabState {
	// Marks every interface area for redraw.
	static final void triggerTabRefresh(int check) {
		for (int k = 0; k < RedrawTracker.dirtyFlags.length; k++) {
			RedrawTracker.dirtyFlags[k] = true;
		}
	}
}
