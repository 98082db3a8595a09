// Stand-in for jaggl.OpenGL, the native OpenGL binding: it accepts the calls, hands out texture, buffer
// and program names, keeps the little state that queries read back, answers capability queries for a
// plain OpenGL 2.1 device with the ARB extensions the toolkit uses, and draws nothing: it only counts
// the indices drawn with the 2D texture applied on unit 0 (drawnIndices); the GL_TEXTURE_2D flag and the
// bound 2D name are kept per texture unit.
package jaggl;

import java.awt.Canvas;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class OpenGL {
	/**
	 * Texture, buffer and program names all come from this one counter, so no two objects of any
	 * kind share a number, unlike OpenGL, where each kind has its own names.
	 */
	private static int nextName = 1;
	private static final Map<Integer, Integer> boundBuffers = new HashMap<>();
	private static final Map<Integer, Integer> bufferSizes = new HashMap<>();
	/** By texture unit (GL_TEXTURE0 + n): the bound 2D name and whether GL_TEXTURE_2D is enabled. */
	private static final int[] boundTextures = new int[4];
	private static final Map<Integer, Integer> drawnIndices = new HashMap<>();
	private static final boolean[] texture2d = new boolean[4];
	private static int matrixMode = 5888;
	private static int activeTexture = 33984;
	private static final String EXTENSIONS = "GL_ARB_multitexture GL_ARB_texture_env_combine GL_ARB_texture_env_dot3 "
			+ "GL_ARB_vertex_buffer_object GL_ARB_vertex_program GL_ARB_fragment_program GL_ARB_texture_cube_map "
			+ "GL_ARB_texture_float GL_ARB_texture_non_power_of_two GL_ARB_texture_rectangle GL_EXT_texture3D "
			+ "GL_ARB_multisample GL_EXT_framebuffer_object GL_EXT_bgra";
	private long surface;
	private Canvas canvas;

	/** A new context: no 2D texture bound or enabled. */
	public OpenGL() {
		// This unit state is static, so a new instance also clears it for every other instance,
		// unlike OpenGL, where each context keeps its own.
		Arrays.fill(boundTextures, 0);
		Arrays.fill(texture2d, false);
	}

	/** Creates a drawing surface on the canvas; returns its handle (0 when the canvas is not displayable). */
	public long prepareSurface(Canvas canvas) {
		if (canvas == null || !canvas.isDisplayable())
			return 0L;
		this.canvas = canvas;
		return surface = nextName();
	}

	/** Makes the surface current; false for a handle this binding did not create. */
	public boolean setSurface(long handle) {
		return handle != 0L && handle == surface;
	}

	public void swapBuffers() {
	}

	public void releaseSurface(Canvas canvas, long handle) {
		if (handle == surface && canvas == this.canvas) {
			surface = 0L;
			this.canvas = null;
		}
	}

	public void release() {
		surface = 0L;
		canvas = null;
	}

	private static synchronized int nextName() {
		return nextName++;
	}

	public static String glGetString(int name) {
		switch (name) {
		case 7936:
			return "Stand-in";
		case 7937:
			return "Stand-in OpenGL renderer";
		case 7938:
			return "2.1.0";
		case 7939:
			return EXTENSIONS;
		default:
			return null;
		}
	}

	public static boolean isExtensionAvailable(String name) {
		for (String extension : EXTENSIONS.split(" "))
			if (extension.equals(name))
				return true;
		return false;
	}

	public static void glGetIntegerv(int name, int[] values, int offset) {
		switch (name) {
		case 34018: // GL_MAX_TEXTURE_UNITS
			values[offset] = 4;
			break;
		case 3377: // GL_MAX_LIGHTS
			values[offset] = 8;
			break;
		case 32937: // GL_SAMPLE_BUFFERS
			values[offset] = 1;
			break;
		case 32938: // GL_SAMPLES
			values[offset] = 4;
			break;
		case 3379: // GL_MAX_TEXTURE_SIZE
			values[offset] = 4096;
			break;
		case 2976: // GL_MATRIX_MODE
			values[offset] = matrixMode;
			break;
		case 34016: // GL_ACTIVE_TEXTURE
			values[offset] = activeTexture;
			break;
		default:
			// Names not listed above give 0 here, where OpenGL would give the device's real value
			// or raise GL_INVALID_ENUM.
			values[offset] = 0;
		}
	}

	public static void glGenTextures(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++)
			names[offset + i] = nextName();
	}

	/**
	 * Deletes nothing: the names stay bound on their units, unlike OpenGL, which unbinds deleted
	 * textures.
	 */
	public static void glDeleteTextures(int count, int[] names, int offset) {
	}

	public static void glGenBuffersARB(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++)
			names[offset + i] = nextName();
	}

	public static void glDeleteBuffersARB(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++)
			bufferSizes.remove(names[offset + i]);
	}

	public static void glGenProgramsARB(int count, int[] names, int offset) {
		for (int i = 0; i < count; i++)
			names[offset + i] = nextName();
	}

	public static void glBindBufferARB(int target, int name) {
		boundBuffers.put(target, name);
	}

	private static void sizeBound(int target, int size) {
		Integer name = boundBuffers.get(target);
		if (name != null && name > 0)
			bufferSizes.put(name, size);
	}

	/** Size of the data store of a buffer name, as the last glBufferData gave it. */
	public static int bufferSize(int name) {
		Integer size = bufferSizes.get(name);
		return size == null ? 0 : size;
	}

	public static void glBufferDataARBub(int target, int size, byte[] data, int offset, int usage) {
		sizeBound(target, size);
	}

	public static void glBufferDataARBa(int target, int size, long address, int usage) {
		sizeBound(target, size);
	}

	public static void glBufferSubDataARBa(int target, int offset, int size, long address) {
		// Throws here, where OpenGL only records GL_INVALID_VALUE and carries on.
		if (offset + size > bufferSize(boundBuffers.getOrDefault(target, 0)))
			throw new IllegalArgumentException("GL_INVALID_VALUE");
	}

	public static void glBindTexture(int target, int name) {
		if (target == 3553)
			boundTextures[activeTexture - 33984] = name;
	}

	public static void glActiveTexture(int unit) {
		activeTexture = unit;
	}

	public static void glEnable(int cap) {
		texture2d[activeTexture - 33984] |= cap == 3553;
	}

	public static void glDisable(int cap) {
		texture2d[activeTexture - 33984] &= cap != 3553;
	}

	public static void glTexParameteri(int target, int name, int value) {
	}

	public static void glPixelStorei(int name, int value) {
	}

	/**
	 * Stores no pixels and checks no sizes, so nothing uploaded here can be read back.
	 */
	public static void glTexImage2Dub(int target, int level, int internalFormat, int width, int height, int border,
			int format, int type, byte[] pixels, int offset) {
	}

	public static void glTexImage2Di(int target, int level, int internalFormat, int width, int height, int border,
			int format, int type, int[] pixels, int offset) {
	}

	public static void glTexImage2Df(int target, int level, int internalFormat, int width, int height, int border,
			int format, int type, float[] pixels, int offset) {
	}

	public static void glTexImage3Dub(int target, int level, int internalFormat, int width, int height, int depth,
			int border, int format, int type, byte[] pixels, int offset) {
	}

	public static void glTexSubImage2Dub(int target, int level, int x, int y, int width, int height, int format,
			int type, byte[] pixels, int offset) {
	}

	public static void glTexSubImage2Di(int target, int level, int x, int y, int width, int height, int format,
			int type, int[] pixels, int offset) {
	}

	public static void glTexSubImage2Df(int target, int level, int x, int y, int width, int height, int format,
			int type, float[] pixels, int offset) {
	}

	public static void glMatrixMode(int mode) {
		matrixMode = mode;
	}

	public static void glLoadIdentity() {
	}

	public static void glLoadMatrixf(float[] matrix, int offset) {
	}

	public static void glScalef(float x, float y, float z) {
	}

	public static void glTranslatef(float x, float y, float z) {
	}

	public static void glBindProgramARB(int target, int program) {
	}

	public static void glProgramLocalParameter4fARB(int target, int index, float x, float y, float z, float w) {
	}

	public static void glViewport(int x, int y, int width, int height) {
	}

	public static void glScissor(int x, int y, int width, int height) {
	}

	public static void glClearColor(float red, float green, float blue, float alpha) {
	}

	public static void glClear(int mask) {
	}

	public static void glFinish() {
	}

	/**
	 * Leaves pixels untouched, where OpenGL would write the framebuffer's contents into them.
	 */
	public static void glReadPixelsi(int x, int y, int width, int height, int format, int type, int[] pixels, int offset) {
	}

	public static void glDeleteProgramsARB(int count, int[] names, int offset) {
	}

	public static void glTexEnvi(int target, int name, int value) {
	}

	public static void glTexEnvfv(int target, int name, float[] values, int offset) {
	}

	public static void glTexGeni(int coord, int name, int value) {
	}

	public static void glEnableClientState(int array) {
	}

	public static void glDisableClientState(int array) {
	}

	public static void glVertexPointer(int size, int type, int stride, long pointer) {
	}

	public static void glNormalPointer(int type, int stride, long pointer) {
	}

	public static void glColorPointer(int size, int type, int stride, long pointer) {
	}

	public static void glTexCoordPointer(int size, int type, int stride, long pointer) {
	}

	public static void glClientActiveTexture(int unit) {
	}

	public static void glFogf(int name, float value) {
	}

	public static void glFogfv(int name, float[] values, int offset) {
	}

	public static void glMultMatrixf(float[] matrix, int offset) {
	}

	public static void glDepthMask(boolean enabled) {
	}

	public static void glBlendFunc(int source, int destination) {
	}

	public static void glLightf(int light, int name, float value) {
	}

	public static void glLightfv(int light, int name, float[] values, int offset) {
	}

	public static void glLightModelfv(int name, float[] values, int offset) {
	}

	public static void glColor4f(float red, float green, float blue, float alpha) {
	}

	public static void glDrawArrays(int mode, int first, int count) {
	}

	public static void glDrawRangeElements(int mode, int start, int end, int count, int type, long indices) {
		drawnIndices.merge(texture2d[0] ? boundTextures[0] : 0, count, Integer::sum);
	}

	/** Indices drawn so far by glDrawRangeElements, by the 2D texture name applied on unit 0 (0: none or disabled). */
	public static Map<Integer, Integer> drawnIndices() {
		return new HashMap<>(drawnIndices);
	}

	public static void glBegin(int mode) {
	}

	public static void glEnd() {
	}

	public static void glVertex2i(int x, int y) {
	}

	public static void glColor4ub(byte red, byte green, byte blue, byte alpha) {
	}

	public static void glVertex2f(float x, float y) {
	}

	public static void glMultiTexCoord2f(int unit, float s, float t) {
	}

	public static void glProgramStringARB(int target, int format, String source) {
	}

	public static void glDrawElementsub(int mode, int count, int type, byte[] indices, int offset) {
	}
}
