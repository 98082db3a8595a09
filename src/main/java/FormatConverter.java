/**
 * GL pixel transfer formats of the pixel formats.
 */
final class FormatConverter {
	private FormatConverter() {
	}

	/** The GL format a texture of this pixel format takes its data in. */
	static final int toGLFormat(int check, PixelFormat format) {
		if (format == PixelFormat.RGB)
			return 6407; // GL_RGB
		if (format == PixelFormat.RGBA)
			return 6408; // GL_RGBA
		if (format == PixelFormat.ALPHA)
			return 6406; // GL_ALPHA
		if (format == PixelFormat.LUMINANCE)
			return 6409; // GL_LUMINANCE
		if (format == PixelFormat.LUMINANCE_ALPHA)
			return 6410; // GL_LUMINANCE_ALPHA
		if (format == PixelFormat.DEPTH)
			return 6402; // GL_DEPTH_COMPONENT
		// Any other format, null included, throws.
		throw new IllegalArgumentException();
	}

	/** The number of components of a GL pixel transfer format. */
	static final int getComponentCount(int format, int check) {
		// GL values: 6406 alpha, 6409 luminance, 6402 depth component, 6410 luminance alpha, 6407
		// RGB, 6408 RGBA.
		switch (format) {
		case 6406:
		case 6409:
		case 6402:
			return 1;
		case 6410:
			return 2;
		case 6407:
			return 3;
		case 6408:
		// 32993 is GL_BGRA, the packed-int pixel layout the textures upload.
		case 32993:
			return 4;
		default:
			throw new IllegalArgumentException();
		}
	}
}
