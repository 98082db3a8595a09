import java.awt.Canvas;
import java.awt.Dimension;

/**
 * Base of the hardware toolkits (OpenGL and Direct3D). It keeps the render state (viewport, clip,
 * matrices, fog, lights, texture stages, blending) and pushes each change to the device through
 * the update methods its subclasses implement.
 */
abstract class AcceleratedToolkit extends DisplayTarget {
	static final int MAX_POINT_LIGHTS = 8;

	OpcodeCache opcodeCache;
	Canvas activeCanvas;
	Object activeSurface;
	int antialiasingSamples;
	boolean initialised;

	int textureUnitCount = 1;
	int maxLights = 8;
	boolean supportsVolumeTextures;
	boolean supportsProjectedTextures;
	boolean supportsMultisampling;

	int viewportX;
	int viewportY;
	int viewportWidth;
	int viewportHeight;
	int clipLeft;
	int clipTop;
	int clipRight;
	int clipBottom;
	boolean scissorTestEnabled;

	TransformMatrix worldMatrix = new TransformMatrix();
	boolean worldIsIdentity = true;
	TransformMatrix viewMatrix = new TransformMatrix();
	boolean viewIsIdentity = true;
	float[] projectionMatrix = new float[16];
	int nearPlane = 50;
	int drawDistance = 3500;

	boolean fogEnabled;
	boolean fogSupported = true;
	boolean fogOverridden;
	int fogColour;
	int overrideFogColour;
	int fogOffset;
	int fogDepth;
	float fogStart;
	float fogEnd;

	boolean lightingEnabled;
	boolean lightingSuppressed;
	boolean sunEnabled = true;
	float sunIntensity = 1.0F;
	float secondaryLightIntensity = 1.0F;
	float ambientIntensity = 1.0F;
	float sunRed = 1.0F;
	float sunGreen = 1.0F;
	float sunBlue = 1.0F;
	float[] sunDirection = new float[] { 0.0F, -1.0F, 0.0F, 0.0F };
	float[] secondaryLightDirection = new float[] { 0.0F, 1.0F, 0.0F, 0.0F };
	Light[] pointLights = new Light[MAX_POINT_LIGHTS];
	int pointLightCount;
	int enabledPointLightCount;

	boolean alphaTestEnabled;
	boolean alphaBlendEnabled;
	BlendFunction blendFunction = BlendFunction.ALPHA;
	boolean depthTestEnabled = true;
	boolean depthWriteEnabled = true;
	boolean depthWriteAllowed = true;
	int textureFactor;

	int activeTextureUnit;
	ClientState[] colourOperations;
	ClientState[] alphaOperations;
	ChatHistoryManager[] textureTransformTypes;
	TransformMatrix[] textureMatrices;
	TextureHandle[] boundTextures;
	int[] layerStates;

	RenderPipeline[] pipelines = new RenderPipeline[5];
	RenderPipeline activePipeline;
	TextureHandle defaultTexture;
	/** Byte order of packed vertex colours: 0 blue first (Direct3D), 1 red first (OpenGL). */
	int colorOrder;
	boolean extraStateEnabled;
	/** Texel shift of the ground textures and their scale in tiles. */
	int scaleShift = 7;
	int textureScale = 1;
	boolean cullingEnabled = true;
	/** Height of the water plane the underwater pass clips to; MAX_VALUE while drawing ground. */
	int waterLevel = Integer.MAX_VALUE;
	float underwaterDepth = 1.0F;
	int underwaterAlpha = 255;
	/** Layout of the light mesh vertices: a float position and a packed colour. */
	MapIndexes lightDeclaration;
	/** Layout of the ground: a float position and its x, z as texture coordinates, then (stream 1) the
	 * packed colour of a material batch (MeshBufferSlot). */
	MapIndexes groundDeclaration;
	private IndexBuffer sharedIndexBuffer;
	/** Side of the textures made from the texture source, unless a material asks for 64. */
	int textureSize = 128;
	private jaclib.memory.heap.NativeHeap heap;

	AcceleratedToolkit(Canvas canvas, Object surface, MeshSource source, OpcodeCache cache, int samples, int flags) {
		super(source);
		this.activeCanvas = canvas;
		this.activeSurface = surface;
		this.opcodeCache = cache;
		this.antialiasingSamples = samples;
		Dimension size = canvas.getSize();
		this.viewportWidth = size.width;
		this.viewportHeight = size.height;
		this.clipRight = size.width;
		// The clip starts equal to the canvas, so the scissor test starts off.
		this.clipBottom = size.height;
	}

	/**
	 * Finishes construction once the subclass has read the device's capabilities: sizes the
	 * per-stage state and applies the default state to the device.
	 */
	final void initialise(boolean check) {
		// These arrays are sized from textureUnitCount, which the subclass must have read from the
		// device before calling initialise.
		colourOperations = new ClientState[textureUnitCount];
		alphaOperations = new ClientState[textureUnitCount];
		textureTransformTypes = new ChatHistoryManager[textureUnitCount];
		textureMatrices = new TransformMatrix[textureUnitCount];
		boundTextures = new TextureHandle[textureUnitCount];
		layerStates = new int[textureUnitCount];
		for (int unit = 0; unit < textureUnitCount; unit++)
			textureMatrices[unit] = new TransformMatrix();
		for (int type = 0; type < pipelines.length; type++)
			pipelines[type] = createPipeline(type, false);
		lightDeclaration = createVertexLayout(new ConfigKeyTable[] { new ConfigKeyTable(new VertexElementType[] {
				VertexElementType.POSITION, VertexElementType.COLOR }) }, 21);
		groundDeclaration = createVertexLayout(new ConfigKeyTable[] { new ConfigKeyTable(new VertexElementType[] {
				VertexElementType.POSITION, VertexElementType.TEXCOORD_2 }), new ConfigKeyTable(new VertexElementType[] {
				VertexElementType.COLOR }) }, 21);
		// Pipelines are refreshed before the default state is pushed. initialised is set last, so
		// isReady stays false until the device holds that state.
		restoreDeviceResources((byte) -29);
		applyDefaultRenderState(true);
		initialised = true;
	}

	/**
	 * Pipelines 0 to 2 are shared by both toolkits; a toolkit adds its own from 3 on.
	 */
	RenderPipeline createPipeline(int type, boolean skip) {
		if (skip)
			return null;
		switch (type) {
		case 0:
			return new BasicPipeline(this);
		case 1:
			return new InactivePipeline(this);
		case 2:
			return new EnvironmentPipeline(this);
		case 3:
			return new GlRenderPipeline(this);
		default:
			return null;
		}
	}

	/**
	 * Puts the device into the toolkit's default state and pushes every piece of state.
	 */
	void applyDefaultRenderState(boolean check) {
		// Walks the units from the top down, so unit 0 is the active unit when the loop ends.
		for (int unit = textureUnitCount - 1; unit >= 0; unit--) {
			setActiveTextureUnit(unit, -26328);
			colourOperations[unit] = CombineOperation.MODULATE;
			alphaOperations[unit] = CombineOperation.MODULATE;
			textureTransformTypes[unit] = TextureTransform.NONE;
			boundTextures[unit] = null;
			setColourArgument(false, 0, false, -21480, TextureArgument.TEXTURE);
			setColourArgument(false, 1, false, -21480, TextureArgument.CURRENT);
			setAlphaArgument(false, -121, 0, TextureArgument.TEXTURE);
			setAlphaArgument(false, -121, 1, TextureArgument.CURRENT);
			setTexCoordSource(14433, TexCoordSource.VERTEX);
			setTexCoordIndex(4, unit);
			unbindTexture(2);
			updateTextureTransform(2);
		}
		updateViewport((byte) 115);
		updateScissor((byte) 118);
		updateScissorTest((byte) 83);
		updateWorldTransform(100);
		updateViewTransform(13081);
		updateProjectionTransform(8);
		updateFog((byte) -60);
		updateFogEnabled((byte) -46);
		updateLightDirections(8);
		updateLightColours((byte) 110);
		updateAmbientLight(5);
		refreshLighting(0);
		setDepth(-65);
		updateAlphaTest((byte) 63);
		updateAlphaBlend(-111);
		updateBlendFunction(false);
		updateDepthTest(-24);
		updateDepthWrite(14084);
		updateTextureFactor(-16);
		// updatePointLights sets this from pointLightCount again, so the reset matters only if a
		// subclass does not.
		enabledPointLightCount = 0;
		updatePointLights(0);
	}

	/** Releases what the device loses on a reset; the toolkits free their device objects here. */
	void releaseDeviceResources(int check) {
		// Dropped so the next draw selects a pipeline again rather than reusing one whose device
		// objects are gone.
		activePipeline = null;
		for (RenderPipeline pipeline : pipelines)
			if (pipeline != null)
				pipeline.releaseContext(false);
	}

	/** Recreates what releaseDeviceResources dropped. */
	void restoreDeviceResources(byte check) {
		for (RenderPipeline pipeline : pipelines)
			if (pipeline != null)
				pipeline.refresh((byte) -122);
	}

	@Override
	void markDirty() {
		releaseDeviceResources(-116);
		// The pipelines are released before being dropped. Only initialise creates them again, and
		// restoreDeviceResources skips null slots.
		for (int type = 0; type < pipelines.length; type++)
			pipelines[type] = null;
		activeCanvas = null;
		activeSurface = null;
		initialised = false;
	}

	/** Ends the frame's work on the device; the toolkits wait for it in flush(). */
	synchronized void flush(int check) {
		flush();
	}

	void updatePointLights(int check) {
		enabledPointLightCount = pointLightCount;
	}

	/** Width of the surface drawn to, as the canvas has it now. */
	final int actualSurfaceWidth() {
		// Falls back to the viewport size while no canvas is attached.
		return activeCanvas == null ? viewportWidth : activeCanvas.getWidth();
	}

	final int actualSurfaceHeight() {
		return activeCanvas == null ? viewportHeight : activeCanvas.getHeight();
	}

	final void resetDepthState(int check, boolean enabled) {
		depthTestEnabled = enabled;
		depthWriteEnabled = enabled;
		updateDepthTest(-24);
		updateDepthWrite(14084);
	}

	// Texture stage state, as the pipelines set it.

	final void setActiveTextureUnit(int unit, int check) {
		// A redundant unit switch is skipped. This relies on activeTextureUnit always matching the
		// device's active unit.
		if (activeTextureUnit != unit) {
			activeTextureUnit = unit;
			selectTextureUnit(unit);
		}
	}

	/** Makes unit the one later stage calls act on; Direct3D addresses stages directly. */
	void selectTextureUnit(int unit) {
	}

	/** Binds a texture to the active unit, or unbinds when it is null. */
	final void bindResource(TextureHandle texture, int check) {
		boundTextures[activeTextureUnit] = texture;
		if (texture == null)
			unbindTexture(2);
		else
			texture.bind(9901);
	}

	/** The texture bound to a unit, or null. */
	final TextureHandle getBinding(int unit) {
		// Units past the device's count read as unbound instead of throwing.
		return unit < textureUnitCount ? boundTextures[unit] : null;
	}

	final void setLayerState(int unit, int state) {
		layerStates[unit] = state;
	}

	final void setCombineOperations(boolean check, ClientState colour, ClientState alpha) {
		// Operations are compared by identity, and only a change is pushed.
		if (colourOperations[activeTextureUnit] != colour) {
			colourOperations[activeTextureUnit] = colour;
			updateColourOperation(true);
		}
		if (alphaOperations[activeTextureUnit] != alpha) {
			alphaOperations[activeTextureUnit] = alpha;
			updateAlphaOperation(-119);
		}
	}

	final void setTextureTransform(ChatHistoryManager transform, byte check) {
		textureTransformTypes[activeTextureUnit] = transform;
		updateTextureTransform(2);
	}

	final void clearTextureTransform(int check) {
		textureTransformTypes[activeTextureUnit] = TextureTransform.NONE;
		textureMatrices[activeTextureUnit].Y();
		updateTextureTransform(2);
	}

	/** The texture matrix of the active unit; setTextureTransform applies a change to it. */
	final TransformMatrix getCameraSurface(boolean check) {
		return viewMatrix;
	}

	final TransformMatrix getTextureMatrix(byte check) {
		return textureMatrices[activeTextureUnit];
	}

	// Render state setters.

	final void setClip(int left, int top, int right, int bottom) {
		clipLeft = left;
		clipTop = top;
		clipRight = right;
		clipBottom = bottom;
		updateScissor((byte) 118);
		// Scissoring is needed only when the clip is narrower than the viewport. The rectangle is
		// pushed every time, but the test only when it flips.
		boolean clipped = left > 0 || top > 0 || right < viewportWidth || bottom < viewportHeight;
		if (clipped != scissorTestEnabled) {
			scissorTestEnabled = clipped;
			updateScissorTest((byte) 83);
		}
	}

	final void setViewport(int x, int y, int width, int height) {
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
		updateViewport((byte) 115);
		// A new viewport resets the clip to all of it, so any earlier clip is lost.
		setClip(0, 0, width, height);
	}

	final void setFog(int colour, int offset, int depth) {
		fogColour = colour;
		fogOffset = offset;
		fogDepth = depth;
		updateFog((byte) -60);
		updateFogEnabled((byte) -46);
	}

	final void setAlphaBlend(boolean enabled, BlendFunction function) {
		if (alphaBlendEnabled != enabled) {
			alphaBlendEnabled = enabled;
			updateAlphaBlend(-111);
		}
		// A null function changes only the enable flag and keeps the current function.
		if (function != null && function != blendFunction) {
			blendFunction = function;
			updateBlendFunction(false);
		}
	}

	final void setLighting(boolean enabled) {
		if (lightingEnabled != enabled) {
			lightingEnabled = enabled;
			setDepth(-65);
		}
	}

	final void setSun(int colour, float intensity, float secondaryIntensity, float ambient, float x, float y, float z) {
		// Unpacks 0xRRGGBB to 0..1, so 0xFF8000 gives 1.0, 0.502 and 0.0. The top byte is ignored.
		sunRed = (colour >> 16 & 0xff) / 255.0F;
		sunGreen = (colour >> 8 & 0xff) / 255.0F;
		sunBlue = (colour & 0xff) / 255.0F;
		sunIntensity = intensity;
		secondaryLightIntensity = secondaryIntensity;
		ambientIntensity = ambient;
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero direction vector keeps the previous sun and opposite-light directions, but the
		// intensities still change.
		if (length > 0.0F) {
			sunDirection[0] = x / length;
			sunDirection[1] = y / length;
			sunDirection[2] = z / length;
			// The secondary light always points exactly against the sun.
			secondaryLightDirection[0] = -sunDirection[0];
			secondaryLightDirection[1] = -sunDirection[1];
			secondaryLightDirection[2] = -sunDirection[2];
		}
		updateLightDirections(8);
		updateLightColours((byte) 110);
		updateAmbientLight(5);
		refreshLighting(0);
	}

	// Shared helpers of the ground, shadow and light meshes.

	/** A buffer in the toolkit's native heap (16 MB, made on first use). */
	final jaclib.memory.heap.NativeHeapBuffer allocateHeapBuffer(boolean clear, int size, int check) {
		if (heap == null)
			heap = new jaclib.memory.heap.NativeHeap(16777216);
		return heap.a(size, clear);
	}

	final jaclib.memory.Stream createStream(byte check, jaclib.memory.Buffer buffer) {
		return new jaclib.memory.Stream(buffer);
	}

	/** The shared dynamic index buffer, sized for at least count 16-bit indices. */
	final IndexBuffer getIndexBuffer(int count, byte check) {
		if (sharedIndexBuffer == null)
			sharedIndexBuffer = createIndexBuffer(true, true);
		// getSize is compared in bytes at two per 16-bit index. 3000 indices need 6000 bytes. The
		// buffer only ever grows.
		if (sharedIndexBuffer.getSize((byte) 54) < count * 2)
			sharedIndexBuffer.resize(count, 30419);
		return sharedIndexBuffer;
	}

	final void setDepthWrite(boolean enabled, int check) {
		depthWriteEnabled = enabled;
		updateDepthWrite(14084);
	}

	final void setAlphaTest(int check, boolean enabled) {
		alphaTestEnabled = enabled;
		updateAlphaTest((byte) 63);
	}

	/** Mode 0 turns blending off; 2 adds, 3 multiplies, any other mode blends by alpha. */
	final void setBlendMode(int check, int mode) {
		// Mode 1 and any unlisted non-zero mode blend by alpha.
		setAlphaBlend(mode != 0, mode == 2 ? BlendFunction.ADDITIVE : mode == 3 ? BlendFunction.MULTIPLY : BlendFunction.ALPHA);
	}

	/** The active unit's combine: mode 0 modulates by the incoming colour, any other mode replaces
	 * the colour and modulates the alpha. */
	final void setTextureCombine(int mode, int check) {
		setCombineOperations(false, mode == 0 ? CombineOperation.MODULATE : CombineOperation.REPLACE, CombineOperation.MODULATE);
	}

	/** Binds the texture of a texture definition id (negative: none) with its wrap flags. */
	void bindTexture(byte check, int textureId, boolean wrapU, boolean wrapV) {
		bindResource(null, -2);
	}

	/** Back to the state the ground passes start from. */
	final void restoreRenderState(int check) {
		setDepthWrite(true, 0);
		setAlphaTest(-32, false);
		setBlendMode(0, 0);
		bindResource(null, -2);
		clearTextureTransform(-9396);
	}

	/** The fixed-function pipeline lights what it draws; the others light in their programs. */
	final void setFlagState(boolean enabled, int check) {
		lightingSuppressed = !enabled;
		setDepth(-65);
	}

	final TransformMatrix getRotation(boolean check) {
		return viewMatrix;
	}

	final TransformMatrix getSurfaceAt(int unit) {
		return textureMatrices[unit];
	}

	final TransformMatrix getSurfaceSlot(int slot) {
		// Slot 3 is the world matrix, and every other slot the view matrix.
		return slot == 3 ? worldMatrix : viewMatrix;
	}

	final float[] copyMatrixFloats(boolean check, float[] out) {
		System.arraycopy(projectionMatrix, 0, out, 0, 16);
		return out;
	}

	final int getTargetValue(int check) {
		return waterLevel;
	}

	final float getDepthScale(int check) {
		return underwaterDepth;
	}

	final int getAlpha(boolean check) {
		return underwaterAlpha;
	}

	// The DisplayTarget operations shared by both devices: 2D drawing goes through
	// drawImmediate in screen coordinates, the 3D state through the update methods.

	private int originX;
	private int originY;
	private int colour = -1;
	private int savedColour = -1;
	private int focalX = 512;
	private int focalY = 512;
	private float projectionOffset;
	private float projectionScale = 1.0F;
	private int farClip = 3500;
	private float fogIntensity;
	private float lightIntensity = 1.0F;
	private float ambientLevel = 1.0F;
	private int drawnPolygons;
	private int drawnModels;
	private boolean lowDetail;
	private boolean vsync;
	private int mipLevel;
	/** The scratch transform getBuffer hands out for placing a model; the camera set by setBuffer stays apart. */
	private final TransformMatrix modelSurface = new TransformMatrix();
	private boolean mode2D;
	private final int[] quadXY = new int[8];
	private final int[] quadColours = new int[4];

	/** Draws count vertices (screen x,y pairs in xy, ARGB colours) without texture. */
	abstract void drawImmediate(PrimitiveType type, int[] xy, int[] colours, int count);

	/** Sets up screen-space drawing: orthographic projection, no depth test, no lighting. */
	private void enter2D(int mode) {
		// The full 2D state is pushed only on the switch into 2D. Blending is set on every call
		// because mode can differ from one draw to the next.
		if (!mode2D) {
			mode2D = true;
			// The identity flags are set before the update calls, so the device loads identity
			// world and view matrices for screen coordinates.
			viewIsIdentity = true;
			worldIsIdentity = true;
			updateViewTransform(13081);
			updateWorldTransform(100);
			java.util.Arrays.fill(projectionMatrix, 0.0F);
			float offset = getPixelOffset(true);
			// Screen pixels are mapped to clip space, with y flipped so that row 0 is the top.
			// With offset 0 on an 800-wide viewport, x 0 maps to -1, x 400 to 0 and x 800 to 1.
			// getPixelOffset shifts both axes by that many pixels.
			projectionMatrix[0] = 2.0F / viewportWidth;
			projectionMatrix[5] = -2.0F / viewportHeight;
			projectionMatrix[10] = 1.0F;
			projectionMatrix[12] = -1.0F + 2.0F * offset / viewportWidth;
			projectionMatrix[13] = 1.0F - 2.0F * offset / viewportHeight;
			projectionMatrix[15] = 1.0F;
			updateProjectionTransform(8);
			depthTestEnabled = false;
			updateDepthTest(-24);
			setLighting(false);
			bindResource(null, -2);
		}
		setAlphaBlend(mode != 0, BlendFunction.ALPHA);
	}

	/** Leaves screen-space drawing; the 3D passes set their own matrices. */
	final void leave2D() {
		if (mode2D) {
			// Only the depth test is restored. The projection stays orthographic until
			// updatePerspective (m, sa or ka) builds it again, and the view until setBuffer.
			mode2D = false;
			depthTestEnabled = true;
			updateDepthTest(-24);
		}
	}

	private void quad(int x, int y, int width, int height, int argb, int mode) {
		enter2D(mode);
		quadXY[0] = x;
		quadXY[1] = y;
		quadXY[2] = x + width;
		quadXY[3] = y;
		quadXY[4] = x;
		quadXY[5] = y + height;
		quadXY[6] = x + width;
		quadXY[7] = y + height;
		// In strip order, top-left, top-right, bottom-left, bottom-right make the rectangle's two
		// triangles.
		java.util.Arrays.fill(quadColours, argb);
		drawImmediate(PrimitiveType.TRIANGLE_STRIP, quadXY, quadColours, 4);
	}

	private void line(int x0, int y0, int x1, int y1, int argb, int mode) {
		enter2D(mode);
		quadXY[0] = x0;
		quadXY[1] = y0;
		quadXY[2] = x1;
		quadXY[3] = y1;
		quadColours[0] = quadColours[1] = argb;
		drawImmediate(PrimitiveType.LINES, quadXY, quadColours, 2);
	}

	/** Filled rectangle in ARGB; mode 1 blends by the colour's alpha. */
	@Override
	final void C(int x, int y, int width, int height, int argb, int mode) {
		quad(x, y, width, height, argb, mode);
	}

	/** Clears the whole viewport to a colour. */
	@Override
	final void setLayer(int argb) {
		quad(0, 0, viewportWidth, viewportHeight, argb, 0);
	}

	@Override
	final void fillRect(int x, int y, int width, int height) {
		quad(x, y, width, height, colour, 0);
	}

	@Override
	final void drawRect(int x, int y, int width, int height, int argb, int mode) {
		// The top and bottom rows run the full width. The sides skip the corner pixels, so a 10 by
		// 5 outline is two 10-pixel rows and two 3-pixel columns.
		e(x, y, width, argb, mode);
		e(x, y + height - 1, width, argb, mode);
		ya(x, y + 1, height - 2, argb, mode);
		ya(x + width - 1, y + 1, height - 2, argb, mode);
	}

	/** Horizontal line of length pixels. */
	@Override
	final void e(int x, int y, int length, int argb, int mode) {
		quad(x, y, length, 1, argb, mode);
	}

	/** Vertical line of length pixels. */
	@Override
	final void ya(int x, int y, int length, int argb, int mode) {
		quad(x, y, 1, length, argb, mode);
	}

	/** Line between two points, end points included. */
	@Override
	final void drawQuad(int x0, int y0, int x1, int y1, int argb, int mode) {
		line(x0, y0, x1, y1, argb, mode);
	}

	@Override
	final void drawPixelLine(int startX, int startY, int endX, int endY, int argb, int thickness, int mode) {
		// A thickness below 1 still draws one line. Each extra line is one pixel lower.
		for (int offset = 0; offset < Math.max(1, thickness); offset++)
			line(startX, startY + offset, endX, endY + offset, argb, mode);
	}

	/** Filled circle. */
	@Override
	final void h(int x, int y, int radius, int argb, int mode) {
		if (radius < 0)
			radius = -radius;
		for (int dy = -radius; dy <= radius; dy++) {
			// Each row spans 2 * half + 1 pixels around x, so radius 3 gives 7 pixels on the
			// middle row and 1 at the top and bottom. Radius 0 draws a single pixel.
			int half = (int) Math.sqrt(radius * radius - dy * dy);
			quad(x - half, y + dy, 2 * half + 1, 1, argb, mode);
		}
	}

	@Override
	final void drawPolygon(int x0, int y0, int x1, int y1, int x2, int y2, int colour0, int colour1, int colour2, int mode) {
		enter2D(mode);
		quadXY[0] = x0;
		quadXY[1] = y0;
		quadXY[2] = x1;
		quadXY[3] = y1;
		quadXY[4] = x2;
		quadXY[5] = y2;
		quadColours[0] = colour0;
		quadColours[1] = colour1;
		quadColours[2] = colour2;
		drawImmediate(PrimitiveType.TRIANGLES, quadXY, quadColours, 3);
	}

	/** Sets the clip to a rectangle, clamped to the viewport. */
	@Override
	final void ca(int left, int top, int right, int bottom) {
		setClip(Math.max(0, left), Math.max(0, top), Math.min(viewportWidth, right), Math.min(viewportHeight, bottom));
	}

	/** Narrows the clip to a rectangle. */
	@Override
	final void Q(int left, int top, int right, int bottom) {
		// Intersects with the current clip, unlike ca, which clamps only to the viewport. Disjoint
		// rectangles can leave right below left.
		setClip(Math.max(clipLeft, left), Math.max(clipTop, top), Math.min(clipRight, right), Math.min(clipBottom, bottom));
	}

	/** Resets the clip to the whole viewport. */
	@Override
	final void F() {
		setClip(0, 0, viewportWidth, viewportHeight);
	}

	@Override
	final void A(int[] clip) {
		clip[0] = clipLeft;
		clip[1] = clipTop;
		clip[2] = clipRight;
		clip[3] = clipBottom;
	}

	@Override
	final boolean isClipped() {
		return true;
	}

	/** Pixels of a screen rectangle, top-down. */
	@Override
	final int[] KA(int x, int y, int width, int height) {
		return readPixels(x, y, width, height);
	}

	@Override
	final int getPixel(int x, int y) {
		int[] pixel = readPixels(x, y, 1, 1);
		// An unreadable pixel reads as 0.
		return pixel == null ? 0 : pixel[0];
	}

	@Override
	final int getSample(int x, int y) {
		return getPixel(x, y);
	}

	@Override
	final Sprite createBitmap(int[] pixels, int offset, int scanline, int width, int height) {
		return new GpuSprite(this, width, height, pixels, offset, scanline);
	}

	/** A sprite of what is on screen in a rectangle. */
	@Override
	final Sprite createImageBuffer(int x, int y, int width, int height, boolean check) {
		int[] pixels = readPixels(x, y, width, height);
		// If the screen cannot be read, the sprite starts fully transparent.
		if (pixels == null)
			pixels = new int[width * height];
		return new GpuSprite(this, width, height, pixels, 0, width);
	}

	/** A sprite of a palette sprite; palette index 0 is transparent. */
	@Override
	final Sprite createFontBuffer(IndexedSprite sprite, boolean check) {
		int[] pixels = new int[sprite.width * sprite.height];
		for (int i = 0; i < pixels.length; i++) {
			int index = sprite.pixels[i] & 0xff;
			// Index 0 stays 0, which is transparent. Other pixels take their alpha from
			// alphaPixels if present, and are opaque otherwise.
			if (index != 0)
				pixels[i] = sprite.alphaPixels != null ? (sprite.alphaPixels[i] & 0xff) << 24 | sprite.palette[index] & 0xffffff
						: 0xff000000 | sprite.palette[index];
		}
		return new GpuSprite(this, sprite.width, sprite.height, pixels, 0, sprite.width);
	}

	@Override
	final TextRenderer createScene(CameraMap metrics, IndexedSprite[] glyphs, boolean check) {
		Sprite[] sprites = new Sprite[glyphs.length];
		// A null glyph leaves a null sprite in its slot.
		for (int i = 0; i < glyphs.length; i++)
			if (glyphs[i] != null)
				sprites[i] = createFontBuffer(glyphs[i], true);
		return new SpriteFont(this, metrics, glyphs, sprites);
	}

	@Override
	final RenderSurface createSurface() {
		return new TransformMatrix();
	}

	@Override
	final void setBuffer(RenderSurface surface) {
		// Other surface types are ignored. The matrix object itself becomes the view, so later
		// changes to it reach the device only on the next updateViewTransform.
		if (surface instanceof TransformMatrix) {
			viewMatrix = (TransformMatrix) surface;
			viewIsIdentity = false;
			leave2D();
			updateViewTransform(13081);
		}
	}

	@Override
	final RenderSurface getBuffer() {
		return modelSurface;
	}

	/** Projection centre and focal lengths. */
	@Override
	final void m(int centreX, int centreY, int focalX, int focalY) {
		this.originX = centreX;
		this.originY = centreY;
		this.focalX = focalX;
		this.focalY = focalY;
		updatePerspective();
	}

	/** Near and far clip distances. */
	@Override
	final void sa(int near, int far) {
		nearPlane = near;
		farClip = far;
		// The far clip also becomes the draw distance, and fog is pushed again after it changes.
		drawDistance = far;
		updatePerspective();
		updateFog((byte) -60);
	}

	@Override
	final void ka(float offset, float scale) {
		projectionOffset = offset;
		projectionScale = scale;
		updatePerspective();
	}

	private void updatePerspective() {
		leave2D();
		java.util.Arrays.fill(projectionMatrix, 0.0F);
		// Near is at least 1 and far at least near + 1, so far - near is never 0 below.
		float near = Math.max(1, nearPlane);
		float far = Math.max(near + 1, farClip);
		// The focal length is scaled to clip space. A focalX of 512 on a 1024-wide viewport gives
		// 1.0 before projectionScale.
		projectionMatrix[0] = 2.0F * focalX / viewportWidth * projectionScale;
		projectionMatrix[5] = 2.0F * focalY / viewportHeight * projectionScale;
		// The projection centre is shifted from the viewport middle. originX = width / 2 gives 0,
		// and projectionOffset is added to x only.
		projectionMatrix[8] = 2.0F * originX / viewportWidth - 1.0F + projectionOffset;
		projectionMatrix[9] = 2.0F * originY / viewportHeight - 1.0F;
		// With near 50 and far 3500, element 10 is 3550 / 3450 ≈ 1.029 and element 14 is -2 * 3500
		// * 50 / 3450 ≈ -101.4. Element 11 = 1 gives w the view depth, so depth grows away from
		// the eye.
		projectionMatrix[10] = (far + near) / (far - near);
		projectionMatrix[11] = 1.0F;
		projectionMatrix[14] = -2.0F * far * near / (far - near);
		updateProjectionTransform(8);
	}

	@Override
	final int U() {
		return nearPlane;
	}

	@Override
	final int IA() {
		return farClip;
	}

	@Override
	final int v() {
		return 0;
	}

	/** Sun intensities and direction. */
	@Override
	final void YA(int colour, float intensity, float ambient, float x, float y, float z) {
		lightIntensity = intensity;
		ambientLevel = ambient;
		// The secondary light gets half the sun's intensity.
		setSun(colour, intensity, intensity * 0.5F, ambient, x, y, z);
	}

	@Override
	final void ha(float intensity) {
		fogIntensity = intensity;
	}

	/** Colour of the untextured drawing; lighting is on when lit is 0 or more. */
	@Override
	final void X(int argb, int lit, int check) {
		colour = argb;
		// A negative lit switches lighting off.
		setLighting(lit >= 0);
	}

	@Override
	final void AA(int x, int argb, int y, int check) {
		originX = x;
		colour = argb;
		originY = y;
	}

	/** Saves the colour and sets an origin and colour. */
	@Override
	final void LA(int x, int y, int argb, int check) {
		// A single slot: a second LA before k overwrites the first saved colour.
		savedColour = colour;
		originX = x;
		originY = y;
		colour = argb;
	}

	/** Brings back the colour LA saved. */
	@Override
	final void k() {
		colour = savedColour;
	}

	@Override
	final int SA() {
		// Counters reset each time they are read, so each call returns the count since the
		// previous one.
		int count = drawnPolygons;
		drawnPolygons = 0;
		return count;
	}

	@Override
	final int aa() {
		int count = drawnModels;
		drawnModels = 0;
		return count;
	}

	@Override
	final void setVisible(boolean lowDetail) {
		this.lowDetail = lowDetail;
	}

	@Override
	final void setVsync(boolean enabled) {
		vsync = enabled;
	}

	@Override
	final void setMipLevel(int level) {
		mipLevel = level;
	}

	@Override
	final void setLights(int count, Light[] lights) {
		// the lights of the tile being drawn; two device lights are the sun and its opposite
		pointLightCount = Math.min(count, Math.min(maxLights - 2, MAX_POINT_LIGHTS));
		for (int i = 0; i < pointLightCount; i++)
			pointLights[i] = lights[i];
		updatePointLights(0);
	}

	@Override
	final boolean isHardware() {
		return true;
	}

	@Override
	final boolean hasSupport() {
		return true;
	}

	@Override
	final boolean hasAlpha() {
		return true;
	}

	@Override
	final boolean isTransparent() {
		return false;
	}

	@Override
	final boolean isFlipped() {
		return false;
	}

	@Override
	final boolean isBusy() {
		return false;
	}

	@Override
	final boolean isReady() {
		return initialised;
	}

	@Override
	final boolean isInitialised() {
		return initialised;
	}

	@Override
	final boolean isLoaded() {
		return initialised;
	}

	@Override
	final boolean isEnabled() {
		return fogEnabled;
	}

	@Override
	final boolean isActive() {
		return activeCanvas != null;
	}

	@Override
	final boolean isDirty() {
		return activeCanvas == null;
	}

	@Override
	final int getWidth() {
		return viewportWidth;
	}

	@Override
	final void setCanvas(Canvas canvas) {
		// A null canvas only detaches. The surface is kept and the viewport is not changed.
		if (canvas == null) {
			activeCanvas = null;
			return;
		}
		// a device that draws only to the canvas it was made on gives no surface for another one
		Object surface = createCanvasSurface(true, canvas);
		if (surface != null)
			setCanvasSurface(7472, canvas, surface);
		Dimension size = canvas.getSize();
		setViewport(0, 0, size.width, size.height);
	}

	@Override
	final void attachCanvas(Canvas canvas) {
		setCanvas(canvas);
	}

	@Override
	final void reattachCanvas(Canvas canvas) {
		onCanvasResized(activeSurface, (byte) 31, canvas);
	}

	@Override
	final void detachCanvas(Canvas canvas) {
		// Canvases other than the active one are ignored.
		if (canvas == activeCanvas) {
			releaseCanvasSurface(activeSurface, true, canvas);
			activeCanvas = null;
			activeSurface = null;
		}
	}

	@Override
	final void release() {
		releaseDeviceResources(-116);
	}

	@Override
	final void endFrame() {
		leave2D();
	}

	@Override
	final void D(int check) {
		leave2D();
	}

	@Override
	final void JA(int check) {
		leave2D();
	}

	private int animationTime;
	private int threadCount = 1;
	private ConfigKeyTableAA cameraState;
	private ConfigKeyTableC centre;
	private ClientSceneFlags sceneFlags;

	/** Projects a world point through the view matrix; out gets screen x, y (viewport-relative) and depth. */
	final boolean project(int x, int y, int z, int[] out) {
		TransformMatrix view = viewMatrix;
		float depth = view.m20 * x + view.m21 * y + view.m22 * z + view.tz;
		// Points in front of the near plane or past the far clip return false and leave out as it
		// was. Dividing by depth below only happens inside that range.
		if (depth < nearPlane || depth > farClip)
			return false;
		out[0] = (int) (focalX * (view.m00 * x + view.m01 * y + view.m02 * z + view.tx) / depth) + originX;
		out[1] = (int) (focalY * (view.m10 * x + view.m11 * y + view.m12 * z + view.ty) / depth) + originY;
		out[2] = (int) depth;
		return true;
	}

	/** Screen position and depth of a point, or -1s when it is off screen. */
	@Override
	final void na(int x, int y, int z, int[] out) {
		// Both screen bounds are inclusive, so x equal to viewportWidth still counts as on screen.
		if (!project(x, y, z, out) || out[0] < 0 || out[0] > viewportWidth || out[1] < 0 || out[1] > viewportHeight)
			out[0] = out[1] = out[2] = -1;
	}

	/** Whether a segment may be on screen (each end tested per bound). */
	@Override
	final boolean FA(int x0, int y0, int z0, int x1, int y1, int z1) {
		int[] a = new int[3];
		int[] b = new int[3];
		boolean inA = project(x0, y0, z0, a);
		boolean inB = project(x1, y1, z1, b);
		if (!inA && !inB)
			return false;
		// When one end does not project, both sides of every test use the end that did.
		if (!inA)
			a = b;
		if (!inB)
			b = a;
		// Each bound is passed if either end passes it. A segment whose ends lie off screen on
		// different sides can still return true.
		return (a[0] >= 0 || b[0] >= 0) && (a[0] <= viewportWidth || b[0] <= viewportWidth)
				&& (a[1] >= 0 || b[1] >= 0) && (a[1] <= viewportHeight || b[1] <= viewportHeight);
	}

	/** Advances texture animations to time (ms). */
	@Override
	final void setFlag(int time) {
		animationTime = time;
	}

	/**
	 * A span mask of width by height (row r covers offsets[r] to offsets[r] + lengths[r]), with the
	 * mask as an alpha texture for the sprite pass.
	 */
	@Override
	final CacheBase createTexture(int width, int height, int[] offsets, int[] lengths) {
		TextureSpanMask mask = new TextureSpanMask(width, height, offsets, lengths);
		byte[] alphas = new byte[width * height];
		// Rows past offsets.length stay fully transparent. Columns are clamped to 0 and width, so
		// spans that run off the mask do not write outside alphas.
		for (int row = 0; row < height && row < offsets.length; row++)
			for (int column = Math.max(0, offsets[row]); column < Math.min(width, offsets[row] + lengths[row]); column++)
				alphas[row * width + column] = (byte) 255;
		// The height comes first and the scanline equals width, so the texture rows match alphas.
		mask.otherBuffer = createByteTexture(height, alphas, width, PixelFormat.ALPHA, false, false, width, 0);
		return mask;
	}

	/** Fills the spans of a mask placed at x, y with a colour. */
	@Override
	final void L(int argb, CacheBase mask, int x, int y) {
		TextureSpanMask spans = (TextureSpanMask) mask;
		for (int row = 0; row < spans.offsets.length; row++)
			if (spans.lengths[row] > 0)
				quad(x + spans.offsets[row], y + row, spans.lengths[row], 1, argb, 0);
	}

	/** Fills a rectangle where it lies inside the spans of a mask placed at maskX, maskY. */
	@Override
	final void drawTexturedQuad(int x, int y, int width, int height, int argb, int mode, CacheBase mask, int maskX, int maskY) {
		TextureSpanMask spans = (TextureSpanMask) mask;
		// Only rows where the rectangle and the mask overlap are visited. Span offsets are
		// relative to maskX.
		for (int row = Math.max(y, maskY); row < Math.min(y + height, maskY + spans.offsets.length); row++) {
			int start = Math.max(x, maskX + spans.offsets[row - maskY]);
			int end = Math.min(x + width, maskX + spans.offsets[row - maskY] + spans.lengths[row - maskY]);
			// Rows where the span misses the rectangle give end <= start and are skipped.
			if (end > start)
				quad(start, row, end - start, 1, argb, mode);
		}
	}

	/** Draws an alpha mask (maskWidth wide) scaled over a rectangle in a colour. */
	@Override
	final void ma(int x, int y, int width, int height, int argb, int mode, byte[] alphas, int maskWidth, int check) {
		// Returns before maskWidth is used as a divisor, and before a rectangle with no pixels
		// does any work.
		if (width <= 0 || height <= 0 || maskWidth <= 0)
			return;
		int maskHeight = alphas.length / maskWidth;
		for (int row = 0; row < height; row++) {
			// Nearest-neighbour scaling: maskHeight is alphas.length / maskWidth, so a 4-row mask
			// over 8 rows reads mask row 5 * 4 / 8 = 2 for screen row 5, and each row is repeated
			// twice.
			int maskRow = row * maskHeight / height * maskWidth;
			for (int column = 0; column < width; column++) {
				// The column is scaled the same way. For example, column 9 of a 10-wide rectangle
				// over a 5-wide mask reads mask column 9 * 5 / 10 = 4, which keeps the index
				// inside the row.
				int alpha = alphas[maskRow + column * maskWidth / width] & 0xff;
				// Zero alpha draws nothing. Every other mask pixel becomes its own 1x1 quad in
				// blend mode 1, whatever mode asked for. Its alpha is maskAlpha * colourAlpha /
				// 255, so 128 over an opaque colour gives 128. The unsigned shift keeps 0xff as
				// 255 rather than -1.
				if (alpha != 0)
					quad(x + column, y + row, 1, 1, alpha * (argb >>> 24) / 255 << 24 | argb & 0xffffff, 1);
			}
		}
	}

	@Override
	final void drawModel(Model model, ClientSceneFlags flags, RenderSurface surface, LightingState lighting, int check) {
		leave2D();
		// Counted for aa, which returns and resets the count.
		drawnModels++;
		model.render(surface, lighting, check);
	}

	@Override
	final void drawTextured(Model[] models, RenderSurface surface, LightingState[] lightings, int check) {
		leave2D();
		for (int i = 0; i < models.length; i++)
			if (models[i] != null) {
				drawnModels++;
				// A null lightings array gives every model null lighting.
				models[i].render(surface, lightings == null ? null : lightings[i], check);
			}
	}

	@Override
	final void drawSprites(Model[] models, ClientSceneFlags flags, RenderSurface surface, LightingState[] lightings, int check) {
		drawTextured(models, surface, lightings, check);
	}

	@Override
	final Model createModel(ModelTemplate template, int functionMask, int ambient, int contrast, int featureMask) {
		return new HardwareModel(this, template, functionMask);
	}

	/** The ground of a level: width by height tiles of tileSize, corner heights and shades. */
	@Override
	final SceneRenderer createTerrain(int width, int height, int[][] heights, int[][] shades, int tileSize, int flags, int renderFlags) {
		return new HardwareGround(this, width, height, heights, shades, tileSize, flags);
	}

	/** Particles are kept for the frame; the hardware toolkits draw none. */
	@Override
	final void setSceneState(ClientSceneFlags flags) {
		sceneFlags = flags;
	}

	@Override
	final ConfigKeyTableAA createCamera(int check) {
		return null;
	}

	@Override
	final void setCameraState(ConfigKeyTableAA camera) {
		cameraState = camera;
	}

	@Override
	final void setCenter(ConfigKeyTableC centre) {
		this.centre = centre;
	}

	@Override
	final ConfigKeyTableC createPolygon(int x0, int y0, int x1, int y1, int x2, int y2) {
		return null;
	}

	@Override
	final Light createLight(int x, int y, int z, int radius, int colour, float intensity) {
		return new Light(x, y, z, radius, colour, intensity);
	}

	/** The hardware toolkits draw from one thread. */
	@Override
	final void setThreadCount(int count) {
		// The requested count is ignored. With one thread, setThread rejects every index from 1
		// up.
		threadCount = 1;
	}

	@Override
	final void setThread(int index) {
		if (index >= threadCount)
			throw new IllegalArgumentException();
	}

	// The sprite pass (GpuSprite) and its names for the stage state.

	/** Starts a sprite draw: screen-space state. */
	final void pushState(int check) {
		enter2D(1);
	}

	/** Binds a texture to the active unit (null unbinds). */
	void bindTexture(TextureHandle texture, int check) {
		bindResource(texture, check);
	}

	/** Blending of a sprite draw: 0 copies, 1 blends by alpha, 2 adds. */
	final void setFilter(int check, int mode) {
		setBlendMode(check, mode);
	}

	/** Colour use of a sprite draw: 0 modulates the image, 1 replaces its colour. */
	final void setWrap(int mode, int check) {
		setTextureCombine(mode, check);
	}

	final void setCullMode(int unit, int check) {
		setActiveTextureUnit(unit, check);
	}

	final TransformMatrix acquireSurface(byte check) {
		return getTextureMatrix(check);
	}

	final void setBlendState(ChatHistoryManager transform, byte check) {
		setTextureTransform(transform, check);
	}

	final void flushBatch(int check) {
		clearTextureTransform(check);
	}

	final void setTestModes(boolean check, ClientState colour, ClientState alpha) {
		setCombineOperations(check, colour, alpha);
	}

	final void setShaderSlot(TextureArgument argument, int index, int check) {
		setAlphaArgument(false, -121, index, argument);
	}

	final void setSlotVariant(TextureArgument argument, int index, byte check) {
		setColourArgument(false, index, false, -21480, argument);
	}

	/** The constant colour the stages can take (TextureArgument.FACTOR). */
	final void setAlpha(int argb, byte check) {
		textureFactor = argb;
		updateTextureFactor(-16);
	}

	/** Draws with a constant alpha (the alpha of the stage constant colour). */
	final void setBlendAlpha(boolean check, byte alpha) {
		// Keeps the RGB of the factor and replaces only its alpha, so (byte) -128 gives alpha
		// 0x80.
		textureFactor = (alpha & 0xff) << 24 | textureFactor & 0xffffff;
		updateTextureFactor(-16);
		setAlphaBlend(true, BlendFunction.ALPHA);
	}

	final void setDepthEnabled(boolean enabled) {
		if (depthTestEnabled != enabled) {
			depthTestEnabled = enabled;
			updateDepthTest(-24);
		}
	}

	/** The world matrix of the next quad, reset to identity. */
	final TransformMatrix createSurface(byte check) {
		worldMatrix.Y();
		// Marked as non-identity so that updateWorldTransform loads the matrix rather than
		// identity.
		worldIsIdentity = false;
		return worldMatrix;
	}

	/** Draws the unit quad (0..1 in x and y, texture coordinates alike) through the world matrix. */
	final void setDrawMode(int check) {
		// The world matrix is pushed before the quad is drawn, so changes to it since
		// createSurface apply to this quad.
		updateWorldTransform(100);
		drawUnitQuad();
	}

	final PlanarTexture createSpriteBuffer(int width, BlendMode dataType, int check, int height, PixelFormat format) {
		return createEmptyTexture(width, dataType, check, height, format);
	}

	final PlanarTexture createSpriteBufferFromPixels(int[] pixels, int height, int scanline, int width, boolean mipmapped,
			int check, int offset) {
		return createArgbTexture(pixels, height, scanline, width, mipmapped, check, offset);
	}

	/** Draws the unit quad with texture coordinates equal to its positions, on every unit. */
	abstract void drawUnitQuad();

	abstract boolean supportsCubeTextures();

	/** An ARGB texture of width by height from the start of pixels. */
	final PlanarTexture createArgbTexture(int width, int height, boolean mipmapped, int[] pixels, boolean check) {
		// Rows are packed, so the scanline equals width and reading starts at pixels[0].
		return createArgbTexture(pixels, height, width, width, mipmapped, 0, 0);
	}

	/** A byte texture of width by height in a pixel format from the start of pixels. */
	final PlanarTexture createAlphaTexture(byte check, int width, byte[] pixels, int height, boolean mipmapped, PixelFormat format) {
		return createByteTexture(height, pixels, width, format, false, mipmapped, width, 0);
	}

	// What each device implements.

	abstract void unbindTexture(int check);

	abstract void updateFog(byte check);

	/** A byte texture of width by height from pixels (rows of scanline from offset); the parameter
	 * order is the Direct3D toolkit's (height first, then width; scanline before offset). */
	abstract PlanarTexture createByteTexture(int height, byte[] pixels, int width, PixelFormat format, boolean unsupported,
			boolean mipmapped, int scanline, int offset);

	abstract void setTexCoordSource(int check, TexCoordSource source);

	abstract PlanarTexture createFloatTexture(boolean mipmapped, int width, int height, PixelFormat format, byte check,
			int offset, int scanline, float[] data);

	abstract void updateAlphaTest(byte check);

	abstract int getHeight();

	abstract void updateDepthTest(int check);

	abstract int[] readPixels(int x, int y, int width, int height);

	abstract VolumeTextureHandle createVolumeTexture(int width, int depth, int height, PixelFormat format, byte[] data, int check);

	abstract void updateFogEnabled(byte check);

	abstract PlanarTexture createEmptyTexture(int width, BlendMode dataType, int check, int height, PixelFormat format);

	abstract void setAlpha(int alpha);

	abstract void setColourArgument(boolean alphaReplicate, int index, boolean complement, int check, TextureArgument argument);

	abstract boolean supportsVolumeFormat(PixelFormat format, int check, BlendMode dataType);

	abstract void setVertexStream(int check, int stream, VertexBuffer buffer);

	abstract void updateWorldTransform(int check);

	abstract void updateLightDirections(int check);

	abstract MapIndexes createVertexLayout(ConfigKeyTable[] elements, int check);

	abstract void setAlphaArgument(boolean complement, int check, int index, TextureArgument argument);

	abstract void onCanvasResized(Object surface, byte check, Canvas canvas);

	abstract void updateProjectionTransform(int check);

	abstract void setMultisampling(byte check, boolean enabled);

	abstract void drawIndexed(int minVertex, int vertexCount, IndexBuffer buffer, int primitiveCount, int check,
			PrimitiveType primitive, int startIndex);

	abstract VertexBuffer createVertexBuffer(boolean dynamic, byte check);

	abstract void updateDepthWrite(int check);

	abstract void reset();

	abstract void setTexCoordIndex(int check, int index);

	abstract void uploadLights(int check);

	abstract void updateLightColours(byte check);

	abstract boolean supportsTextureFormat(PixelFormat format, BlendMode dataType, boolean check);

	abstract void updateAlphaBlend(int check);

	abstract void setDepth(int check);

	abstract void updateViewTransform(int check);

	abstract void updateAmbientLight(int check);

	abstract void updateBlendFunction(boolean check);

	abstract void clipRect(int top, int left, int bottom, int right);

	abstract void refreshLighting(int check);

	abstract void updateAlphaOperation(int check);

	abstract void updateColourOperation(boolean check);

	abstract void updateTextureFactor(int check);

	/** An ARGB texture of width by height from pixels (rows of scanline from offset). */
	abstract PlanarTexture createArgbTexture(int[] pixels, int height, int scanline, int width, boolean mipmapped, int check,
			int offset);

	abstract CubeTextureHandle createCubeTexture(byte check, boolean mipmapped, int size, int[][] faces);

	abstract void updateTextureTransform(int check);

	abstract Object createCanvasSurface(boolean check, Canvas canvas);

	abstract void updateViewport(byte check);

	abstract void setVertexLayout(byte check, MapIndexes layout);

	abstract IndexBuffer createIndexBuffer(boolean check, boolean dynamic);

	abstract void prepareLights(boolean check);

	abstract void updateScissor(byte check);

	abstract void releaseCanvasSurface(Object surface, boolean check, Canvas canvas);

	abstract void setCanvasSurface(int check, Canvas canvas, Object surface);

	abstract void drawPrimitives(int check, int startVertex, PrimitiveType primitive, int primitiveCount);

	abstract void updateScissorTest(byte check);

	abstract float getPixelOffset(boolean check);
}
