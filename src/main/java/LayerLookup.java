final class LayerLookup {
	/** The music patch archive the sound bank reads instruments from. */
	static OpcodeCache patchArchive;
	/** A sprite file of the sprite archive loaded with the interface sprites. */
	static int spriteFileId;
	/** A frame timer, reset with the settings (MiscUtils.resetSettings). */
	static ConfigKeyTableG table;
}
