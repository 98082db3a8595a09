/** A loading-screen element source of the shift kind (SceneObjectFactory makes a ShiftRenderer for it). */
final class ShiftUtils implements RenderSource {
	public final MenuActionUtils getType(byte guard) {
		return LightRenderTypes.shiftSourceType;
	}
}
