final class LayerLookup {
	/** A sprite file of the sprite archive loaded with the interface sprites. */
	static int spriteFileId;
	/** A frame timer, reset with the settings (MiscUtils.resetSettings). */
	static ConfigKeyTableG table;
}
