final class LayerTypeHolder3 {
	/** The sixth server environment of ConfigKeyTableAA.getLayerTypes (id 5; its name is not in the tree). */
	static DisplayModeFlags layerType = new DisplayModeFlags("", 5);
}
