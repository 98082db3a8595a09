/**
 * The GLSL side of the OpenGL toolkit. The toolkit draws with the fixed-function pipeline and ARB
 * programs only and builds no GLSL shaders, so no shader type is supported and nothing can be
 * generated with one; callers keep their non-shader paths.
 */
final class GlShaderSupport {
	private final GlToolkit toolkit;

	GlShaderSupport(GlToolkit toolkit) {
		this.toolkit = toolkit;
	}

	/** Whether shaders of a GL shader type (35632 fragment, 35633 vertex) can be built. */
	final boolean supportsShader(int type) {
		return false;
	}

	/** Renders target from source through a shader; false when that cannot be done. */
	final boolean generate(Texture3D source, float scale, Texture3D target, byte check) {
		// supportsShader is always false, so this always returns false and neither texture is
		// touched.
		return supportsShader(35632) && source != null && target != null && toolkit != null;
	}
}
