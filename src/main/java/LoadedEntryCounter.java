final class LoadedEntryCounter {
	/** The sprite groups CacheBaseSub1.loadDefaultSprites loads at stage 31. */
	static final int[] spriteIds() {
		// A new array is built each call. Two holders with the same id appear twice and are
		// counted twice.
		return new int[] {OpcodeHolder8.spriteFileId, SpriteHolderA.spriteFileId, SpriteHolderB.spriteFileId, RenderTarget.minimapIconsFileId,
				SpriteHolderJ.spriteFileId, SpriteHolderE.spriteFileId, ConfigKeyTableW.spriteFileId, ClientRenderSettings.spriteFileId,
				InterfaceRenderer.spriteFileId, CacheIndexes.spriteFileId, OpcodeHolder28.spriteFileId, WidgetPanel.spriteFileId,
				CounterHolderA.spriteFileId, LoadState.spriteFileId, LayerLookup.spriteFileId};
	}

	/** How many of those groups archive has on hand, asking for the rest. */
	static final int countEntries(int guard, OpcodeCache archive) {
		int count = 0;
		// When every group is ready the count equals the list length, 15.
		for (int id : spriteIds())
			if (archive.isEntryReady((byte) 0, id, 0))
				count++;
		return count;
	}
}
