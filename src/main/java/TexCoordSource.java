/**
 * Where a texture stage takes its coordinates from: the vertex data, or generated from the
 * camera-space normal, position or reflection vector.
 */
final class TexCoordSource {
	static final TexCoordSource VERTEX = new TexCoordSource();
	static final TexCoordSource CAMERA_NORMAL = new TexCoordSource();
	static final TexCoordSource CAMERA_POSITION = new TexCoordSource();
	static final TexCoordSource CAMERA_REFLECTION = new TexCoordSource();

	/**
	 * The private constructor keeps these four the only instances, so they are told apart by
	 * reference.
	 */
	private TexCoordSource() {
	}
}
