// The texture combiner source texture (LayeredModelTarget.mapBlendMode); one instance per source.
final class TextureStage {
	/**
	 * Built without a renderer; index 0 is the texture source.
	 */
	static TextureSource texture = new TextureSource(null, 0);
}
