final class PacketParser {
	/** After an interface opens: lay the interfaces out again and redraw them. */
	static void requestPostInterfaceLayoutRefresh() {
		ResizeRequestState.resizePending = true;
		GraphicsTransitionGate.requestInterfaceRedraw();
	}
}
