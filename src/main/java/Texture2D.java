/*
 * Wraps an OpenGL GL_TEXTURE_2D texture of fixed width and height: constructors bind it and upload
 * level 0 from int, byte or float pixels, or build mipmaps from them, and the upload methods
 * replace sub-rectangles of level 0. Texture coordinates are normalized by dividing by the stored
 * size, and wrap modes are set per axis. GL calls follow renderer.bindTexture, and each change to
 * GL_UNPACK_ROW_LENGTH or GL_UNPACK_ALIGNMENT is set back to the defaults 0 and 4 afterwards,
 * since that unpack state is shared by the whole context. Unrelated static helpers cover friend
 * lookup, varbit values and flag tests.
 */
import jaggl.OpenGL;

final class Texture2D extends Texture implements PlanarTexture {
	@Override
	public final void uploadBytes(PixelFormat format, int level, byte offsetByte, byte[] pixels,
			int x, int y, int width, int totalWidth, int pixelOffset) {
		updateSubBytesCallCount++ ;
		// Any offsetByte other than -99 first sets GL_TEXTURE_WRAP_S to clamp and
		// GL_TEXTURE_WRAP_T to repeat.
		if (offsetByte != -99) {
			setWrap(true, (byte) -26, false);
		}
		renderer.bindTexture(this, -2);
		// GL_UNPACK_ALIGNMENT 1 lets byte rows of any length be read without padding to 4 bytes,
		// and GL_UNPACK_ROW_LENGTH totalWidth lets source rows be wider than the uploaded region.
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glPixelStorei(3314, totalWidth);
		// The level argument is passed as the region height; mip level 0 is the one written, with
		// GL_UNSIGNED_BYTE data.
		OpenGL.glTexSubImage2Dub(glTarget, 0, x, y, width, level,
				FormatConverter.toGLFormat(-109, format),
				5121, pixels, pixelOffset);
		// Restoring the defaults makes later uploads assume tightly packed, 4-byte aligned rows
		// again.
		OpenGL.glPixelStorei(3314, 0);
		OpenGL.glPixelStorei(3317, 4);
	}

	static final boolean isFriendOrSelf(String name, int check) {
		isFriendOrSelfCallCount++ ;
		if (name == null) {
			return (false);
		}
		// Names are matched ignoring case against the first friendCount entries, then against the
		// local player's display name.
		for (int i = 0; FriendListState.friendCount > i; i++) {
			if (name.equalsIgnoreCase(FriendListNames.names[i])) {
				return (true);
			}
		}
		if (name.equalsIgnoreCase(GameWorld.myPlayer.displayName)) {
			return (true);
		}
		// friendCheckCode is set only on the not-found path, when check is 5 or less.
		if (check <= 5) {
			friendCheckCode = 93;
		}
		return (false);
	}

	@Override
	public final void uploadPixels(int off, int tag, int totalWidth, int y, int[] pixels,
			int level, int x, int width) {
		updateSubIntsCallCount++ ;
		// 27729 ^ 0xffff93af is -2, the same bind argument the constructors use; tag must also be
		// 27729 to skip the hasFlag800 call below.
		renderer.bindTexture(this, tag ^ 0xffff93af);
		if (tag != 27729) {
			hasFlag800(22, -78, (byte) 54);
		}
		OpenGL.glPixelStorei(3314, totalWidth);
		// Int pixels are read as GL_BGRA into mip level 0 using the renderer's int pixel type;
		// width and level give the region size.
		OpenGL.glTexSubImage2Di(glTarget, 0, x, y, width, level, 32993,
				renderer.intPixelType, pixels, off);
		OpenGL.glPixelStorei(3314, 0);
	}

	final void updateSubFloats(float[] values, int offset, int width, int srcStride, int y,
			int x, int height, PixelFormat format, boolean apply) {
		// The texture is bound even when apply is false, but nothing is uploaded then. Inside, x
		// sets the source row length, offset is the x position and srcStride is the array offset
		// handed to GL.
		renderer.bindTexture(this, -2);
		if (apply) {
			updateSubFloatsCallCount++ ;
			OpenGL.glPixelStorei(3314, x);
			OpenGL.glTexSubImage2Df(glTarget, 0, offset, y, width, height,
					FormatConverter.toGLFormat(-89, format), 5126,
					values, srcStride);
			OpenGL.glPixelStorei(3314, 0);
		}
	}

	@Override
	public final int getHeight(int dummy) {
		getHeightCallCount++ ;
		if (dummy != 8281) {
			hasFlag800(-75, 26, (byte) -109);
		}
		return (height);
	}

	@Override
	public final float normalizeU(int dummy, float f) {
		if (dummy != 31688) {
			uploadBytes(null, 63, (byte) 76, null, -125, -100, -100, 21, 9);
		}
		normalizeUCallCount++ ;
		// Maps a texel coordinate to the 0..1 range; e.g. 32 on a 64-wide texture gives 0.5.
		return (f / width);
	}

	@Override
	public final boolean isNormalized(int dummy) {
		if (dummy != 30117) {
			return false;
		}
		isNormalizedCallCount++ ;
		// Answers true only for 30117, matching normalizeU and normalizeV dividing by the texture
		// size.
		return (true);
	}

	@Override
	public final void setWrap(boolean axisB, byte axisSelector, boolean axisA) {
		if (axisSelector != -68) {
			getChannelOffset(52, 28, 88);
		}
		setWrapCallCount++ ;
		// -68 ^ 0x42 is -2, the usual bind argument; -68 also skips the getChannelOffset call.
		renderer.bindTexture(this, axisSelector ^ 0x42);
		// axisA sets GL_TEXTURE_WRAP_S and axisB GL_TEXTURE_WRAP_T; true selects GL_REPEAT and
		// false GL_CLAMP_TO_EDGE.
		OpenGL.glTexParameteri(glTarget, 10242, axisA ? 10497 : 33071);
		OpenGL.glTexParameteri(glTarget, 10243, axisB ? 10497 : 33071);
	}

	@Override
	public final float normalizeV(float f, int dummy) {
		normalizeVCallCount++ ;
		if (dummy != -17968) {
			return 1.1932476F;
		}
		// Divides by the height, so 16 on a 64-high texture gives 0.25.
		return (f / height);
	}

	static final void applyVarbitValue(int varbitId, int tag) {
		// throws ArithmeticException when the divisor comes out as zero
		int quotient = 47 / ((47 - tag) / 43);
		ActionQueues.runPending(-119);
		applyVarbitValueCallCount++ ;
		MapBaseY varbitRef = BitMasks.sceneState.get(
				varbitId, (byte) -101);
		// For appearance types 5 and 6 the cached varp value at the same id is copied into the
		// matching setting; type 0 and other types change nothing.
		int varType = varbitRef.appearanceId;
		if (varType != 0) {
			int value = SlotHolderG.varpCache.values[varbitId];
			if (varType == 6) {
				VarTypeSixSetting.value = value;
			}
			if (varType == 5) {
				VarTypeFiveSetting.value = value;
			}
		}
	}

	@Override
	public final int getWidth(int check) {
		if (check != 1994) {
			commandQueue = null;
		}
		getWidthCallCount++ ;
		return (width);
	}

	public static void clearCachedData(int check) {
		commandQueue = null;
		// commandQueue is cleared before the division, so it ends up null even when a check from
		// -14 to 78 makes the divisor 0 and throws ArithmeticException.
		int unusedDivisor = 79 / ((check - 32) / 47);
	}

	Texture2D(GlToolkit context, int width, int height, boolean hasMipmaps, int[] pixels,
			int pixelOffset, int dataStride) {
		super(context, 3553, PixelFormat.RGBA, BlendMode.blendB1,
				width * height, hasMipmaps);
		this.height = height;
		this.width = width;
		renderer.bindTexture(this, -2);
		// Mipmaps are built only from a whole array starting at 0 with packed rows; with an offset
		// or stride, only level 0 is uploaded even when hasMipmaps is true.
		if (hasMipmaps && dataStride == 0 && pixelOffset == 0) {
			generateIntMipmaps(pixels, width, height, glTarget, -7441);
		} else {
			OpenGL.glPixelStorei(3314, dataStride);
			// Int pixels are read as GL_BGRA into a GL_RGBA level; the pixel offset is scaled by
			// 4, the byte size of an int.
			OpenGL.glTexImage2Di(glTarget, 0, 6408, this.width, this.height, 0, 32993,
					renderer.intPixelType, pixels, pixelOffset * 4);
			OpenGL.glPixelStorei(3314, 0);
		}
	}

	Texture2D(GlToolkit context, PixelFormat format, BlendMode blend,
			int width, int height) {
		super(context, 3553, format, blend, height * width, false);
		this.height = height;
		this.width = width;
		renderer.bindTexture(this, -2);
		// Null data makes GL allocate level 0 without filling it; format and type come from the
		// inherited pixelFormat and blendMode fields.
		OpenGL.glTexImage2Dub(glTarget, 0, getInternalFormat(-17641), width, height, 0,
				FormatConverter.toGLFormat(-108, pixelFormat),
				DataTypeConverter.toGLType((byte) 110, blendMode),
				null, 0);
	}

	static final boolean hasFlag20(int flags, int flag, int tag) {
		// A tag above -85 makes one extra call with -116, which stops the recursion; its result is
		// discarded.
		if (tag > -85) {
			hasFlag20(72, -10, -116);
		}
		hasFlag20CallCount++ ;
		// True exactly when bit 0x20 is set, e.g. flags 0x24 gives true and 0x04 false.
		if ((flags & 0x20) == 0) {
			return (false);
		}
		return (true);
	}

	static final boolean hasFlag800(int dummy, int flags, byte tag) {
		hasFlag800CallCount++ ;
		// A tag from -82 to 42 makes the divisor 0 and throws ArithmeticException; the callers
		// here pass 54 and -109, giving -1 and 1.
		int quotient = -83 / ((-20 - tag) / 63);
		if ((flags & 0x800) == 0) {
			return (false);
		}
		return (true);
	}

	static final int getChannelOffset(int channel, int format, int tag) {
		getChannelOffsetCallCount++ ;
		// Formats 4 and 5 index the offset table with the low two bits of channel, so channel 6
		// reads entry 2; any other format gives 256.
		if (format == 4 || format == 5) {
			return (OffsetTables.channelOffsets[channel & 3]);
		}
		if (tag != 5834) {
			isFriendOrSelf(null, 20);
		}
		return (256);
	}

	Texture2D(GlToolkit context, PixelFormat format, int width,
			int height, boolean hasMipmaps, byte[] pixels, int pixelOffset,
			int dataStride) {
		super(context, 3553, format, BlendMode.blendB1, height * width,
				hasMipmaps);
		this.height = height;
		this.width = width;
		renderer.bindTexture(this, -2);
		// Alignment 1 covers both the mipmap and the direct upload paths and is restored to 4 at
		// the end.
		OpenGL.glPixelStorei(3317, 1);
		if (hasMipmaps && dataStride == 0 && pixelOffset == 0) {
			generateByteMipmaps((byte) 42, pixels, width, height, glTarget);
		} else {
			OpenGL.glPixelStorei(3314, dataStride);
			OpenGL.glTexImage2Dub(glTarget, 0, getInternalFormat(-17641), width, height, 0,
					FormatConverter.toGLFormat(-107, pixelFormat),
					5121, pixels, pixelOffset);
			OpenGL.glPixelStorei(3314, 0);
		}
		OpenGL.glPixelStorei(3317, 4);
	}

	Texture2D(GlToolkit context, PixelFormat format, int width,
			int height, boolean hasMipmaps, float[] values, int pixelOffset, int dataStride) {
		super(context, 3553, format, BlendMode.blendC4,
				height * width, hasMipmaps);
		this.width = width;
		this.height = height;
		renderer.bindTexture(this, -2);
		if (hasMipmaps && dataStride == 0 && pixelOffset == 0) {
			generateFloatMipmaps(width, values, glTarget, (byte) -114, height);
		} else {
			OpenGL.glPixelStorei(3314, dataStride);
			// Float data uses blendC4 and GL_FLOAT; the offset is scaled by 4, the byte size of a
			// float.
			OpenGL.glTexImage2Df(glTarget, 0, getInternalFormat(-17641), width, height, 0,
					FormatConverter.toGLFormat(-103, pixelFormat),
					5126, values, 4 * pixelOffset);
			OpenGL.glPixelStorei(3314, 0);
		}
	}

	static CommandQueue commandQueue = null;
	static int unusedCallCount = 0;
	static int updateSubIntsCallCount = 0;
	static int getHeightCallCount = 0;
	static int setWrapCallCount = 0;
	static int updateSubBytesCallCount = 0;
	static int normalizeVCallCount = 0;
	static int normalizeUCallCount = 0;
	static int getWidthCallCount = 0;
	static int isNormalizedCallCount = 0;
	static int isFriendOrSelfCallCount = 0;
	static int applyVarbitValueCallCount = 0;
	static int friendCheckCode;
	static int hasFlag800CallCount = 0;
	static int getChannelOffsetCallCount = 0;
	static int updateSubFloatsCallCount = 0;
	static int hasFlag20CallCount = 0;
	private int width;
	private int height;
}
