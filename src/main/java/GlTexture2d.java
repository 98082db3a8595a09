/**
 * Wraps a two-dimensional GL texture and records the image width and height together with the
 * scale that maps them to texture coordinates. Constructors differ by pixel source (none, int,
 * byte or float arrays) and by target. For the rectangle target the scale is the pixel size. When
 * the image fills a texture on another target the scale is 1. For a padded texture the scale is
 * the share of the texture the image uses. A static 64-character table and an incoming packet
 * descriptor are built at load time.
 */
final class GlTexture2d extends GlTexture {
	int width;
	float scaleX;
	int height;
	float scaleY;
	boolean scaleIsUnit;
	private static char[] encodeTable = new char[64];
	static IncomingPacket incomingOpcode;
	static int nextTextureId;
	static int textureCount;

	static {
		// The table maps 0-25 to A-Z, 26-51 to a-z and 52-61 to 0-9, then 62 to '*' and 63 to '-'.
		for (int i = 0; i < 26; i++) {
			encodeTable[i] = (char) (i + 65);
		}
		for (int i = 26; i < 52; i++) {
			encodeTable[i] = (char) (i + 97 - 26);
		}

		for (int i = 52; i < 62; i++) {
			encodeTable[i] = (char) (i + 48 - 52);
		}

		encodeTable[62] = '*';
		encodeTable[63] = '-';

		incomingOpcode = new IncomingPacket(55, -2);
	}

	GlTexture2d(GlToolkit toolkit, int textureTarget, int internalFormat, int pixelType, int width, int height, boolean mipmap) {
		super(toolkit, textureTarget, internalFormat, pixelType,
			width, height);
		this.width = width;
		this.height = height;
		// rectangle textures are addressed in texels, other targets in normalized coordinates
		if (target != 34037) {
			scaleIsUnit = true;
			scaleY = 1.0F;
			scaleX = 1.0F;
		} else {
			this.scaleY = height;
			this.scaleIsUnit = false;
			this.scaleX = width;
		}

	}

	public static void release(int guard) {
		encodeTable = null;

		if (guard != 48)
			release(48);

		incomingOpcode = null;
	}

	GlTexture2d(GlToolkit toolkit, int textureTarget, int width, int height, boolean mipmap, int[] pixels) {
		super(toolkit, textureTarget, 6408, width,
			height, mipmap, pixels, true);
		this.height = height;
		this.width = width;

		if (target == 34037) {
			this.scaleIsUnit = false;
			this.scaleY = height;
			this.scaleX = width;
		} else {
			this.scaleY = 1.0F;
			this.scaleX = 1.0F;
			this.scaleIsUnit = true;
		}
	}

	/**
	 * A priority of 49 or less first queues one extra request with fixed arguments, whose priority
	 * of 95 ends the recursion. Each call fetches an entry for archive, queues it and stores
	 * requestId in arg1.
	 */
	static final void queueRequest(int requestId, byte priority, int archive) {
		if (priority <= 49) {
			queueRequest(-6, (byte) 95, -104);
		}
		textureCount++;
		ClientEvent capped = CubeTexture.getCachedEntry(1248116640, archive,13);
		capped.queue(12142);
		capped.arg1 = requestId;
	}

	/**
	 * The image is uploaded into a larger texture of textureWidth by textureHeight, so the scale
	 * is the fraction actually used. For example, a width of 100 in a texture 128 wide gives
	 * 0.78125.
	 */
	GlTexture2d(GlToolkit toolkit, int width, int height, int textureWidth, int textureHeight, int[] pixels) {
		super(toolkit, 3553, 6408, textureWidth,
			textureHeight);
		this.height = height;
		this.width = width;
		uploadIntPixels(0, 6008, 0, pixels, height, 0, true, this.width, 0);

		this.scaleIsUnit = false;
		this.scaleY = (float) height / textureHeight;
		this.scaleX = (float) width / textureWidth;

		updateParameters(-68, false, false);
	}

	GlTexture2d(GlToolkit toolkit, int textureTarget, int internalFormat, int width, int height, boolean mipmap, byte[] pixels, int pixelFormat) {
		super(toolkit, textureTarget, internalFormat, width,
			height, mipmap, pixels, pixelFormat, true);

		this.width = width;
		if (target == 34037) {
			scaleIsUnit = false;
			this.scaleY = (float) height;
			this.scaleX = width;
		} else {
			this.scaleY = 1.0F;
			this.scaleX = 1.0F;
			this.scaleIsUnit = true;
		}
		this.height = height;
	}

	/**
	 * Uses the same padded layout as the int-pixel form, but uploads byte pixels in pixelFormat.
	 * The scale is width / textureWidth and height / textureHeight.
	 */
	GlTexture2d(GlToolkit toolkit, int internalFormat, int width, int height, int textureWidth, int textureHeight, byte[] pixels, int pixelFormat) {
		super(toolkit, 3553, internalFormat, textureWidth,
			textureHeight);

		this.height = height;
		this.width = width;
		uploadBytePixels(0, height, width, pixels, 0, 0, pixelFormat, 0, true, true);

		this.scaleIsUnit = false;
		this.scaleX = (float) width / textureWidth;
		this.scaleY = (float) height / textureHeight;
		updateParameters(-92, false, false);
	}

	/**
	 * Allocates textureWidth by textureHeight of storage without uploading pixels. The scale gives
	 * the texture coordinate where the width by height region ends.
	 */
	GlTexture2d(GlToolkit toolkit, int internalFormat, int pixelType, int width, int height, int textureWidth, int textureHeight, boolean mipmap) {
		super(toolkit, 3553, internalFormat, pixelType, textureWidth,
			textureHeight);

		this.scaleX = (float) width / textureWidth;
		this.scaleY = (float) height / textureHeight;
		this.scaleIsUnit = false;

		this.height = height;
		this.width = width;

		updateParameters(-128, false, false);
	}

	/** Float pixels in the GL format pixelFormat (the float scene textures). */
	GlTexture2d(GlToolkit toolkit, int textureTarget, int internalFormat, int width, int height, boolean mipmap, float[] pixels, int pixelFormat) {
		super(toolkit, textureTarget, internalFormat, width, height, mipmap, pixels, pixelFormat);
		this.width = width;
		this.height = height;
		this.scaleIsUnit = true;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
	}

	/** Packed ARGB pixels in an internal format (the cached scene textures). */
	GlTexture2d(GlToolkit toolkit, int textureTarget, int internalFormat, int width, int height, boolean mipmap, int[] pixels, boolean check) {
		super(toolkit, textureTarget, internalFormat, width, height, mipmap, pixels, check);
		this.width = width;
		this.height = height;
		this.scaleIsUnit = true;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
	}
}
