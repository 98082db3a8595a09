final class TransformHolder {
	// model transform of the renderer benchmark
	static RenderSurface transform;
}
