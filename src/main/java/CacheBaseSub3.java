/**
 * Collects the incoming packet definitions into one array and keeps a shared flag table.
 * getIncomingPackets reads one static field from each listed holder class, in a fixed order, and
 * returns them as a fresh array. resetFlags and getIncomingPackets(false) both drop the flag
 * table, and resetFlags may also set flagSet. Each instance wraps a Texture2D built from alpha
 * byte data.
 */
final class CacheBaseSub3 extends CacheBase {

    static int getIncomingPacketsCalls;
	/**
	 * Starts false and only resetFlags changes it, setting it to true; nothing here sets it back.
	 */
	static boolean flagSet = false;
	/**
	 * Holds 100 entries, all false at start; once nulled by resetFlags or
	 * getIncomingPackets(false), nothing in this class allocates it again, so it stays null from
	 * then on.
	 */
	static boolean[] flags = new boolean[100];
	Texture2D handle;

	static final IncomingPacket[] getIncomingPackets(boolean bln) {
		// Passing false clears flags before the array is built; true leaves it untouched.
		if (!bln) {
			flags = null;
		}

		// Each element is read from its static field at the moment of the call, so a field that is
		// still null gives a null element, and later reassignments of those fields do not show in
		// arrays already returned.
		++getIncomingPacketsCalls;
		// A new array is built on every call, so a caller can change it without affecting others.
		// Classes such as GroundLightMesh and WorldMapElementDefinition supply two or three entries, each a
		// separate element.
		return new IncomingPacket[] { OpcodeHolder2.incomingOpcode,
				Texture.incomingPacket, ScriptEnvironment.incomingOpcode,
				BitMasks.incomingOpcode, EllipseEffect.opcode4Packet,
				OpcodeHolder4.incomingOpcode, OpcodeHolder5.incomingOpcode,
				OpcodeHolder6.incomingOpcode, OpcodeHolder7.incomingOpcode,
				OpcodeHolder8.incomingOpcode, BlendState.incomingOpcode,
				GroundLightMesh.packetA, SceneObjectFactory.incomingPacket,
				ChatHistoryManager.incomingOpcode,
				SettingsStore.incomingPacket, SoundBank.incomingOpcode,
				CachedFile.incomingOpcode, MapIndexes.incomingOpcode,
				WorldMapElementDefinition.incomingOpcode, ChatState2.incomingOpcode,
				OpcodeHolder10.incomingOpcode,
				WorldMapCacheHolder.incomingOpcode,
				OpcodeHolder11.incomingOpcode, OpcodeTable21.incomingOpcode,
				OpcodeHolder12.incomingOpcode, OpcodeTable23.incomingOpcode,
				Base64Codec.incomingOpcode, OpcodeHolder13.incomingOpcode,
				OpcodeHolder14.incomingOpcode, LocationTracker.opcode29Packet,
				ClientMessenger.incomingOpcode, OpcodeHolder16.incomingOpcode,
				OpcodeHolder17.incomingOpcode, OpcodeHolder18.incomingOpcode,
				Occluder.incomingOpcode, GradientEffect.opcode35Packet,
				OpcodeHolder20.incomingOpcode, OpcodeHolder21.incomingOpcode,
				OpcodeHolder22.incomingOpcode, OpcodeHolder23.incomingOpcode,
				InterfaceRedrawFlagsAlt.incomingOpcode,
				GroundLightMesh.packetC, Model.incomingOpcode,
				OpcodeHolder24.incomingOpcode, OpcodeHolder25.incomingOpcode,
				SceneTileRenderer.incomingPacket, OpcodeHolder26.incomingOpcode,
				StringList.opcode47, SessionState.incomingPacket,
				OpcodeHolder27.incomingOpcode, OpcodeTable47.incomingOpcode,
				TerrainBuilder.opcodes, SecondaryNativeHeap.incomingOpcode,
				SequenceLoader.incomingOpcode, client.incomingOpcode,
				GlTexture2d.incomingOpcode,
				GameClientRefresher.incomingOpcode,
				OpcodeTable51.incomingOpcode, MirroredByteNoiseGenerator.incomingOpcode,
				OpcodeHolder31.incomingOpcode, MapRegionNode.packet,
				OpcodeHolder33.incomingOpcode, GroundLightMesh.packetB,
				OpcodeTable55.incomingOpcode,
				SceneObjectDefinitionLoader.incomingOpcode, LocationData.incomingOpcode,
				MapDataLoader.incomingOpcode, GradientEffect.opcode67Packet,
				Npc.incomingOpcode, SceneLimits.incomingOpcode,
				OpcodeTable61.incomingOpcode, OpcodeHolder31.secondIncomingOpcode,
				Drawer.incomingOpcode, LocalPlayerSync.incomingOpcode,
				OpcodeTable64.incomingOpcode, OpcodeTable65.incomingOpcode,
				CameraYaw.incomingOpcode, DefinitionCache2.incomingPacket,
				OpcodeTable23.secondIncomingOpcode, RenderSurface.incomingPacket,
				VarpCache.incomingOpcode, WorldMapElementDefinition.secondIncomingOpcode,
				ConfigKeyTableI.incomingOpcode,
				ClientRenderSettings.incomingOpcode,
				OpcodeHolder36.incomingOpcode, OpcodeHolder37.incomingOpcode,
				OpcodeHolder38.incomingOpcode, MapBaseY.incomingOpcode,
				WorldMapElementDefinition.thirdIncomingOpcode, FrameBuffer.pendingPacket,
				OpcodeHolder40.incomingOpcode, OpcodeHolder41.incomingOpcode,
				SceneGridReset.incomingPacket, OpcodeHolder42.incomingOpcode,
				OpcodeHolder43.incomingOpcode, OpcodeHolder44.incomingOpcode,
				client.secondIncomingOpcode, OpcodeHolder45.incomingOpcode,
				ConfigIndex12.incomingOpcode, LocDefinition.incomingOpcode,
				OpcodeHolder46.incomingOpcode, OpcodeHolder47.incomingOpcode,
				OpcodeHolder48.incomingOpcode, TextureCombiner.incomingOpcode,
				OpcodeHolder25.secondIncomingOpcode, ChatState3.incomingOpcode,
				TimedObjectDefinitionLoader.incomingOpcode, OpcodeHolder51.incomingOpcode,
				DisplayTargetSub3.incomingOpcode,
				LocDefinition.secondIncomingOpcode, TextureCache.incomingPacket,
				CameraXState.incomingOpcode, OpcodeHolder16.secondIncomingOpcode,
				BoundsNode.incomingOpcode, OpcodeHolder53.incomingOpcode,
				ConfigKeyTableY.incomingOpcode, DisplayTargetSub3.secondIncomingOpcode,
				ClientFamiliarMenuGuard.aIncommingOpcode };
	}

	public static void resetFlags(byte b) {
		// Any b of 33 or less, such as 0 or -100, sets flagSet; flags is cleared for every b.
		if (b <= 33) {
			flagSet = true;
		}
		flags = null;
	}

	CacheBaseSub3(GlToolkit dxDisplayTarget, int paletteLength, int bufferSize, byte[] data) {
		// paletteLength and bufferSize sit where CacheBaseSub1's byte constructor passes width and
		// height.
		handle = new Texture2D(dxDisplayTarget, PixelFormat.ALPHA, paletteLength, bufferSize, false, data, 0, 0);
		// Same setWrap arguments as both CacheBaseSub1 constructors.
		handle.setWrap(false, (byte) -68, false);
	}
}
