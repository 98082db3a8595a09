final class LinkState {
	// Entity links drawn this frame (OverheadData.linkSources / InteractionState.linkTargets).
	static int count;
}
