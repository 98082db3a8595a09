import jaggl.OpenGL;

/**
 * A vertex layout of the OpenGL toolkit: the element list of each stream, turned into the
 * client array pointers when a stream's buffer is bound.
 */
final class GlVertexLayout extends MapIndexes {
	final ConfigKeyTable[] elements;

	GlVertexLayout(ConfigKeyTable[] elements) {
		this.elements = elements;
	}

	/** Points the arrays of stream's elements into buffer (texture units from texCoordUnits). */
	final void setPointers(int stream, GlBufferObject buffer, int[] texCoordUnits) {
		// The buffer is bound first, because the pointers are offsets from its heap address.
		buffer.bind(-128);
		long base = buffer.getHeapAddress(18456);
		ConfigKeyTable table = elements[stream];
		int stride = table.getStride();
		int offset = 0;
		int texCoord = 0;
		for (int i = 0; i < table.getCount(0); i++) {
			VertexElementType type = table.getElement((byte) 0, i);
			if (type == VertexElementType.POSITION) {
				OpenGL.glEnableClientState(32884);
				OpenGL.glVertexPointer(3, 5126, stride, base + offset);
			} else if (type == VertexElementType.NORMAL) {
				OpenGL.glEnableClientState(32885);
				OpenGL.glNormalPointer(5126, stride, base + offset);
			} else if (type == VertexElementType.COLOR) {
				OpenGL.glEnableClientState(32886);
				OpenGL.glColorPointer(4, 5121, stride, base + offset);
			} else {
				// A texture coordinate element beyond texCoordUnits uses its own ordinal as the
				// unit.
				int unit = texCoord < texCoordUnits.length ? texCoordUnits[texCoord] : texCoord;
				OpenGL.glClientActiveTexture(33984 + unit);
				OpenGL.glEnableClientState(32888);
				OpenGL.glTexCoordPointer(type.components, 5126, stride, base + offset);
				texCoord++;
			}
			// Offsets accumulate in element order, so that order fixes the byte layout.
			offset += type.size;
		}
		// Client unit 0 is left active.
		OpenGL.glClientActiveTexture(33984);
	}
}
