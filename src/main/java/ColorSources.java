// The texture combiner source primaryColor (LayeredModelTarget.mapBlendMode); one instance per source.
final class ColorSources {
	static TextureSource primaryColor = new TextureSource(null, 1);
}
