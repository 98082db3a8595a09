// The texture combiner source constant (LayeredModelTarget.mapBlendMode); one instance per source.
final class ConstantSource {
	/**
	 * One static instance, made at class load and shared by every user.
	 */
	static TextureSource constant = new TextureSource(null, 3);
}
