final class RendererSwitchState {
	static boolean rendererSwitchPending;
}
