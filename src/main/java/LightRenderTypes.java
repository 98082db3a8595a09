/** The kinds of loading-screen element source (RenderSource.getType); SceneObjectFactory builds each kind's element. */
final class LightRenderTypes {
	/**
	 * Each kind gets a distinct first argument, 0 to 8 in declaration order, and every one passes
	 * 1 as the second.
	 */
	static MenuActionUtils textOverlayType = new MenuActionUtils(0, 1);
	/**
	 * LightLevel.getType returns this kind for sprite elements.
	 */
	static MenuActionUtils lightLevelType = new MenuActionUtils(1, 1);
	static MenuActionUtils extendedLightLevelType = new MenuActionUtils(2, 1);
	static MenuActionUtils faceType = new MenuActionUtils(3, 1);
	static MenuActionUtils keyTableType = new MenuActionUtils(4, 1);
	static MenuActionUtils shiftSourceType = new MenuActionUtils(5, 1);
	static MenuActionUtils packedSourceType = new MenuActionUtils(6, 1);
	/**
	 * LayeredSource.getType returns this kind, the colour bar that LayeredRenderer draws.
	 */
	static MenuActionUtils layeredSourceType = new MenuActionUtils(7, 1);
	static MenuActionUtils bitMathType = new MenuActionUtils(8, 1);
}
