/**
 * One kind of vertex element and its size in bytes: float positions and normals, a packed colour,
 * and texture coordinates of 1 to 4 floats.
 */
final class VertexElementType {
	static final VertexElementType POSITION = new VertexElementType(12, 3);
	static final VertexElementType NORMAL = new VertexElementType(12, 3);
	/**
	 * COLOR holds four byte components in 4 bytes. Every other type has 4 bytes per float
	 * component.
	 */
	static final VertexElementType COLOR = new VertexElementType(4, 4);
	static final VertexElementType TEXCOORD_1 = new VertexElementType(4, 1);
	static final VertexElementType TEXCOORD_2 = new VertexElementType(8, 2);
	static final VertexElementType TEXCOORD_3 = new VertexElementType(12, 3);
	static final VertexElementType TEXCOORD_4 = new VertexElementType(16, 4);

	final int size;
	final int components;

	private VertexElementType(int size, int components) {
		this.size = size;
		this.components = components;
	}
}
