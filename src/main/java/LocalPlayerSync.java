final class LocalPlayerSync {
	static IncomingPacket incomingOpcode = new IncomingPacket(73, -2);

	// drops the soft-held loc models, so a region load starts with free memory
	static final void clearCaches(int guard) {
		ObjectTable.cache.flushSoft(false);
		ObjectTable.objectCache.flushSoft(false);
	}

	/**
	 * Decodes the defaults (index 28, group 3), an opcode stream like MapDataLoader.parseMapData's:
	 * 0 ends it; 1: the 15 default sprite groups of index 8 (unsigned shorts), in the order of
	 * LoadedEntryCounter.spriteIds: health bar (empty, filled, alternate filled), timer bar (empty,
	 * filled, both reversed), head icons, minimap icons, hint arrows, two groups nothing draws,
	 * hitmarks, the 7 minimap dots, the flag (plain, flipped), PK icons, text icons, the compass,
	 * the menu entry icon, the minimap edge arrows (CacheBaseSub1.loadDefaultSprites loads them);
	 * 2: the model (index 7) loading waits for, an unsigned short, 65535 for none. Unknown
	 * opcodes read no payload.
	 */
	static final void wrapBuffer(byte guard, byte[] data) {
		StreamBuffer buffer = new StreamBuffer(data);
		// A zero byte ends the stream. An unknown opcode reads no payload, so it must not be
		// followed by data.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			if (opcode == 1) {
				// These reads follow the wire order. Reordering them gives each holder another
				// group's sprite id.
				OpcodeHolder8.spriteFileId = buffer.readUnsignedShort();
				SpriteHolderA.spriteFileId = buffer.readUnsignedShort();
				SpriteHolderB.spriteFileId = buffer.readUnsignedShort();
				RenderTarget.minimapIconsFileId = buffer.readUnsignedShort();
				SpriteHolderJ.spriteFileId = buffer.readUnsignedShort();
				SpriteHolderE.spriteFileId = buffer.readUnsignedShort();
				ConfigKeyTableW.spriteFileId = buffer.readUnsignedShort();
				ClientRenderSettings.spriteFileId = buffer.readUnsignedShort();
				InterfaceRenderer.spriteFileId = buffer.readUnsignedShort();
				CacheIndexes.spriteFileId = buffer.readUnsignedShort();
				OpcodeHolder28.spriteFileId = buffer.readUnsignedShort();
				WidgetPanel.spriteFileId = buffer.readUnsignedShort();
				CounterHolderA.spriteFileId = buffer.readUnsignedShort();
				LoadState.spriteFileId = buffer.readUnsignedShort();
				LayerLookup.spriteFileId = buffer.readUnsignedShort();
			} else if (opcode == 2) {
				// A repeated opcode 2 overwrites the value, so the last one read wins.
				AngleConstants.angle = buffer.readUnsignedShort();
				// 65535 marks no model. It becomes -1 so callers can test for a negative id.
				if (AngleConstants.angle == 65535)
					AngleConstants.angle = -1;
			}
		}
	}
}
