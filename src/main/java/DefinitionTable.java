/** A loading-screen element source of the news (key table) kind: SceneObjectFactory makes a KeyTableRenderer for it. */
final class DefinitionTable implements RenderSource {
	/** The fifth server environment of ConfigKeyTableAA.getLayerTypes (id 4; its name is not in the tree). */
	static DisplayModeFlags layerType = new DisplayModeFlags("", 4);

	/**
	 * Every instance reports the same key table type.
	 */
	public final MenuActionUtils getType(byte guard) {
		return LightRenderTypes.keyTableType;
	}
}
