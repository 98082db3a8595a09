/** The alignments in stream order: 0 left (top), 1 centre, 2 right (bottom). */
final class CursorTypes {
	static final CursorRegistry[] getValues(int check) {
		// Each call returns a new array, so a caller may change it without affecting others.
		return new CursorRegistry[] {CursorRegistry.leftAlign, CursorRegistry.centerAlign, CursorRegistry.rightAlign};
	}
}
