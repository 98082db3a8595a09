import jaggl.OpenGL;

/**
 * Builds ARB programs from their source text.
 */
final class ProgramFactory {
	private ProgramFactory() {
	}

	/** A program of target (34336 vertex, 34820 fragment) from source; null when there is no source. */
	static final ArbProgram createProgram(GlToolkit toolkit, String source, int check, int target) {
		if (source == null)
			return null;
		// The id comes back through the shared GlIdBuffer.ids array.
		OpenGL.glGenProgramsARB(1, GlIdBuffer.ids, 0);
		int program = GlIdBuffer.ids[0];
		OpenGL.glBindProgramARB(target, program);
		// 34933 is the ARB ASCII program format.
		OpenGL.glProgramStringARB(target, 34933, source);
		// Unbound afterwards, so later draws do not pick up the new program.
		OpenGL.glBindProgramARB(target, 0);
		return new ArbProgram(toolkit, program);
	}
}
