// The texture combiner source previous (LayeredModelTarget.mapBlendMode); one instance per source.
final class PreviousStage {
	/**
	 * One shared instance, made when the class loads.
	 */
	static TextureSource previous = new TextureSource(null, 2);
}
