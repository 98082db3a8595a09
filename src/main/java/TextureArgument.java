/**
 * A source a texture stage combines: the texture, the interpolated vertex colour, the result of
 * the previous stage, or the constant texture factor.
 */
final class TextureArgument {
	static final TextureArgument TEXTURE = new TextureArgument();
	static final TextureArgument DIFFUSE = new TextureArgument();
	static final TextureArgument CURRENT = new TextureArgument();
	static final TextureArgument FACTOR = new TextureArgument();

	/**
	 * The private constructor keeps these four the only instances, so they are told apart by
	 * reference.
	 */
	private TextureArgument() {
	}
}
