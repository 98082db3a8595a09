/** The root's game view component (MenuInput.build): the hover text is drawn at its corner once it was drawn in the frame. */
final class PendingInterfaces {
	static InterfaceDefinition pendingInterface;
}
