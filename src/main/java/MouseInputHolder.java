/**
 * Holds one static ActionHandler for mouse input, null until assigned.
 */
final class MouseInputHolder {
	static ActionHandler mouseInput;
}
