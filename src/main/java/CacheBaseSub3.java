final class CacheBaseSub3 extends CacheBase {

    static int getIncomingPacketsCalls;
	static boolean flagSet = false;
	/**
	 * Starts with 100 entries. resetFlags and getIncomingPackets(false) set it to null, so later
	 * readers must handle null.
	 */
	static boolean[] flags = new boolean[100];
	Texture2D handle;

	static final IncomingPacket[] getIncomingPackets(boolean bln) {
		if (!bln) {
			flags = null;
		}

		++getIncomingPacketsCalls;
		// A new array is built on every call, so a caller can change it without affecting others.
		// Classes such as OpcodeHolder9 and CachedModel supply two or three entries, each a
		// separate element.
		return new IncomingPacket[] { OpcodeHolder2.incomingOpcode,
				Texture.incomingPacket, ScriptEnvironment.incomingOpcode,
				BitMasks.incomingOpcode, OpcodeHolder3.incomingOpcode,
				OpcodeHolder4.incomingOpcode, OpcodeHolder5.incomingOpcode,
				OpcodeHolder6.incomingOpcode, OpcodeHolder7.incomingOpcode,
				OpcodeHolder8.incomingOpcode, BlendState.incomingOpcode,
				OpcodeHolder9.incomingOpcode, SceneObjectFactory.incomingPacket,
				ChatHistoryManager.incomingOpcode,
				SettingsStore.incomingPacket, OpcodeHolder.incomingOpcode,
				CachedFile.incomingOpcode, MapIndexes.incomingOpcode,
				CachedModel.incomingOpcode, ChatState2.incomingOpcode,
				OpcodeHolder10.incomingOpcode,
				WorldMapCacheHolder.incomingOpcode,
				OpcodeHolder11.incomingOpcode, OpcodeTable21.incomingOpcode,
				OpcodeHolder12.incomingOpcode, OpcodeTable23.incomingOpcode,
				Base64Codec.incomingOpcode, OpcodeHolder13.incomingOpcode,
				OpcodeHolder14.incomingOpcode, OpcodeHolder15.incomingOpcode,
				ClientMessenger.incomingOpcode, OpcodeHolder16.incomingOpcode,
				OpcodeHolder17.incomingOpcode, OpcodeHolder18.incomingOpcode,
				LocationRecord.incomingOpcode, OpcodeHolder19.incomingOpcode,
				OpcodeHolder20.incomingOpcode, OpcodeHolder21.incomingOpcode,
				OpcodeHolder22.incomingOpcode, OpcodeHolder23.incomingOpcode,
				InterfaceRedrawFlagsAlt.incomingOpcode,
				OpcodeHolder9.secondIncomingOpcode, Model.incomingOpcode,
				OpcodeHolder24.incomingOpcode, OpcodeHolder25.incomingOpcode,
				SceneTileRenderer.incomingPacket, OpcodeHolder26.incomingOpcode,
				StringList.opcode47, SessionState.incomingPacket,
				OpcodeHolder27.incomingOpcode, OpcodeTable47.incomingOpcode,
				TerrainBuilder.opcodes, OpcodeHolder28.incomingOpcode,
				SoundConfig.incomingOpcode, client.incomingOpcode,
				OpcodeHolder29.incomingOpcode,
				GameClientRefresher.incomingOpcode,
				OpcodeTable51.incomingOpcode, OpcodeHolder30.incomingOpcode,
				OpcodeHolder31.incomingOpcode, MapSizeHolder.incomingOpcode,
				OpcodeHolder33.incomingOpcode, OpcodeHolder9.thirdIncomingOpcode,
				OpcodeTable55.incomingOpcode,
				OpcodeHolder34.incomingOpcode, LocationData.incomingOpcode,
				MapDataLoader.incomingOpcode, OpcodeHolder19.secondIncomingOpcode,
				OpcodeHolder35.incomingOpcode, SceneLimits.incomingOpcode,
				OpcodeTable61.incomingOpcode, OpcodeHolder31.secondIncomingOpcode,
				Drawer.incomingOpcode, LocalPlayerSync.incomingOpcode,
				OpcodeTable64.incomingOpcode, OpcodeTable65.incomingOpcode,
				CameraYaw.incomingOpcode, DefinitionCache2.incomingPacket,
				OpcodeTable23.secondIncomingOpcode, RenderSurface.incomingPacket,
				VarpCache.incomingOpcode, CachedModel.secondIncomingOpcode,
				ConfigKeyTableI.incomingOpcode,
				ClientRenderSettings.incomingOpcode,
				OpcodeHolder36.incomingOpcode, OpcodeHolder37.incomingOpcode,
				OpcodeHolder38.incomingOpcode, MapBaseY.incomingOpcode,
				CachedModel.thirdIncomingOpcode, OpcodeHolder39.incomingOpcode,
				OpcodeHolder40.incomingOpcode, OpcodeHolder41.incomingOpcode,
				SceneGridReset.incomingPacket, OpcodeHolder42.incomingOpcode,
				OpcodeHolder43.incomingOpcode, OpcodeHolder44.incomingOpcode,
				client.secondIncomingOpcode, OpcodeHolder45.incomingOpcode,
				ConfigIndex12.incomingOpcode, ObjectDefinition2.incomingOpcode,
				OpcodeHolder46.incomingOpcode, OpcodeHolder47.incomingOpcode,
				OpcodeHolder48.incomingOpcode, OpcodeHolder49.incomingOpcode,
				OpcodeHolder25.secondIncomingOpcode, ChatState3.incomingOpcode,
				OpcodeHolder50.incomingOpcode, OpcodeHolder51.incomingOpcode,
				DisplayTargetSub3.incomingOpcode,
				ObjectDefinition2.secondIncomingOpcode, TextureCache.incomingPacket,
				CameraXState.incomingOpcode, OpcodeHolder16.secondIncomingOpcode,
				OpcodeHolder52.incomingOpcode, OpcodeHolder53.incomingOpcode,
				ConfigKeyTableY.incomingOpcode, DisplayTargetSub3.secondIncomingOpcode,
				ClientFamiliarMenuGuard.aIncommingOpcode };
	}

	/**
	 * flags is always dropped. flagSet is set only when b is 33 or less, and it is never cleared
	 * here.
	 */
	public static void resetFlags(byte b) {
		if (b <= 33) {
			flagSet = true;
		}
		flags = null;
	}

	CacheBaseSub3(GlToolkit dxDisplayTarget, int paletteLength, int bufferSize, byte[] data) {
		// The handle is created from the palette length, buffer size and data, then initialized
		// within the constructor.
		handle = new Texture2D(dxDisplayTarget, PixelFormat.ALPHA, paletteLength, bufferSize, false, data, 0, 0);
		handle.setWrap(false, (byte) -68, false);
	}
}
