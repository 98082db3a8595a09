/** True while the right-click menu is open (drawn by RenderModeController.drawOverlay instead of the hover text). */
final class RenderOptions {
	static boolean alternateMode;
}
