import jaggl.OpenGL;

/**
 * A GL texture described by raw GL formats (the cached scene textures and padded sprite
 * images). It owns one texture name and charges its storage to the toolkit's texture memory.
 */
abstract class GlTexture implements TextureHandle {
	final GlToolkit toolkit;
	final int target;
	final int internalFormat;
	private int textureId;
	private final int size;
	private boolean mipmapped;
	private boolean wrapU = true;
	private boolean wrapV = true;
	private FilterMode filterMode = FilterMode.LINEAR;

	private GlTexture(GlToolkit toolkit, int target, int internalFormat, int width, int height, boolean mipmapped) {
		this.toolkit = toolkit;
		this.target = target;
		this.internalFormat = internalFormat;
		this.mipmapped = mipmapped;
		OpenGL.glGenTextures(1, GlIdBuffer.ids, 0);
		textureId = GlIdBuffer.ids[0];
		// Counts one byte per component of the base format. Example: 256 x 256 RGBA is 262144
		// bytes.
		int bytes = width * height * FormatConverter.getComponentCount(baseFormat(internalFormat), 0);
		// A mipmap chain adds about a third: 262144 becomes 349525.
		size = mipmapped ? bytes * 4 / 3 : bytes;
		// Charged once here; release gives the same size back through deleteTexture.
		toolkit.textureMemory += size;
		// Bound at once so the glTexImage call in each constructor reaches this texture.
		bindTo(toolkit);
	}

	/** Storage of width by height in the format, with no data. */
	GlTexture(GlToolkit toolkit, int target, int internalFormat, int pixelType, int width, int height) {
		this(toolkit, target, internalFormat, width, height, false);
		OpenGL.glTexImage2Di(target, 0, internalFormat, width, height, 0, baseFormat(internalFormat), pixelType, null, 0);
		// Filter and wrap are set after the storage exists; updateParameters binds the texture
		// again first.
		updateParameters(-128, false, false);
	}

	/** Storage of width by height as unsigned bytes, with no data. */
	GlTexture(GlToolkit toolkit, int target, int internalFormat, int width, int height) {
		// 5121 is GL_UNSIGNED_BYTE.
		this(toolkit, target, internalFormat, 5121, width, height);
	}

	/** Packed ARGB pixels, with a mipmap chain when asked for. */
	GlTexture(GlToolkit toolkit, int target, int internalFormat, int width, int height, boolean mipmap, int[] pixels, boolean check) {
		this(toolkit, target, internalFormat, width, height, mipmap);
		if (mipmap)
			GameWorld.buildMipmaps((byte) 0, width, internalFormat, target, toolkit.intPixelType, 32993, height, pixels);
		else
			OpenGL.glTexImage2Di(target, 0, internalFormat, width, height, 0, 32993, toolkit.intPixelType, pixels, 0);
		updateParameters(-128, false, false);
	}

	/** Byte pixels in the GL format pixelFormat. */
	GlTexture(GlToolkit toolkit, int target, int internalFormat, int width, int height, boolean mipmap, byte[] pixels, int pixelFormat,
			boolean check) {
		// Sized and filtered as without mipmaps; only level 0 is uploaded.
		this(toolkit, target, internalFormat, width, height, false);
		// 3317 is GL_UNPACK_ALIGNMENT: 1 lets rows of any byte width (RGB width 5 is 15 bytes)
		// unpack unpadded, and 4, the GL default, is put back after.
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glTexImage2Dub(target, 0, internalFormat, width, height, 0, pixelFormat, 5121, pixels, 0);
		OpenGL.glPixelStorei(3317, 4);
		updateParameters(-128, false, false);
	}

	/** Float pixels in the GL format pixelFormat, with a mipmap chain when asked for. */
	GlTexture(GlToolkit toolkit, int target, int internalFormat, int width, int height, boolean mipmap, float[] pixels, int pixelFormat) {
		this(toolkit, target, internalFormat, width, height, mipmap);
		if (mipmap)
			Texture.buildMipmaps(height, width, internalFormat, pixels, pixelFormat, target, 0);
		else
			OpenGL.glTexImage2Df(target, 0, internalFormat, width, height, 0, pixelFormat, 5126, pixels, 0);
		updateParameters(-128, false, false);
	}

	/** The unsized GL format of an internal format. */
	private static int baseFormat(int internalFormat) {
		switch (internalFormat) {
		case 6406:
		case 6409:
		case 6410:
		case 6407:
		case 6408:
			return internalFormat;
		// 34837 (GL_RGB32F) and 34843 (GL_RGB16F) take RGB data; any format not listed takes RGBA.
		case 34837:
		case 34843:
			return 6407;
		case 6402:
			return 6402;
		default:
			return 6408;
		}
	}

	/** Binds the texture to the toolkit's active unit. */
	final void bindTo(GlToolkit toolkit) {
		toolkit.boundTextures[toolkit.activeTextureUnit] = this;
		bind(9901);
	}

	@Override
	public final void bind(int check) {
		int unit = toolkit.activeTextureUnit;
		// Each unit enables one target at a time; 0 means nothing is bound on the unit yet.
		int boundTarget = toolkit.boundTargets[unit];
		if (boundTarget != target) {
			if (boundTarget != 0) {
				// The old target is unbound and disabled before the new one is enabled, so two
				// targets never stay on together.
				OpenGL.glBindTexture(boundTarget, 0);
				OpenGL.glDisable(boundTarget);
			}
			OpenGL.glEnable(target);
			toolkit.boundTargets[unit] = target;
		}
		OpenGL.glBindTexture(target, textureId);
	}

	@Override
	public final void setFilter(FilterMode filterMode, byte check) {
		// Parameters are sent to GL only when the mode changes.
		if (this.filterMode != filterMode) {
			this.filterMode = filterMode;
			updateParameters(-128, false, false);
		}
	}

	/** Sets whether the texture repeats along u and v. */
	final void setRepeat(int check, boolean wrapU, boolean wrapV) {
		if (this.wrapU != wrapU || this.wrapV != wrapV) {
			this.wrapU = wrapU;
			this.wrapV = wrapV;
			updateParameters(-128, false, false);
		}
	}

	/** Applies filter and wrap parameters; mipmapping can be turned off with noMipmaps. */
	final void updateParameters(int check, boolean noMipmaps, boolean check2) {
		if (noMipmaps)
			mipmapped = false;
		// glTexParameteri acts on the bound texture, so this one is bound first.
		bindTo(toolkit);
		boolean linear = filterMode == FilterMode.LINEAR;
		// 10241 is GL_TEXTURE_MIN_FILTER: mipmapped gives 9987 (linear mipmap linear) or 9984
		// (nearest mipmap nearest), plain gives 9729 (linear) or 9728 (nearest).
		OpenGL.glTexParameteri(target, 10241, mipmapped ? linear ? 9987 : 9984 : linear ? 9729 : 9728);
		// 10240 is GL_TEXTURE_MAG_FILTER, which never uses mipmaps.
		OpenGL.glTexParameteri(target, 10240, linear ? 9729 : 9728);
		// 10497 GL_REPEAT, 33071 GL_CLAMP_TO_EDGE
		OpenGL.glTexParameteri(target, 10242, wrapU ? 10497 : 33071);
		OpenGL.glTexParameteri(target, 10243, wrapV ? 10497 : 33071);
	}

	/** Replaces a width by height block at x, y with packed ARGB pixels (rows of scanline). */
	final void uploadIntPixels(int x, int check, int y, int[] pixels, int height, int offset, boolean bind, int width, int scanline) {
		// With bind false the caller must already have this texture bound on the active unit.
		if (bind)
			bindTo(toolkit);
		// 3314 is GL_UNPACK_ROW_LENGTH: scanline lets a block be cut from a wider array. 0,
		// meaning rows as wide as the block, is put back after.
		OpenGL.glPixelStorei(3314, scanline);
		OpenGL.glTexSubImage2Di(target, 0, x, y, width, height, 32993, toolkit.intPixelType, pixels, offset);
		OpenGL.glPixelStorei(3314, 0);
	}

	/** Replaces a width by height block at x, y with bytes in the GL format pixelFormat. */
	final void uploadBytePixels(int x, int height, int width, byte[] pixels, int y, int offset, int pixelFormat, int scanline,
			boolean bind, boolean check) {
		if (bind)
			bindTo(toolkit);
		// Alignment 1 for byte rows of any width; both unpack settings are restored after the
		// upload.
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glPixelStorei(3314, scanline);
		OpenGL.glTexSubImage2Dub(target, 0, x, y, width, height, pixelFormat, 5121, pixels, offset);
		OpenGL.glPixelStorei(3314, 0);
		OpenGL.glPixelStorei(3317, 4);
	}

	/** Deletes the texture name; safe to call more than once. */
	final void release(byte check) {
		// textureId is 0 after the first release, so later calls neither delete nor give memory
		// back again.
		if (textureId > 0) {
			toolkit.deleteTexture(textureId, -121, size);
			textureId = 0;
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		// A texture never released is released when it is collected.
		release((byte) 0);
		super.finalize();
	}
}
