/*
 * Carries out the accelerated toolkit's device operations as OpenGL calls through jaggl, turning
 * the base class's state fields (fog, lights, blending, combiners, matrices) into GL state
 * whenever the matching update method is called. create makes a surface on the canvas and builds
 * the toolkit. The constructor reads the version and extensions, rejects drivers below 1.2 or
 * without the multitexture and combine extensions, and puts every texture unit in combine mode.
 * Texture kinds are picked by driver support, and deleteTexture and freeBuffer keep the memory
 * totals in step with the GL names they delete.
 */
import jaclib.memory.heap.NativeHeapBuffer;

import jaggl.MapBuffer;
import jaggl.OpenGL;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.nio.ByteOrder;

/**
 * The OpenGL toolkit. It draws through jaggl.OpenGL on a surface made on the game canvas, with
 * the fixed-function pipeline plus ARB programs where the driver has them, and keeps account of
 * the memory its textures and buffer objects take.
 */
final class GlToolkit extends AcceleratedToolkit {
	/**
	 * The jaggl context object; it owns the surface, swaps buffers and is released by markDirty,
	 * while all other commands go through the static OpenGL calls.
	 */
	private final OpenGL gl;
	/**
	 * Scratch for a 4x4 matrix written transposed before glLoadMatrixf or glMultMatrixf; each
	 * matrix upload overwrites it.
	 */
	private final float[] matrixBuffer = new float[16];
	/**
	 * Four-float scratch shared by colour and the light uploads; each call overwrites it, so its
	 * contents must reach GL before the next use.
	 */
	private final float[] vectorBuffer = new float[4];
	/**
	 * GL target bound on each texture unit, 0 when none; binding and unbindTexture read it to
	 * disable the old target before another is enabled.
	 */
	int[] boundTargets;
	/** The pixel type that uploads packed ARGB ints as GL_BGRA texels on this machine. */
	int intPixelType;
	boolean bigEndian;
	/**
	 * Bytes of texture storage in use: GlTexture adds its size when made and deleteTexture takes
	 * the same size off.
	 */
	int textureMemory;
	/**
	 * Bytes held by buffer objects; freeBuffer takes off the size of each buffer it deletes.
	 */
	int bufferMemoryUsed;
	MapBuffer mapBuffer = new MapBuffer();
	NativeHeapBuffer stagingBuffer;
	/**
	 * Each extension flag is read once in the constructor from what the driver reports.
	 */
	boolean vboSupported;
	boolean cubeMapSupported;
	boolean volumeTexturesSupported;
	boolean supportsPrograms;
	boolean floatTexturesSupported;
	/** Non-power-of-two textures are allowed (no rectangle textures needed). */
	boolean fastPath;
	/** Rectangle textures are available for non-power-of-two images. */
	boolean scaled;
	StreamBuffer scratchBuffer = new StreamBuffer(65536);
	GlShaderSupport shaderSupport;
	TextureCache textureCache;
	/**
	 * Renderer string reported by getInfo.
	 */
	private final String rendererName;
	/**
	 * Major version times ten plus the first minor digit, as parseVersion builds it.
	 */
	private final int version;
	/**
	 * Vertex buffers given to streams 0 to 3 by setVertexStream; setVertexLayout points GL arrays
	 * only at the non-null ones.
	 */
	private VertexBuffer[] streams = new VertexBuffer[4];
	/**
	 * Texture coordinate set chosen per texture unit by setTexCoordIndex, handed to the layout
	 * when pointers are set.
	 */
	private int[] texCoordIndices;

	/** The loader of renderer modes 1 and 5: the toolkit on a surface of the canvas. */
	static final DisplayTarget create(Canvas canvas, MeshSource source, OpcodeCache cache, int samples) {
		OpenGL gl = new OpenGL();
		long surface = gl.prepareSurface(canvas);
		// A zero surface, or one that cannot be made current, ends creation before any toolkit is
		// built.
		if (surface == 0L || !gl.setSurface(surface))
			throw new RuntimeException("");
		GlToolkit toolkit = null;
		try {
			toolkit = new GlToolkit(canvas, gl, surface, source, cache, samples);
			toolkit.initialise(false);
			return toolkit;
		} catch (RuntimeException exception) {
			if (toolkit != null)
				toolkit.markDirty();
			else
				gl.releaseSurface(canvas, surface);
			throw exception;
		}
	}

	private GlToolkit(Canvas canvas, OpenGL gl, long surface, MeshSource source, OpcodeCache cache, int samples) {
		super(canvas, surface, source, cache, samples, 0);
		this.gl = gl;
		// 7938 and 7937 ask for the version and renderer strings; a null answer means there is no
		// usable context.
		String versionString = OpenGL.glGetString(7938);
		rendererName = OpenGL.glGetString(7937);
		if (versionString == null || rendererName == null)
			throw new RuntimeException("");
		version = parseVersion(versionString);
		// multitexturing, combiners and vertex buffers are required
		if (version < 12 || !OpenGL.isExtensionAvailable("GL_ARB_multitexture")
				|| !OpenGL.isExtensionAvailable("GL_ARB_texture_env_combine"))
			throw new RuntimeException("");
		int[] value = new int[1];
		OpenGL.glGetIntegerv(34018, value, 0);
		// At least one unit is kept, so the per-unit arrays made below are never empty.
		textureUnitCount = Math.max(1, value[0]);
		OpenGL.glGetIntegerv(3377, value, 0);
		maxLights = value[0];
		vboSupported = OpenGL.isExtensionAvailable("GL_ARB_vertex_buffer_object");
		cubeMapSupported = OpenGL.isExtensionAvailable("GL_ARB_texture_cube_map");
		volumeTexturesSupported = OpenGL.isExtensionAvailable("GL_EXT_texture3D");
		supportsPrograms = OpenGL.isExtensionAvailable("GL_ARB_vertex_program");
		floatTexturesSupported = OpenGL.isExtensionAvailable("GL_ARB_texture_float");
		fastPath = OpenGL.isExtensionAvailable("GL_ARB_texture_non_power_of_two");
		scaled = OpenGL.isExtensionAvailable("GL_ARB_texture_rectangle");
		supportsVolumeTextures = volumeTexturesSupported;
		supportsProjectedTextures = true;
		// Multisampling counts as supported when samples were asked for, even without the
		// extension.
		supportsMultisampling = samples > 0 || OpenGL.isExtensionAvailable("GL_ARB_multisample");
		bigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
		// GL_UNSIGNED_INT_8_8_8_8_REV reads an int as A,R,G,B from the top byte down; on a
		// little-endian machine GL_UNSIGNED_BYTE reads the same bytes in that order.
		intPixelType = bigEndian ? 33639 : 5121;
		colorOrder = 1;
		boundTargets = new int[textureUnitCount];
		texCoordIndices = new int[textureUnitCount];
		// A 1 MiB native staging buffer.
		stagingBuffer = allocateHeapBuffer(false, 1048576, 1);
		shaderSupport = new GlShaderSupport(this);
		textureCache = new TextureCache(this, source);
		for (int unit = 0; unit < textureUnitCount; unit++) {
			OpenGL.glActiveTexture(33984 + unit);
			// 34160 GL_COMBINE as the texture environment mode of every unit
			OpenGL.glTexEnvi(8960, 8704, 34160);
		}
		// Unit 0 is left active after the loop, so later calls start from the first unit.
		OpenGL.glActiveTexture(33984);
	}

	/**
	 * Reads the leading digits as the major version and only one digit after the dot: "2.1.2"
	 * gives 21, "1.5" gives 15 and "1.10" gives 11. A string without a leading digit gives 0,
	 * which the constructor rejects as below 12.
	 */
	private static int parseVersion(String version) {
		int major = 0;
		int minor = 0;
		int i = 0;
		while (i < version.length() && Character.isDigit(version.charAt(i)))
			major = major * 10 + version.charAt(i++) - '0';
		if (i < version.length() && version.charAt(i) == '.' && i + 1 < version.length()
				&& Character.isDigit(version.charAt(i + 1)))
			minor = version.charAt(i + 1) - '0';
		return major * 10 + minor;
	}

	@Override
	final boolean supportsCubeTextures() {
		return cubeMapSupported;
	}

	/** Binds a texture to the active unit (enabling its target there). */
	final void bindTexture(Texture texture, int check) {
		bindResource(texture, check);
	}

	@Override
	final RenderPipeline createPipeline(int type, boolean skip) {
		// the underwater programs come from the shader archive, which mode 1 does not pass
		if (!skip && type == 4 && opcodeCache != null)
			return new UnderwaterPipelineGl(this, opcodeCache);
		// Any other type, or any call with skip set, goes to the base class.
		return super.createPipeline(type, skip);
	}

	final boolean supportsFloatTextures() {
		return floatTexturesSupported;
	}

	final int getActiveTextureUnit(int check) {
		return activeTextureUnit;
	}

	@Override
	final void selectTextureUnit(int unit) {
		OpenGL.glActiveTexture(33984 + unit);
	}

	@Override
	final void bindTexture(byte check, int textureId, boolean wrapU, boolean wrapV) {
		// A negative id, or one the cache cannot supply, clears the active unit instead. Otherwise
		// the wrap mode is set before binding so it applies to this texture.
		GlTexture2d texture = textureId < 0 ? null : textureCache.getTexture(textureId, 6602);
		if (texture == null) {
			bindResource(null, -2);
			return;
		}
		texture.setRepeat(-89, wrapU, wrapV);
		texture.bindTo(this);
	}

	/** Deletes a texture name and takes its size off the texture memory. */
	final void deleteTexture(int textureId, int check, int size) {
		// Uses the one-slot shared id array; size must equal what GlTexture charged, or
		// textureMemory drifts.
		GlIdBuffer.ids[0] = textureId;
		OpenGL.glDeleteTextures(1, GlIdBuffer.ids, 0);
		textureMemory -= size;
	}

	/** Deletes a buffer object name and takes its size off the buffer memory. */
	final void freeBuffer(int name, byte check, int size) {
		GlIdBuffer.ids[0] = name;
		OpenGL.glDeleteBuffersARB(1, GlIdBuffer.ids, 0);
		bufferMemoryUsed -= size;
	}

	/** Deletes a program object (the handles GlResourceHandle keeps). */
	final void releaseResource(long handle, int check) {
		// The handle is narrowed to an int program name.
		GlIdBuffer.ids[0] = (int) handle;
		OpenGL.glDeleteProgramsARB(1, GlIdBuffer.ids, 0);
	}

	final void setCulling(byte check, boolean enabled) {
		// cullingEnabled mirrors the GL face-culling state (2884).
		cullingEnabled = enabled;
		if (enabled)
			OpenGL.glEnable(2884);
		else
			OpenGL.glDisable(2884);
	}

	/** Selects unit and sets its combine mode (as setTextureCombine). */
	final void setTextureUnit(int unit, int mode) {
		setActiveTextureUnit(unit, -26328);
		setTextureCombine(mode, 0);
	}

	/** Enables or disables a client vertex array: 0 vertices, 1 colours, 2 normals, 3 coordinates. */
	final void setArrayState(int array, boolean enabled) {
		// Any value other than 0, 1 or 2 selects the texture coordinate array.
		int cap = array == 0 ? 32884 : array == 1 ? 32886 : array == 2 ? 32885 : 32888;
		if (enabled)
			OpenGL.glEnableClientState(cap);
		else
			OpenGL.glDisableClientState(cap);
	}

	private static void setCap(int cap, boolean enabled) {
		if (enabled)
			OpenGL.glEnable(cap);
		else
			OpenGL.glDisable(cap);
	}

	/**
	 * Maps a primitive type to its GL mode: 0 points, 1 lines, 3 line strip, 4 triangles, 5
	 * triangle strip, 6 fan; other types throw.
	 */
	private static int primitiveMode(PrimitiveType primitive) {
		if (primitive == PrimitiveType.POINTS)
			return 0;
		if (primitive == PrimitiveType.LINES)
			return 1;
		if (primitive == PrimitiveType.LINE_STRIP)
			return 3;
		if (primitive == PrimitiveType.TRIANGLES)
			return 4;
		if (primitive == PrimitiveType.TRIANGLE_STRIP)
			return 5;
		if (primitive == PrimitiveType.TRIANGLE_FAN)
			return 6;
		throw new IllegalArgumentException();
	}

	/**
	 * Turns a primitive count into a vertex or index count: 10 triangles need 30, a strip or fan
	 * of 10 needs 12, and a line strip of 10 needs 11. Any type not listed uses the strip and fan
	 * rule.
	 */
	private static int vertexCount(PrimitiveType primitive, int primitives) {
		if (primitive == PrimitiveType.POINTS)
			return primitives;
		if (primitive == PrimitiveType.LINES)
			return primitives * 2;
		if (primitive == PrimitiveType.LINE_STRIP)
			return primitives + 1;
		if (primitive == PrimitiveType.TRIANGLES)
			return primitives * 3;
		return primitives + 2;
	}

	/**
	 * Combiner source of an argument: the unit's texture, the primary colour, the previous unit's
	 * result or the constant factor colour.
	 */
	private static int argumentSource(TextureArgument argument) {
		if (argument == TextureArgument.TEXTURE)
			return 5890;
		if (argument == TextureArgument.DIFFUSE)
			return 34167;
		if (argument == TextureArgument.CURRENT)
			return 34168;
		if (argument == TextureArgument.FACTOR)
			return 34166;
		throw new IllegalArgumentException();
	}

	/**
	 * Scales red, green and blue, sets alpha to 1 and returns vectorBuffer itself, so every caller
	 * shares the same array.
	 */
	private float[] colour(float red, float green, float blue, float scale) {
		vectorBuffer[0] = red * scale;
		vectorBuffer[1] = green * scale;
		vectorBuffer[2] = blue * scale;
		vectorBuffer[3] = 1.0F;
		return vectorBuffer;
	}

	// The device operations.

	@Override
	final void unbindTexture(int check) {
		// Only a unit with a bound target is touched; its target is disabled as well, which stops
		// texturing on that unit.
		int target = boundTargets[activeTextureUnit];
		if (target != 0) {
			OpenGL.glBindTexture(target, 0);
			OpenGL.glDisable(target);
			boundTargets[activeTextureUnit] = 0;
		}
	}

	@Override
	final void updateFog(byte check) {
		// Fog ends fogOffset short of the draw distance and starts fogDepth before that, but never
		// nearer than the near plane: drawDistance 3000, offset 500 and depth 1000 give 1500 to
		// 2500, and a near plane of 2000 moves the start to 2000.
		if (!fogOverridden) {
			fogEnd = drawDistance - fogOffset;
			fogStart = fogEnd - fogDepth;
			if (nearPlane > fogStart)
				fogStart = nearPlane;
			OpenGL.glFogf(2915, fogStart);
			OpenGL.glFogf(2916, fogEnd);
			OpenGL.glFogfv(2918, colour((fogColour >> 16 & 0xff) / 255.0F, (fogColour >> 8 & 0xff) / 255.0F,
					(fogColour & 0xff) / 255.0F, 1.0F), 0);
		} else {
			// Overridden fog uses a fixed 0 to 1 range and the override colour.
			OpenGL.glFogf(2915, 0.0F);
			OpenGL.glFogf(2916, 1.0F);
			OpenGL.glFogfv(2918, colour((overrideFogColour >> 16 & 0xff) / 255.0F,
					(overrideFogColour >> 8 & 0xff) / 255.0F, (overrideFogColour & 0xff) / 255.0F, 1.0F), 0);
		}
	}

	@Override
	final void updateFogEnabled(byte check) {
		// Fog is on only when enabled and supported, and then only with a non-negative depth or an
		// override.
		setCap(2912, fogEnabled && fogSupported && (fogDepth >= 0 || fogOverridden));
	}

	@Override
	final PlanarTexture createByteTexture(int height, byte[] pixels, int width, PixelFormat format, boolean unsupported,
			boolean mipmapped, int scanline, int offset) {
		if (unsupported)
			return null;
		// A rectangle texture is used only when the driver lacks non-power-of-two support but has
		// rectangles and a side is not a power of two: 100 by 64 gets a rectangle, 128 by 64 a
		// Texture2D.
		if (!fastPath && scaled && (!IntMath.isPowerOfTwo(width, (byte) -128) || !IntMath.isPowerOfTwo(height, (byte) -128)))
			return new TextureRectangle(this, format, width, height, pixels, offset, scanline);
		return new Texture2D(this, format, width, height, mipmapped, pixels, offset, scanline);
	}

	@Override
	final PlanarTexture createFloatTexture(boolean mipmapped, int width, int height, PixelFormat format, byte check,
			int offset, int scanline, float[] data) {
		// Returns null without float texture support, so callers must allow for a null texture.
		if (!floatTexturesSupported)
			return null;
		return new Texture2D(this, format, width, height, mipmapped, data, offset, scanline);
	}

	@Override
	final PlanarTexture createArgbTexture(int[] pixels, int height, int scanline, int width, boolean mipmapped, int check,
			int offset) {
		if (!fastPath && scaled && (!IntMath.isPowerOfTwo(width, (byte) -128) || !IntMath.isPowerOfTwo(height, (byte) -128)))
			return new TextureRectangle(this, width, height, pixels, offset, scanline);
		return new Texture2D(this, width, height, mipmapped, pixels, offset, scanline);
	}

	@Override
	final PlanarTexture createEmptyTexture(int width, BlendMode dataType, int check, int height, PixelFormat format) {
		return new Texture2D(this, format, dataType, width, height);
	}

	@Override
	final VolumeTextureHandle createVolumeTexture(int width, int depth, int height, PixelFormat format, byte[] data,
			int check) {
		// Null when the volume texture extension is missing.
		if (!volumeTexturesSupported)
			return null;
		return new Texture3D(this, format, width, height, depth, data);
	}

	@Override
	final CubeTextureHandle createCubeTexture(byte check, boolean mipmapped, int size, int[][] faces) {
		// Null when the cube map extension is missing.
		if (!cubeMapSupported)
			return null;
		return new CubeTexture(this, size, mipmapped, faces);
	}

	@Override
	final boolean supportsTextureFormat(PixelFormat format, BlendMode dataType, boolean check) {
		// The format is not looked at; byte data (blendB1) always passes, and the two float types
		// pass only with float texture support.
		return dataType == BlendMode.blendB1 || floatTexturesSupported && (dataType == BlendMode.blendC2 || dataType == BlendMode.blendC4);
	}

	@Override
	final boolean supportsVolumeFormat(PixelFormat format, int check, BlendMode dataType) {
		return volumeTexturesSupported && supportsTextureFormat(format, dataType, true);
	}

	@Override
	final void setTexCoordSource(int check, TexCoordSource source) {
		int mode;
		// The three camera sources pick normal-map, eye-linear or reflection generation; any other
		// source turns generation off for S, T and R.
		if (source == TexCoordSource.CAMERA_NORMAL)
			mode = 34065;
		else if (source == TexCoordSource.CAMERA_POSITION)
			mode = 9216;
		else if (source == TexCoordSource.CAMERA_REFLECTION)
			mode = 34066;
		else
			mode = 0;
		// S, T and R (8192..8194) generated in the mode, or the vertex coordinates used
		for (int coord = 0; coord < 3; coord++) {
			if (mode != 0) {
				OpenGL.glTexGeni(8192 + coord, 9472, mode);
				OpenGL.glEnable(3168 + coord);
			} else
				OpenGL.glDisable(3168 + coord);
		}
	}

	@Override
	final void setTexCoordIndex(int check, int index) {
		// Only stored here; it takes effect when setVertexLayout next sets the pointers.
		texCoordIndices[activeTextureUnit] = index;
	}

	@Override
	final void setColourArgument(boolean alphaReplicate, int index, boolean complement, int check, TextureArgument argument) {
		OpenGL.glTexEnvi(8960, 34176 + index, argumentSource(argument));
		// The operand picks colour or alpha of the source, plain or one minus: 768 colour, 769 one
		// minus colour, 770 alpha, 771 one minus alpha.
		OpenGL.glTexEnvi(8960, 34192 + index, alphaReplicate ? complement ? 771 : 770 : complement ? 769 : 768);
	}

	@Override
	final void setAlphaArgument(boolean complement, int check, int index, TextureArgument argument) {
		OpenGL.glTexEnvi(8960, 34184 + index, argumentSource(argument));
		// Alpha operands always take the source alpha, complemented when asked.
		OpenGL.glTexEnvi(8960, 34200 + index, complement ? 771 : 770);
	}

	@Override
	final void updateColourOperation(boolean check) {
		// Reads the operation stored for the active unit, so the unit must be selected first.
		OpenGL.glTexEnvi(8960, 34161, GlStateUtil.getCombineFunction(colourOperations[activeTextureUnit], (byte) 0));
	}

	@Override
	final void updateAlphaOperation(int check) {
		OpenGL.glTexEnvi(8960, 34162, GlStateUtil.getCombineFunction(alphaOperations[activeTextureUnit], (byte) 0));
	}

	@Override
	final void updateTextureFactor(int check) {
		// The constant colour takes RGB from the low three bytes of textureFactor and alpha from
		// its top byte: 0x80FF0000 gives 1, 0, 0 with alpha about 0.5.
		float[] factor = colour((textureFactor >> 16 & 0xff) / 255.0F, (textureFactor >> 8 & 0xff) / 255.0F,
				(textureFactor & 0xff) / 255.0F, 1.0F);
		factor[3] = (textureFactor >>> 24) / 255.0F;
		OpenGL.glTexEnvfv(8960, 8705, factor, 0);
	}

	@Override
	final void updateTextureTransform(int check) {
		// Loads the active unit's texture matrix, then switches back to modelview so later matrix
		// calls land there.
		OpenGL.glMatrixMode(5890);
		if (textureTransformTypes[activeTextureUnit] == TextureTransform.NONE)
			OpenGL.glLoadIdentity();
		else
			OpenGL.glLoadMatrixf(textureMatrices[activeTextureUnit].writeMatrixTransposed(matrixBuffer, (byte) -92), 0);
		OpenGL.glMatrixMode(5888);
	}

	@Override
	final void updateAlphaTest(byte check) {
		setCap(3008, alphaTestEnabled);
	}

	@Override
	final void updateDepthTest(int check) {
		setCap(2929, depthTestEnabled);
	}

	@Override
	final void updateDepthWrite(int check) {
		// Depth writes need both the enabled flag and depthWriteAllowed.
		OpenGL.glDepthMask(depthWriteEnabled && depthWriteAllowed);
	}

	@Override
	final void updateAlphaBlend(int check) {
		setCap(3042, alphaBlendEnabled);
	}

	@Override
	final void updateBlendFunction(boolean check) {
		// MULTIPLY scales the source by the destination colour and adds the destination; any other
		// function leaves the GL blend function as it was.
		if (blendFunction == BlendFunction.ALPHA)
			OpenGL.glBlendFunc(770, 771);
		else if (blendFunction == BlendFunction.ADDITIVE)
			OpenGL.glBlendFunc(1, 1);
		else if (blendFunction == BlendFunction.MULTIPLY)
			OpenGL.glBlendFunc(774, 1);
	}

	@Override
	final void setDepth(int check) {
		// Toggles GL lighting (2896): on only when lighting is enabled and not suppressed.
		setCap(2896, lightingEnabled && !lightingSuppressed);
	}

	@Override
	final void setMultisampling(byte check, boolean enabled) {
		setCap(32925, enabled);
	}

	@Override
	final void updateScissorTest(byte check) {
		setCap(3089, scissorTestEnabled);
	}

	@Override
	final void updateWorldTransform(int check) {
		updateViewTransform(13081);
	}

	/** The modelview matrix is the view matrix times the world matrix. */
	@Override
	final void updateViewTransform(int check) {
		OpenGL.glMatrixMode(5888);
		if (viewIsIdentity)
			OpenGL.glLoadIdentity();
		else
			OpenGL.glLoadMatrixf(viewMatrix.writeMatrixTransposed(matrixBuffer, (byte) -92), 0);
		if (!worldIsIdentity)
			OpenGL.glMultMatrixf(worldMatrix.writeMatrixTransposed(matrixBuffer, (byte) -92), 0);
	}

	@Override
	final void updateProjectionTransform(int check) {
		// projectionMatrix is loaded as given, untransposed, then modelview is made current again.
		OpenGL.glMatrixMode(5889);
		OpenGL.glLoadMatrixf(projectionMatrix, 0);
		OpenGL.glMatrixMode(5888);
	}

	@Override
	final void updateLightDirections(int check) {
		// A w of 0 makes GL treat both lights as directional, with the negated direction vectors
		// as their positions; light 0 uses the sun direction, light 1 the secondary one.
		vectorBuffer[3] = 0.0F;
		for (int light = 0; light < 2; light++) {
			float[] direction = light == 0 ? sunDirection : secondaryLightDirection;
			vectorBuffer[0] = -direction[0];
			vectorBuffer[1] = -direction[1];
			vectorBuffer[2] = -direction[2];
			OpenGL.glLightfv(16384 + light, 4611, vectorBuffer, 0);
		}
	}

	@Override
	final void updateLightColours(byte check) {
		// With the sun off both lights get zero diffuse; the secondary light reuses the sun colour
		// at its own intensity.
		float sunScale = sunEnabled ? sunIntensity : 0.0F;
		float secondaryScale = sunEnabled ? secondaryLightIntensity : 0.0F;
		OpenGL.glLightfv(16384, 4609, colour(sunRed, sunGreen, sunBlue, sunScale), 0);
		OpenGL.glLightfv(16385, 4609, colour(sunRed, sunGreen, sunBlue, secondaryScale), 0);
	}

	@Override
	final void updateAmbientLight(int check) {
		// Ambient light is the sun colour scaled by ambientIntensity.
		OpenGL.glLightModelfv(2899, colour(sunRed, sunGreen, sunBlue, ambientIntensity), 0);
	}

	/** Light positions are taken through the modelview matrix, so they are sent again after it changes. */
	@Override
	final void uploadLights(int check) {
		OpenGL.glEnable(16384);
		OpenGL.glEnable(16385);
		updateLightDirections(8);
	}

	@Override
	final void refreshLighting(int check) {
		updateLightColours((byte) 110);
		uploadLights(1);
	}

	@Override
	final void prepareLights(boolean check) {
		// lit geometry may be scaled, so its normals are renormalised
		OpenGL.glEnable(2977);
	}

	@Override
	final void updatePointLights(int check) {
		// Point lights use GL lights from 2 up, after the two directional ones. Each gets its
		// colour scaled by its intensity, a position with w 1 and quadratic attenuation 1/r², so
		// radius 512 gives 1/262144. Lights past pointLightCount but below enabledPointLightCount
		// are switched off before the base class runs.
		int index;
		for (index = 0; index < pointLightCount; index++) {
			Light light = pointLights[index];
			int lightName = 16386 + index;
			float intensity = light.getIntensity((byte) -61);
			int colour = light.getColor(14463);
			OpenGL.glLightfv(lightName, 4609, colour((colour >> 16 & 0xff) / 255.0F, (colour >> 8 & 0xff) / 255.0F,
					(colour & 0xff) / 255.0F, intensity), 0);
			vectorBuffer[0] = light.getX(0);
			vectorBuffer[1] = light.getY((byte) -63);
			vectorBuffer[2] = light.getZ((byte) -103);
			// The colour has already gone to GL, so vectorBuffer can take the position.
			vectorBuffer[3] = 1.0F;
			OpenGL.glLightfv(lightName, 4611, vectorBuffer, 0);
			float radius = light.getRadius(true);
			OpenGL.glLightf(lightName, 4617, 1.0F / (radius * radius));
			OpenGL.glEnable(lightName);
		}
		for (; index < enabledPointLightCount; index++)
			OpenGL.glDisable(16386 + index);
		super.updatePointLights(check);
	}

	@Override
	final void updateViewport(byte check) {
		// GL counts rows from the bottom, so the top edge is flipped: surface height 600,
		// viewportY 100 and height 200 give a GL y of 300.
		OpenGL.glViewport(viewportX, actualSurfaceHeight() - viewportY - viewportHeight, viewportWidth, viewportHeight);
	}

	@Override
	final void updateScissor(byte check) {
		// The scissor box is the clip rectangle inside the viewport, with its bottom edge flipped
		// to GL's bottom-up rows the same way as the viewport.
		OpenGL.glScissor(viewportX + clipLeft, actualSurfaceHeight() - viewportY - clipBottom, clipRight - clipLeft,
				clipBottom - clipTop);
	}

	@Override
	final void clipRect(int top, int left, int bottom, int right) {
		// Reorders the arguments into setClip's left, top, right, bottom.
		setClip(left, top, right, bottom);
	}

	@Override
	final void setAlpha(int colour) {
		// Clears only the colour buffer (16384) to the ARGB colour, alpha taken from its top byte.
		OpenGL.glClearColor((colour >> 16 & 0xff) / 255.0F, (colour >> 8 & 0xff) / 255.0F, (colour & 0xff) / 255.0F,
				(colour >>> 24) / 255.0F);
		OpenGL.glClear(16384);
	}

	@Override
	final void reset() {
		// Resets the depth state, then clears only the depth buffer (256).
		resetDepthState(-32, true);
		OpenGL.glClear(256);
	}

	@Override
	final IndexBuffer createIndexBuffer(boolean check, boolean dynamic) {
		return new GlIndexBuffer(this, BlendMode.blendB2, dynamic);
	}

	@Override
	final VertexBuffer createVertexBuffer(boolean dynamic, byte check) {
		return new GlArrayBuffer(this, dynamic);
	}

	@Override
	final MapIndexes createVertexLayout(ConfigKeyTable[] elements, int check) {
		return new GlVertexLayout(elements);
	}

	@Override
	final void setVertexLayout(byte check, MapIndexes layout) {
		GlVertexLayout vertexLayout = (GlVertexLayout) layout;
		// Stops at the shorter of the layout and the stream array, and skips streams with no
		// buffer.
		for (int stream = 0; stream < vertexLayout.elements.length && stream < streams.length; stream++)
			if (streams[stream] != null)
				vertexLayout.setPointers(stream, (GlBufferObject) streams[stream], texCoordIndices);
	}

	@Override
	final void setVertexStream(int check, int stream, VertexBuffer buffer) {
		streams[stream] = buffer;
	}

	@Override
	final void drawIndexed(int minVertex, int vertexCount, IndexBuffer buffer, int primitiveCount, int check,
			PrimitiveType primitive, int startIndex) {
		GlIndexBuffer indices = (GlIndexBuffer) buffer;
		indices.bind(-128);
		// The vertex range is inclusive, so minVertex 100 with 50 vertices passes 100 to 149.
		// Indices are unsigned shorts of two bytes, so startIndex 30 begins 60 bytes past the
		// buffer's heap address.
		OpenGL.glDrawRangeElements(primitiveMode(primitive), minVertex, minVertex + vertexCount - 1,
				vertexCount(primitive, primitiveCount), 5123, indices.getHeapAddress(18456) + startIndex * 2L);
	}

	@Override
	final void drawPrimitives(int check, int startVertex, PrimitiveType primitive, int primitiveCount) {
		OpenGL.glDrawArrays(primitiveMode(primitive), startVertex, vertexCount(primitive, primitiveCount));
	}

	@Override
	final int[] readPixels(int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		int[] row = new int[width];
		int surfaceHeight = actualSurfaceHeight();
		// GL rows run bottom-up; each is read into place top-down
		for (int line = 0; line < height; line++) {
			OpenGL.glReadPixelsi(x, surfaceHeight - y - line - 1, width, 1, 32993, intPixelType, row, 0);
			System.arraycopy(row, 0, pixels, line * width, width);
		}
		return pixels;
	}

	@Override
	final ToolkitInfo getInfo() {
		String vendor = OpenGL.glGetString(7936);
		// The vendor string is reduced to its hash code as the id, 0 when GL gives none.
		return new ToolkitInfo(vendor == null ? 0 : vendor.hashCode(), "OpenGL", version, rendererName, 0L);
	}

	@Override
	final int getHeight() {
		return viewportHeight;
	}

	@Override
	final float getPixelOffset(boolean check) {
		return 0.0F;
	}

	@Override
	final Object createCanvasSurface(boolean check, Canvas canvas) {
		long surface = gl.prepareSurface(canvas);
		// A zero surface handle is reported as null.
		return surface == 0L ? null : Long.valueOf(surface);
	}

	@Override
	final void setCanvasSurface(int check, Canvas canvas, Object surface) {
		// A failed switch throws before the active canvas and surface change.
		if (!gl.setSurface((Long) surface))
			throw new RuntimeException("");
		activeCanvas = canvas;
		activeSurface = surface;
	}

	@Override
	final void releaseCanvasSurface(Object surface, boolean check, Canvas canvas) {
		gl.releaseSurface(canvas, (Long) surface);
	}

	@Override
	final void onCanvasResized(Object surface, byte check, Canvas canvas) {
		// Only a resize of the canvas being drawn on, to a non-empty size, resets the viewport to
		// cover it.
		if (canvas == activeCanvas) {
			Dimension size = canvas.getSize();
			if (size.width > 0 && size.height > 0)
				setViewport(0, 0, size.width, size.height);
		}
	}

	@Override
	final void drawUnitQuad() {
		OpenGL.glBegin(7);
		// Emits the corners (0,0), (1,0), (1,1), (0,1) in order as one quad, with the same
		// coordinates on every texture unit.
		for (int corner = 0; corner < 4; corner++) {
			float u = corner == 1 || corner == 2 ? 1.0F : 0.0F;
			float v = corner >= 2 ? 1.0F : 0.0F;
			for (int unit = 0; unit < textureUnitCount; unit++)
				OpenGL.glMultiTexCoord2f(33984 + unit, u, v);
			OpenGL.glVertex2f(u, v);
		}
		OpenGL.glEnd();
	}

	@Override
	final void drawImmediate(PrimitiveType type, int[] xy, int[] colours, int count) {
		// xy holds x, y pairs; each packed ARGB colour is sent as red, green, blue, alpha bytes
		// before its vertex.
		OpenGL.glBegin(primitiveMode(type));
		for (int i = 0; i < count; i++) {
			int argb = colours[i];
			OpenGL.glColor4ub((byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24));
			OpenGL.glVertex2i(xy[2 * i], xy[2 * i + 1]);
		}
		OpenGL.glEnd();
	}

	// The DisplayTarget operations this toolkit does itself.

	@Override
	final void setDithering(boolean enabled) {
		setCap(3024, enabled);
	}

	@Override
	final void begin() {
		// Clears colour and depth together (16640) at the start of a frame.
		OpenGL.glClear(16640);
	}

	@Override
	final void commit() {
		gl.swapBuffers();
	}

	@Override
	final void updateRegions(Rectangle[] rectangles, int count) {
		// The rectangles are ignored; the whole back buffer is swapped.
		commit();
	}

	@Override
	final void flush() {
		// Blocks until GL has finished every queued command.
		OpenGL.glFinish();
	}

	@Override
	final void clear() {
		OpenGL.glClear(16640);
	}

	@Override
	final void resetState() {
		applyDefaultRenderState(true);
	}

	@Override
	final boolean hasStencil() {
		return false;
	}

	@Override
	final boolean isOpaque() {
		return true;
	}

	@Override
	final void setColor(float red, float green, float blue) {
		OpenGL.glColor4f(red, green, blue, 1.0F);
	}

	@Override
	final ConfigKeyTableC transformVertex(ConfigKeyTableC start, ConfigKeyTableC end, float progress, ConfigKeyTableC other) {
		// No blending of values: start is returned below the halfway point and end from 0.5 on;
		// other is not used.
		return progress < 0.5F ? start : end;
	}

	@Override
	final void markDirty() {
		// The canvas and surface are read first, so the surface released afterwards is the one
		// active on entry, whatever super.markDirty does to those fields.
		Canvas canvas = activeCanvas;
		Object surface = activeSurface;
		super.markDirty();
		if (canvas != null && surface != null)
			gl.releaseSurface(canvas, (Long) surface);
		gl.release();
	}
}
