import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the login connection, and once logged in reads the game packets: an opcode (ciphered,
 * see PacketStreamBuffer.readOpcode), a size from the incoming packet table (a byte count, or -1
 * / -2 for a byte / short that precedes the payload), then the payload into NetworkState.buffer.
 */
final class ConnectionManager {
	/** The connection the login runs on, until it becomes the game connection. */
	static OpcodeTable65 connection;
	/**
	 * Indexed by opcode and fetched on the first read, then kept.
	 */
	private static IncomingPacket[] packets;
	private static IncomingPacket current;
	/**
	 * current and size survive between calls, so a packet split across reads resumes where it
	 * stopped. size is -1 while no length is known.
	 */
	private static int size = -1;

	/** Opens a connection to host:port within timeout ms; on failure connection stays null. */
	static final void connect(int timeout, int port, String host) {
		// Any earlier login connection is closed first, so a failed connect leaves none open.
		close();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			connection = GameUtils.openSocketStream(socket, -2593, 5000);
		} catch (IOException failure) {
			ClientDebugLog.startup("login connection to " + host + ":" + port + " failed: " + failure);
			connection = null;
		}
	}

	/** Drops a packet half read, e.g. when the game is reset for a new connection. */
	static final void resetReader(int unused) {
		current = null;
		size = -1;
		IncomingPacketHolder.currentIncommingOpcode = null;
	}

	static final void close() {
		if (connection != null)
			connection.close(29241);
		connection = null;
	}

	/**
	 * Reads and handles the packets that have fully arrived on the game connection. A failed read
	 * closes and clears the connection and the client goes to its reconnect state.
	 */
	static final void readPackets() {
		// The game connection is AudioHandler.connection, not the login connection field.
		OpcodeTable65 stream = AudioHandler.connection;
		if (stream == null) {
			// a refused reconnect (state 13 without a connection) goes back to the login screen, which shows the refusal
			if (ClientState.gameState == 13) {
				InterfaceStateHolder.openRoot(-1);
				Npc.setGameState(-22149, 3);
			}
			return;
		}
		if (packets == null)
			packets = CacheBaseSub3.getIncomingPackets(true);
		PacketStreamBuffer buffer = NetworkState.buffer;
		try {
			// At most 100 packets are handled per call, so a call ends even while data keeps
			// arriving.
			for (int count = 0; count < 100; count++) {
				if (current == null) {
					// Nothing is read until at least the first opcode byte has arrived.
					if (arrived(stream) < 1)
						return;
					buffer.position = 0;
					stream.read((byte) 0, 0, 1, buffer.buffer);
					// opcodes of 128 and above take a second byte
					if (buffer.peekSignedFlag(true))
						stream.read((byte) 0, 1, 1, buffer.buffer);
					int opcode = buffer.readOpcode((byte) -6);
					// With no table entry the size is unknown and later packets cannot be framed,
					// so the connection is dropped.
					if (opcode < 0 || opcode >= packets.length || packets[opcode] == null)
						throw new IOException("unknown packet " + opcode);
					// Keeps the last three opcodes, the newest in NetworkState.lastOpcode.
					ThirdOpcodeHolder.thirdLastOpcode = SecondOpcodeHolder.secondLastOpcode;
					SecondOpcodeHolder.secondLastOpcode = NetworkState.lastOpcode;
					NetworkState.lastOpcode = IncomingPacketHolder.currentIncommingOpcode;
					current = IncomingPacketHolder.currentIncommingOpcode = packets[opcode];
					size = current.size;
				}
				// The length bytes are read only once all have arrived. size then holds the real
				// length, so a resumed call skips this step.
				if (size == -1 || size == -2) {
					int bytes = -size;
					if (arrived(stream) < bytes)
						return;
					stream.read((byte) 0, 0, bytes, buffer.buffer);
					buffer.position = 0;
					// Example: -2 reads a two-byte length, up to 65535; -1 reads one byte, up to
					// 255.
					size = bytes == 1 ? buffer.readUnsignedByte() : buffer.readUnsignedShort();
				}
				// Until the whole payload has arrived, current and size wait for the next call.
				if (arrived(stream) < size)
					return;
				// The payload always lands at offset 0 and overwrites the length bytes.
				buffer.position = 0;
				stream.read((byte) 0, 0, size, buffer.buffer);
				IncomingPacket packet = current;
				// Cleared before handling, so the next pass starts with a new opcode.
				current = null;
				// a packet arrived: the game tick's count of silent ticks starts again
				ChatState2.chatMode = 0;
				IncomingPacketHolder.currentIncommingOpcode = null;
				handle(packet, size, buffer);
			}
		} catch (IOException failure) {
			ClientDebugLog.startup("game connection lost: " + failure);
			// size need not be reset: the next opcode read overwrites it.
			current = null;
			IncomingPacketHolder.currentIncommingOpcode = null;
			stream.close(0);
			AudioHandler.connection = null;
			ChatHistoryManager.updateGameState((byte) 102);
		}
	}

	/** Bytes that have arrived; a connection whose input has ended (-1) is a read failure. */
	private static int arrived(OpcodeTable65 stream) throws IOException {
		// available returns -1 once the input has ended.
		int count = stream.available(0);
		if (count < 0)
			throw new IOException("the server closed the connection");
		return count;
	}

	/** The handlers this client has: the map region, the player update (and the local player it holds), the npc update, the root interface, links, interface changes, locations, projectiles, server varps and varbits, sub-interfaces. */
	static void handle(IncomingPacket packet, int size, PacketStreamBuffer buffer) {
		// Handlers read from the start of the payload.
		buffer.position = 0;
		int eventType;
		if (packet == MapDataLoader.incomingOpcode) {
			int sceneX = buffer.readUnsignedShort();
			int sceneY = buffer.readUnsignedShort();
			RegionMode.current = 0; // a standard region: the npcs stay, shifted with the scene
			EntityTargetNode.onRegionChange(22);
			// Example: scene 3200, 3400 gives 400 << 14 | 425.
			if (Players.players[ClientGlobals.clientPlayerIndex] == null) // the local player enters from this slot (region = scene chunk >> 3)
				(PlayerSlotStore.slots[ClientGlobals.clientPlayerIndex] = new PlayerSlot()).locationHash = (sceneX >> 3) << 14 | sceneY >> 3;
			RegionLoader.selectRegions(sceneX, sceneY);
			SceneModule.shiftSceneOrigin(true, 0, sceneY, 10, sceneX);
		} else if (packet == LocalPlayerSync.incomingOpcode) {
			PlayerUpdateHandler.processPlayerInfo(size, buffer, 0);
			// Refreshed after every player update so that it follows the object now in the local
			// slot.
			GameWorld.myPlayer = Players.players[ClientGlobals.clientPlayerIndex];
		} else if (packet == OpcodeHolder36.incomingOpcode) {
			NpcUpdate.read(buffer);
		} else if (packet == SceneTileRenderer.incomingPacket) {
			InterfaceStateHolder.openRoot(buffer.readUnsignedShort());
		} else if (packet == OpcodeHolder2.incomingOpcode) {
			// a link to open (CHOSEN: flags byte, 1 in a browser window, 2 the fallback allowed; the url)
			int flags = buffer.readUnsignedByte();
			ValueTransformer.openUrl(ClientHolder.clientInfo, (flags & 2) != 0, buffer.readString(), (flags & 1) != 0, 100);
		} else if ((eventType = java.util.Arrays.asList(StringList.opcode47, SessionState.incomingPacket, TerrainBuilder.opcodes, Npc.incomingOpcode, LocationData.incomingOpcode, MapRegionNode.packet, null, GroundLightMesh.packetB, OpcodeHolder27.incomingOpcode, null, OpcodeHolder26.incomingOpcode, null, ClientRenderSettings.incomingOpcode, DefinitionCache2.incomingPacket).indexOf(packet) + 2) > 1) {
			queueEvent(eventType, buffer);
		} else if (packet == RenderSurface.incomingPacket || packet == MirroredByteNoiseGenerator.incomingOpcode) {
			// a location put on a tile (79: id the loc, -1 none) or animated (58: id the animation; a location
			// without one is replaced by an animated one). CHOSEN: byte plane, x, y (scene tiles), shape << 2 |
			// rotation, layer (0 wall, 1 wall decoration, 2 object, 3 ground decoration), short id
			int plane = buffer.readUnsignedByte(), x = buffer.readUnsignedByte(), y = buffer.readUnsignedByte();
			int type = buffer.readUnsignedByte(), layer = buffer.readUnsignedByte();
			// type >> 2 is the shape and type & 3 the rotation. The two calls take x, plane, y and
			// id in different argument places.
			if (packet == RenderSurface.incomingPacket)
				EffectSpawner.spawnEffect(x, plane, -1, y, (byte) 0, buffer.readId(), type >> 2, type & 3, layer);
			else
				LocRouteDef.addLocToTile(buffer.readId(), x, type & 3, y, (byte) -98, plane, layer, type >> 2);
		} else if (packet == SceneObjectDefinitionLoader.incomingOpcode) {
			// the object (layer 2) standing on a tile taken away. CHOSEN: byte plane, x, y (scene tiles)
			AudioResampler.removeLocsAt(buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.readUnsignedByte(), SceneObject.class);
		} else if (packet == OpcodeHolder37.incomingOpcode) {
			Projectile.launch(buffer);
		} else if (packet == VarpCache.incomingOpcode) {
			// a server varp (CHOSEN: varp id int, value int)
			int varp = buffer.readInt();
			SlotHolderG.varpCache.setServerValue(7412, varp, buffer.readInt());
		} else if (packet == SceneObjectFactory.incomingPacket) {
			// a server varbit (CHOSEN: varbit id short, value int)
			int varbit = buffer.readUnsignedShort();
			SlotHolderG.varpCache.setBits(varbit, (byte) 22, buffer.readInt());
		} else if (packet == Base64Codec.incomingOpcode) {
			// a sub-interface opened into a component (CHOSEN: the component's uid int, interface id short, mode byte)
			int component = buffer.readInt();
			int id = buffer.readUnsignedShort();
			// Any sub-interface already open in the component goes to refreshSubs before the new
			// one opens.
			InterfaceOpenNode open = (InterfaceOpenNode) InterfaceState.openInterfaces.get(0, component);
			if (open != null)
				NodeList.refreshSubs(true, false, open, -101);
			LogicalViewportSize.openInterface(buffer.readUnsignedByte(), (byte) 127, component, id, false);
		} else if (packet == OpcodeHolder4.incomingOpcode) {
			// the sub-interface in a component closed (CHOSEN: the component's uid int)
			InterfaceOpenNode sub = (InterfaceOpenNode) InterfaceState.openInterfaces.get(0, buffer.readInt());
			if (sub != null)
				NodeList.refreshSubs(true, false, sub, -101);
		}
	}

	/**
	 * An interface change, queued as a ClientEvent of type (the packets above in type order from 2) that
	 * the game tick applies (GlArrayBuffer). Layout (CHOSEN): an int target (interface id << 16 |
	 * component; 2: the string id), then 2 string, 3 text: the string; 4 media: int model id, int sub id,
	 * short media type; 5 animation: int (-1 none); 6 colour: short (15-bit RGB); 7 hidden: byte (1
	 * hidden); 9 item: int amount, int id; 10 model offset: short x, y, rotation; 12 scroll: short; 14
	 * sprite: int. 15 (map flag) has no target: byte x, byte y (scene tiles).
	 */
	private static void queueEvent(int type, PacketStreamBuffer buffer) {
		// Type 15 has no target, so nothing is read for it here.
		int target = type == 15 ? 0 : buffer.readInt();
		// These reads must come before the ones below, as both take from the buffer in layout
		// order. Type 15 falls to the final else.
		if (type == 2)
			RenderQueueEntry.notifyPlayer(27, target);
		else if (type == 3)
			LocationData.flushPending(target, false);
		else if (type == 4)
			SpriteSourceOperation.spawnSprite(buffer.readInt(), buffer.readInt(), false, buffer.readShort(0), target);
		else if (type == 5)
			LoginHandler.sendRequest(target, buffer.readInt(), (byte) -102);
		else if (type == 6)
			EntryCache.createEntryFor(target, (byte) -2, buffer.readUnsignedShort());
		else if (type == 7)
			HuffmanCoder.showComponent(-22839, target);
		else if (type == 9)
			LogicalViewport.queueRequest(buffer.readInt(), target, buffer.readInt(), -112);
		else if (type == 10)
			ObjectDefinition.prepareDefinition(buffer.readShort(0), target);
		else if (type == 12)
			ConfigKeyTableD.sendTileCommand((byte) -101, target);
		else if (type == 14)
			DoublyLinkedNode.showWidget(-1, target);
		else
			PositionedTarget.flushState(30787);
		// what the queuer leaves unset, as the game tick reads it
		ClientEvent event = CubeTexture.getCachedEntry(1248116640, target, type);
		// Types 2 and 3 read only the target above, so their string follows here.
		if (type == 2 || type == 3)
			event.text = buffer.readString();
		else if (type == 7 || type == 15)
			event.arg1 = buffer.readUnsignedByte();
		else if (type == 12)
			event.arg1 = buffer.readShort(0);
		else if (type == 14)
			event.arg1 = buffer.readInt();
		// Type 15 stores x in arg1 and y in arg2.
		if (type == 15)
			event.arg2 = buffer.readUnsignedByte();
		else if (type == 10) {
			// For type 10, x was read by prepareDefinition above; y goes to arg2 and rotation to
			// arg3.
			event.arg2 = buffer.readShort(0);
			event.arg3 = buffer.readShort(0);
		}
	}
}
