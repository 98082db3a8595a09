/*
 * Feeds ciphered packets through ConnectionManager.readPackets by way of a fake connection, then
 * checks their effect on varps, varbits and the open interface tree. Before each test, the
 * client's NetworkState.buffer and the local server buffer are seeded with the same four keys. As
 * a result, an opcode the server writes is deciphered back to the same value when it is read. The
 * reader is reset on both sides of every test, and the static caches the packets touch are nulled
 * afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Server varps, varbits and sub-interfaces as ConnectionManager.readPackets hands their packets to VarpCache and the interface tree. */
class ServerStatePacketTest {
	private final PacketReaderTest.FedConnection connection = new PacketReaderTest.FedConnection();
	private final PacketStreamBuffer server = new PacketStreamBuffer(64);
	/**
	 * An OpcodeCache over an IndexProvider whose data sources are all null, shared by the
	 * definition loaders and the interface index that the tests set up.
	 */
	private final OpcodeCache empty = new OpcodeCache(new IndexProvider(9, 1009, null, null, null, false), false, 0);

	@BeforeEach
	void connect() {
		int[] seeds = { 5, 6, 7, 8 };
		NetworkState.buffer.initCipher(seeds, (byte) 33);
		server.initCipher(seeds, (byte) 33);
		// Clears any partly read packet, so readPackets starts on a fresh opcode.
		ConnectionManager.resetReader(0);
		AudioHandler.connection = connection;
	}

	@AfterEach
	void disconnect() {
		AudioHandler.connection = null;
		ConnectionManager.resetReader(0);
		SlotHolderG.varpCache = null;
		ComponentRegistry.interfaceDefinitions = null;
		InterfaceState.loadedGroups = null;
		InterfaceStateHolder.openRootInterface = -1;
		RuntimeExceptionWrapper.componentsCopy = null;
		ConfigKeyTableC.idx3 = null;
	}

	/** Sends a ciphered opcode and the payload, as the server would, and reads it. */
	private void receive(int opcode, ByteBuffer payload) {
		// The reusable server buffer is rewound; only the opcode passes through the cipher, while
		// the payload goes to the stream as plain bytes.
		server.position = 0;
		server.writeOpcode(0, opcode);
		connection.arrived.write(server.buffer, 0, server.position);
		// payload.position() is the count of bytes actually put, so any unused capacity of the
		// ByteBuffer is not sent.
		connection.arrived.write(payload.array(), 0, payload.position());
		ConnectionManager.readPackets();
	}

	/** A component at (x, x) of the given size, as the layout places it. */
	private static InterfaceDefinition component(int uid, int parent, int x, int size) {
		InterfaceDefinition component = new InterfaceDefinition();
		component.uid = uid;
		component.parentId = parent;
		// Position equals base, and size equals fixed size, so a layout that recomputes from the
		// base values arrives at the same rectangle.
		component.x = component.y = component.baseX = component.baseY = x;
		component.width = component.height = component.fixedWidth = component.fixedHeight = size;
		return component;
	}

	@Test
	void immediateVarpsChangeAtOnceOthersAndVarbitsWhenTheirEntryExpires() {
		BitMasks.sceneState = new SceneState(null, 0, empty);
		BitMasks.sceneState.count = 2000;
		BaseOffset.baseOffsets = new BaseOffset(null, 0, empty);
		VarpCache varps = SlotHolderG.varpCache = new VarpCache();
		// Opcode 80 carries a 4-byte varp id and then a 4-byte value; varp 1395 must take effect
		// at once, both in the cache and in VarpValues.
		receive(80, ByteBuffer.allocate(8).putInt(1395).putInt(262144));
		assertEquals(262144, varps.getRaw(0, 1395), "the active prayers are live at once");
		assertEquals(262144, VarpValues.values[1395]);
		// Varp 0 is sent 6, but it still reads 0 until its entry expires.
		receive(80, ByteBuffer.allocate(8).putInt(0).putInt(6));
		assertEquals(0, varps.getRaw(0, 0), "an ordinary varp waits for the tick");
		// varbit 9 has no definition: varp 0, bit 0; its bit is merged into the server value
		receive(12, ByteBuffer.allocate(6).putShort((short) 9).putInt(1));
		// Drains entries until expireEntries returns -1; varp 0 then holds the server's 6 with
		// varbit 9's bit 0 set, and 6 | 1 = 7.
		while (varps.expireEntries(false, true) != -1)
			;
		assertEquals(7, varps.getRaw(0, 0));
	}

	@Test
	void aSubInterfaceOpensIntoAComponentOffersItsOptionsAndCloses() {
		// Uids pack the interface in the high 16 bits and the component index in the low: the
		// panel is interface 1, component 1, and the button is interface 271, component 8, which
		// is why it sits at index 8 of its array.
		InterfaceDefinition root = component(1 << 16, -1, 0, 765), panel = component(1 << 16 | 1, 1 << 16, 500, 200);
		InterfaceDefinition prayer = component(271 << 16, -1, 0, 200), button = component(271 << 16 | 8, 271 << 16, 20, 30);
		button.options = new String[] { "Pray" };
		ComponentRegistry.interfaceDefinitions = new InterfaceDefinition[272][];
		ComponentRegistry.interfaceDefinitions[1] = new InterfaceDefinition[] { root, panel };
		ComponentRegistry.interfaceDefinitions[271] = new InterfaceDefinition[] { prayer, null, null, null, null, null, null, null, button };
		InterfaceState.loadedGroups = new boolean[272];
		InterfaceState.loadedGroups[1] = InterfaceState.loadedGroups[271] = true;
		RuntimeExceptionWrapper.componentsCopy = new InterfaceDefinition[272][];
		ConfigKeyTableC.idx3 = empty;
		InterfaceStateHolder.openRootInterface = 1;
		ActionQueues.menuEntries = new BufferPool();
		// Builds the menu once with the pointer at 0, 0 while nothing is open in the panel.
		MenuInput.build(0, 0);

		// Opcode 26 carries a 4-byte parent component uid, a 2-byte interface id and a 1-byte
		// mode.
		receive(26, ByteBuffer.allocate(7).putInt(panel.uid).putShort((short) 271).put((byte) 1));
		InterfaceOpenNode node = (InterfaceOpenNode) InterfaceState.openInterfaces.get(0, panel.uid);
		assertEquals(271, node.childInterfaceId);
		assertEquals(1, node.mode);
		// The point 525, 525 lies on the button: the panel sits at 500, the button is offset 20
		// inside it and is 30 wide, covering 520 up to 550 on both axes.
		MenuInput.build(525, 525);
		MenuEntry top = (MenuEntry) ActionQueues.menuEntries.cursorLast((byte) 83);
		assertEquals("Activate", top.action, "the prayer's first option, placed by the panel it is opened in");
		assertEquals(button.uid, top.componentId);

		MenuInput.build(0, 0);
		// The menu is rebuilt away from the button first, so the entries checked later come only
		// from the next build.
		receive(26, ByteBuffer.allocate(7).putInt(panel.uid).putShort((short) 2).put((byte) 1));
		assertEquals(2, ((InterfaceOpenNode) InterfaceState.openInterfaces.get(0, panel.uid)).childInterfaceId, "a second open replaces the prayer");
		assertFalse(InterfaceState.loadedGroups[271], "the replaced interface's group is released");
		// Opcode 5 carries a 2-byte value followed by the panel's uid, and it closes whatever is
		// open in that panel.
		receive(5, ByteBuffer.allocate(6).putShort((short) 4).putInt(panel.uid));
		assertNull(InterfaceState.openInterfaces.get(0, panel.uid));
		assertFalse(InterfaceState.loadedGroups[271], "the closed interface's group is released");
		MenuInput.build(525, 525);
		// With the panel empty again, only one entry is left at the button's spot.
		assertEquals(1, KeyStream.menuEntryCount);
	}
}
