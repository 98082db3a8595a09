/**
 * What the vertices of a draw call make: points, lines or triangles.
 */
final class PrimitiveType {
	static final PrimitiveType POINTS = new PrimitiveType();
	static final PrimitiveType LINES = new PrimitiveType();
	static final PrimitiveType LINE_STRIP = new PrimitiveType();
	static final PrimitiveType TRIANGLES = new PrimitiveType();
	static final PrimitiveType TRIANGLE_STRIP = new PrimitiveType();
	static final PrimitiveType TRIANGLE_FAN = new PrimitiveType();

	/**
	 * Private, so the six constants are the only instances and can be compared by identity.
	 */
	private PrimitiveType() {
	}
}
