final class ViewportRebuilder {
	/** Turns a pending viewport rebuild into a resize request for the game thread. */
	static void applyViewportRebuild(int guard) {
		if (!ViewportState.viewportRebuildPending)
			return;
		// The flag is cleared first, so each pending rebuild yields exactly one resize request.
		ViewportState.viewportRebuildPending = false;
		ResizeRequestState.resizePending = true;
		ClientViewportManager.requestFrameRefresh();
	}
}
