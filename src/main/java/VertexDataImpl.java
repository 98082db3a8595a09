/** Light handed to the native toolkit, which uploads it with uploadVertices. */
final class VertexDataImpl extends Light {
	VertexDataImpl(int x, int y, int z, int radius, int colour, float intensity) {
		super(x, y, z, radius, colour, intensity);
	}
}
