/** The component whose text is shown as the mouse-over tooltip (null: the plain top-left text). */
final class OverlayHolder {
	static InterfaceDefinition overlayDefinition;
}
