/**
 * Holds one static boolean, dragging, shared client-wide; it starts false.
 */
final class DragState {
	static boolean dragging;
}
