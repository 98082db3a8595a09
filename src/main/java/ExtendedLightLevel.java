/** A loading-screen sprite source of the extended kind (drawn by ExtendedWidgetPanel); also holds the active overlay id. */
final class ExtendedLightLevel extends LightLevel {
	static int activeOverlayId = -1;

	public MenuActionUtils getType(byte guard) {
		return LightRenderTypes.extendedLightLevelType;
	}
}
