// Stand-in for jagdx.IDirect3DDevice: accepts the calls, checks scene and lock order, hands out surfaces, textures, buffers, shaders and queries, and draws nothing: it only counts the indices drawn with each texture set on stage 0 (drawnIndices).
package jagdx;

import jaclib.peer.vo;
import java.util.HashMap;
import java.util.Map;

public final class IDirect3DDevice {
	private final vo context;
	private final D3DPRESENT_PARAMETERS parameters;
	private final float[] shaderConstants = new float[256 * 4];
	private final IDirect3DBaseTexture[] textures = new IDirect3DBaseTexture[8];
	private static final Map<IDirect3DBaseTexture, Integer> drawnIndices = new HashMap<>();
	private boolean inScene;

	IDirect3DDevice(vo context, D3DPRESENT_PARAMETERS parameters) {
		this.context = context;
		this.parameters = parameters;
		context.add(this);
	}

	private int width() {
		return parameters.BackBufferWidth > 0 ? parameters.BackBufferWidth
				: parameters.DeviceWindow == null ? 1 : Math.max(1, parameters.DeviceWindow.getWidth());
	}

	private int height() {
		return parameters.BackBufferHeight > 0 ? parameters.BackBufferHeight
				: parameters.DeviceWindow == null ? 1 : Math.max(1, parameters.DeviceWindow.getHeight());
	}

	/**
	 * Always 0 here, so a lost device is never reported, unlike Direct3D 9, which reports device
	 * loss from this call.
	 */
	public int TestCooperativeLevel() {
		return 0;
	}

	/**
	 * The new parameters are ignored here, so back buffers keep the creation size, unlike Direct3D
	 * 9, where Reset applies them.
	 */
	public int Reset(D3DPRESENT_PARAMETERS parameters) {
		return inScene ? -2005530516 : 0;
	}

	public int BeginScene() {
		if (inScene)
			return -2005530516;
		inScene = true;
		return 0;
	}

	public int EndScene() {
		if (!inScene)
			return -2005530516;
		inScene = false;
		return 0;
	}

	public int Clear(int flags, int colour, float z, int stencil) {
		return 0;
	}

	/** The back buffer of the given swap chain. */
	public IDirect3DSurface b(int swapChain) {
		return new IDirect3DSurface(width(), height());
	}

	/** The depth-stencil surface. */
	public IDirect3DSurface b() {
		return new IDirect3DSurface(width(), height());
	}

	/** The current render target. */
	public IDirect3DSurface c(int index) {
		return new IDirect3DSurface(width(), height());
	}

	/** Creates an event query. */
	public IDirect3DEventQuery c() {
		return new IDirect3DEventQuery();
	}

	/** Creates a render target surface. */
	public IDirect3DSurface a(int width, int height, int format, int multiSample, int quality, boolean lockable) {
		return new IDirect3DSurface(width, height);
	}

	/** Creates a cube texture. */
	public IDirect3DCubeTexture a(int size, int levels, int usage, int format, int pool) {
		return new IDirect3DCubeTexture(size, levels, format);
	}

	/** Creates a texture. */
	public IDirect3DTexture a(int width, int height, int levels, int usage, int format, int pool) {
		return new IDirect3DTexture(width, height, levels, format);
	}

	/** Creates a volume texture. */
	public IDirect3DVolumeTexture a(int width, int height, int depth, int levels, int usage, int format, int pool) {
		return new IDirect3DVolumeTexture(width, height, depth, levels, format);
	}

	/** Creates an index buffer, releasing the one passed for reuse. */
	public IDirect3DIndexBuffer a(int size, int usage, int format, int pool, IDirect3DIndexBuffer old) {
		if (old != null)
			old.a((byte) 0);
		return new IDirect3DIndexBuffer(size, format);
	}

	/** Creates a vertex buffer, releasing the one passed for reuse. */
	public IDirect3DVertexBuffer a(int size, int usage, int fvf, int pool, IDirect3DVertexBuffer old) {
		if (old != null)
			old.a((byte) 0);
		return new IDirect3DVertexBuffer(size);
	}

	/** Creates a vertex declaration from a finished element collection. */
	public IDirect3DVertexDeclaration a(VertexElementCollection elements, IDirect3DVertexDeclaration old) {
		if (!elements.isFinished())
			throw new IllegalStateException();
		return new IDirect3DVertexDeclaration(new java.util.ArrayList<>(elements.elements));
	}

	/** Creates a vertex shader from its assembly source (null when there is none). */
	public IDirect3DVertexShader a(String source) {
		return source == null ? null : new IDirect3DVertexShader(source);
	}

	public int SetRenderState(int state, int value) {
		return 0;
	}

	/** A float render state. */
	public int a(int state, float value) {
		return SetRenderState(state, Float.floatToRawIntBits(value));
	}

	/** A boolean render state. */
	public int a(int state, boolean value) {
		return SetRenderState(state, value ? 1 : 0);
	}

	public int SetSamplerState(int sampler, int type, int value) {
		return 0;
	}

	public int SetTextureStageState(int stage, int type, int value) {
		return 0;
	}

	public int SetTexture(int stage, IDirect3DBaseTexture texture) {
		textures[stage] = texture;
		return 0;
	}

	public int SetTransform(int state, float[] matrix) {
		return 0;
	}

	public int SetLight(int index, D3DLIGHT light) {
		return 0;
	}

	public int LightEnable(int index, boolean enable) {
		return 0;
	}

	public int SetViewport(int x, int y, int width, int height, float minZ, float maxZ) {
		return 0;
	}

	public int SetScissorRect(int left, int top, int right, int bottom) {
		return 0;
	}

	public int SetStreamSource(int stream, IDirect3DVertexBuffer buffer, int offset, int stride) {
		return 0;
	}

	public int SetIndices(IDirect3DIndexBuffer buffer) {
		return 0;
	}

	public int SetVertexDeclaration(IDirect3DVertexDeclaration declaration) {
		return 0;
	}

	public int SetVertexShader(IDirect3DVertexShader shader) {
		return 0;
	}

	public int SetVertexShaderConstantF(int register, float[] values, int count) {
		System.arraycopy(values, 0, shaderConstants, register * 4, count * 4);
		return 0;
	}

	/** Sets four vertex shader constant registers from a 4x4 matrix. */
	public int a(int register, float[] matrix) {
		return SetVertexShaderConstantF(register, matrix, matrix.length / 4);
	}

	/** Sets one vertex shader constant register. */
	public int a(int register, float x, float y, float z, float w) {
		return SetVertexShaderConstantF(register, new float[] { x, y, z, w }, 1);
	}

	public int DrawPrimitive(int type, int startVertex, int count) {
		return inScene ? 0 : -2005530516;
	}

	public int DrawIndexedPrimitive(int type, int baseVertex, int minVertex, int vertexCount, int startIndex, int count) {
		if (!inScene)
			return -2005530516;
		// indices of count primitives: point and line lists 1 and 2 each, triangle lists 3, strips and fans 1 more each
		int indices = type == 1 ? count : type == 2 ? 2 * count : type == 3 ? count + 1 : type == 4 ? 3 * count : count + 2;
		drawnIndices.merge(textures[0], indices, Integer::sum);
		return 0;
	}

	/** Indices drawn so far by DrawIndexedPrimitive, by the texture set on stage 0 (null: none). */
	public static Map<IDirect3DBaseTexture, Integer> drawnIndices() {
		return new HashMap<>(drawnIndices);
	}

	public int StretchRect(IDirect3DSurface source, int left, int top, int right, int bottom, IDirect3DSurface dest,
			int destLeft, int destTop, int destRight, int destBottom, int filter) {
		return source == null || dest == null ? -2005530516 : 0;
	}

	/** Draws transformed, coloured vertices from memory: xyzrhw holds 4 floats a vertex. */
	public int DrawPrimitiveUP(int type, int primitiveCount, float[] xyzrhw, int[] diffuse) {
		return inScene ? 0 : -2005530516;
	}

	/** Draws untransformed vertices from memory, stride bytes each. */
	public int DrawPrimitiveUP(int type, int primitiveCount, float[] vertices, int stride) {
		return inScene ? 0 : -2005530516;
	}
}
