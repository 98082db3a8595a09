/*
 * Wraps an OpenGL GL_TEXTURE_RECTANGLE texture: constructors bind it and upload a single level
 * from int, byte or float pixels, or allocate it empty, and the upload methods replace
 * sub-rectangles. Rectangle textures are addressed in texel units, so normalizeU and normalizeV
 * return their input unchanged and isNormalized answers false; no mipmaps are built and setWrap
 * sets no GL state. Unpack settings changed for an upload are put back to the GL defaults
 * afterwards.
 */
import jaggl.OpenGL;

final class TextureRectangle extends Texture implements PlanarTexture {
	static int normalizeVCallCount = 0;
	static int getWidthCallCount = 0;
	static int normalizeUCallCount = 0;
	static int isNormalizedCallCount = 0;
	static int updateSubBytesCallCount = 0;
	static int getHeightCallCount = 0;
	static int setWrapCallCount = 0;
	static int updateSubIntsCallCount = 0;
	private int width;
	private int height;
	static int[] indexBuffer = null;

	@Override
	public final void setWrap(boolean axisB, byte axisSelector, boolean axisA) {
		// Sets no GL wrap parameters and ignores both axis flags.
		if (axisSelector != -68) {
			height = 74;
		}
		setWrapCallCount++ ;
	}

	@Override
	public final float normalizeU(int dummy, float input) {
		normalizeUCallCount++ ;
		if (dummy != 31688) {
			normalizeV(-0.4677158F, 23);
		}
		// Returns the coordinate unchanged, as rectangle textures take texel coordinates.
		return (input);
	}

	@Override
	public final boolean isNormalized(int dummy) {
		// Returns false for every argument; 30117 only decides whether the call is counted.
		if (dummy != 30117) {
			return (false);
		}
		isNormalizedCallCount++ ;
		return (false);
	}

	@Override
	public final void uploadBytes(PixelFormat format, int height, byte offsetByte, byte[] pixels,
			int x, int y, int width, int level, int pixelOffset) {
		updateSubBytesCallCount++ ;
		// Here level is the source row length, with 0 meaning the region width; the height
		// parameter is the region height.
		if (level == 0) {
			level = width;
		}
		// -99 ^ 0x63 is -2, the usual bind argument; -99 also skips the setWrap call and makes the
		// format argument -126.
		renderer.bindTexture(this, offsetByte ^ 0x63);
		OpenGL.glPixelStorei(3317, 1);
		if (offsetByte != -99) {
			setWrap(false, (byte) -52, false);
		}
		// GL_UNPACK_ROW_LENGTH is set and reset only when the source row length differs from the
		// region width, so packed data needs no extra GL calls.
		if (level != width) {
			OpenGL.glPixelStorei(3314, level);
		}
		OpenGL.glTexSubImage2Dub(glTarget, 0, x, y, width, height,
				FormatConverter.toGLFormat(offsetByte - 27, format), 5121,
				pixels, pixelOffset);
		if (level != width) {
			OpenGL.glPixelStorei(3314, 0);
		}
		OpenGL.glPixelStorei(3317, 4);
	}

	@Override
	public final int getHeight(int dummy) {
		if (dummy != 8281) {
			// Any dummy other than 8281 returns -105 without reading the height or counting.
			return (-105);
		}
		getHeightCallCount++ ;
		return (height);
	}

	public static void clearIndexBuffer(int check) {
		indexBuffer = null;
		// A check above -62 calls again with -62, which nulls the buffer once more and stops; the
		// result is the same either way.
		if (check > -62) {
			clearIndexBuffer(-62);
		}
	}

	@Override
	public final float normalizeV(float value, int check) {
		normalizeVCallCount++ ;
		if (check != -17968) {
			height = 114;
		}
		return (value);
	}

	TextureRectangle(GlToolkit context, PixelFormat format, BlendMode blendMode,
			int width, int height) {
		// Allocates the single level with no data; format and type come from the inherited
		// pixelFormat and blendMode fields, and mipmapping is always off for this target.
		super(context, 34037, format, blendMode, height * width, false);
		this.width = width;
		this.height = height;
		renderer.bindTexture(this, -2);
		OpenGL.glTexImage2Dub(glTarget, 0, getInternalFormat(-17641), width, height, 0,
				FormatConverter.toGLFormat(-116, pixelFormat),
				DataTypeConverter.toGLType((byte) 110, this.blendMode),
				null, 0);
	}

	TextureRectangle(GlToolkit context, int width, int height,
			int[] pixels, int offset, int stride) {
		super(context, 34037, PixelFormat.RGBA,
				BlendMode.blendB1, width * height, false);
		this.width = width;
		this.height = height;
		renderer.bindTexture(this, -2);
		// Int pixels are read as GL_BGRA into a GL_RGBA level with stride as the row length, 0
		// meaning packed; offset is scaled by 4, the byte size of an int.
		OpenGL.glPixelStorei(3314, stride);
		OpenGL.glTexImage2Di(glTarget, 0, 6408, this.width, this.height, 0, 32993,
				renderer.intPixelType, pixels, offset * 4);
		OpenGL.glPixelStorei(3314, 0);
	}

	@Override
	public final int getWidth(int d) {
		if (d != 1994) {
			normalizeU(-55, -0.78774935F);
		}
		getWidthCallCount++ ;
		return width;
	}

	@Override
	public final void uploadPixels(int offset, int xpos, int rowStride, int ypos, int[] pixels, int scanline, int xoffset, int yoffset) {
		// 27729 ^ 0xffff93af is -2, the usual bind argument.
		renderer.bindTexture(this, xpos ^ 0xffff93af);
		if (xpos != 27729) {
			height = -120;
		}
		updateSubIntsCallCount++ ;
		// a row length of 0 means rows are tightly packed
		if (rowStride == 0) {
			rowStride = yoffset;
		}
		// Row length is only changed when rowStride differs from the width, so packed uploads make
		// no extra GL calls.
		if (yoffset != rowStride) {
			OpenGL.glPixelStorei(3314, rowStride);
		}
		// Here yoffset is the region width and scanline its height, while xoffset and ypos give
		// its position.
		OpenGL.glTexSubImage2Di(glTarget, 0, xoffset, ypos, yoffset, scanline, 32993,
				renderer.intPixelType, pixels, offset);
		if (rowStride != yoffset) {
			OpenGL.glPixelStorei(3314, 0);
		}
	}

	TextureRectangle(GlToolkit context, PixelFormat format, int width, int height, byte[] pixels,
			int offset, int stride) {
		super(context, 34037, format, BlendMode.blendB1, height * width, false);
		this.width = width;
		this.height = height;
		renderer.bindTexture(this, -2);
		// Alignment 1 lets byte rows of any length be read unpadded; both unpack settings go back
		// to the defaults 0 and 4 after the upload.
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glPixelStorei(3314, stride);
		OpenGL.glTexImage2Dub(glTarget, 0, getInternalFormat(-17641), width, height, 0,
				FormatConverter.toGLFormat(-96, pixelFormat),
				5121, pixels, offset);
		OpenGL.glPixelStorei(3314, 0);
		OpenGL.glPixelStorei(3317, 4);
	}

	TextureRectangle(GlToolkit context, PixelFormat format, int width,
			int height, float[] values, int offset, int stride) {
		// Float levels use blendC4 and GL_FLOAT, with the offset scaled by 4, the byte size of a
		// float.
		super(context, 34037, format, BlendMode.blendC4, width * height, false);
		this.height = height;
		this.width = width;
		renderer.bindTexture(this, -2);
		OpenGL.glPixelStorei(3314, stride);
		OpenGL.glTexImage2Df(glTarget, 0, getInternalFormat(-17641), width, height, 0,
				FormatConverter.toGLFormat(-97, pixelFormat),
				5126, values, offset * 4);
		OpenGL.glPixelStorei(3314, 0);
	}
}
