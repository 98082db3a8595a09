/** A loading bar whose frame and fill are sprites of the loading-screen archive (sprite groups frameId, fillId). */
final class PackedSource extends LayeredSource {
	int frameId;
	int fillId;

	public final MenuActionUtils getType(byte guard) {
		return LightRenderTypes.packedSourceType;
	}
}
