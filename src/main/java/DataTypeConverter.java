/**
 * GL type constants of the data types.
 */
final class DataTypeConverter {
	/**
	 * Private, so the class is never instantiated and serves only through its static mapping.
	 */
	private DataTypeConverter() {
	}

	/**
	 * Maps each listed BlendMode to its GL type constant; any other value, null included, throws
	 * IllegalArgumentException.
	 */
	static final int toGLType(byte check, BlendMode type) {
		if (type == BlendMode.blend1)
			return 5120;
		if (type == BlendMode.blendB1)
			return 5121;
		if (type == BlendMode.blend2)
			return 5122;
		if (type == BlendMode.blendB2)
			return 5123;
		if (type == BlendMode.blend4)
			return 5124;
		if (type == BlendMode.blendB4)
			return 5125;
		// blendC2 gives GL_HALF_FLOAT (5131) and blendC4 gives GL_FLOAT (5126).
		if (type == BlendMode.blendC2)
			return 5131;
		if (type == BlendMode.blendC4)
			return 5126;
		throw new IllegalArgumentException();
	}
}
