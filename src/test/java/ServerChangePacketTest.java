import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** ConnectionManager.handle on interface change and location packets built here (layouts written down there). */
class ServerChangePacketTest {
	@AfterEach
	void clear() {
		while (MeshBufferSlot.acquireFromPool(65280) != null) {
		}
		SceneTileGrid.tiles = null;
	}

	private static PacketStreamBuffer packet(int... bytes) {
		PacketStreamBuffer buffer = new PacketStreamBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++)
			buffer.buffer[i] = (byte) bytes[i];
		return buffer;
	}

	private static ClientEvent next(int type, int target) {
		ClientEvent event = MeshBufferSlot.acquireFromPool(65280);
		assertEquals(type, event.getType(false));
		assertEquals(target, event.getTarget((byte) 0));
		return event;
	}

	@Test
	void interfaceChangesAreQueuedWithTheValuesTheGameTickReads() {
		// interface 1: text "Hi" on component 4, component 3 hidden, item 995 x 5 on component 4; the map flag at 40, 41
		ConnectionManager.handle(SessionState.incomingPacket, 7, packet(0, 1, 0, 4, 'H', 'i', 0));
		ConnectionManager.handle(MapRegionNode.packet, 5, packet(0, 1, 0, 3, 1));
		ConnectionManager.handle(GroundLightMesh.packetB, 12, packet(0, 1, 0, 4, 0, 0, 0, 5, 0, 0, 3, 0xe3));
		ConnectionManager.handle(DefinitionCache2.incomingPacket, 2, packet(40, 41));
		assertEquals("Hi", next(3, 0x10004).text);
		assertEquals(1, next(7, 0x10003).arg1);
		ClientEvent item = next(9, 0x10004);
		assertEquals(995, item.arg1);
		assertEquals(5, item.arg2);
		ClientEvent flag = next(15, 0);
		assertEquals(40, flag.arg1);
		assertEquals(41, flag.arg2);
		assertNull(MeshBufferSlot.acquireFromPool(65280));
	}

	@Test
	void aChangedComponentDrawnInTheLastFrameHasItsRectangleRedrawn() {
		InterfaceDefinition drawn = new InterfaceDefinition();
		drawn.redrawStamp = LoadState.lastCounter = 7;
		drawn.rectSlot = 2;
		Bounds.markLoaded(drawn, 0);
		assertTrue(RedrawTracker.dirtyFlags[2]);
		RedrawTracker.dirtyFlags[2] = false;
	}

	@Test
	void theObjectOnATileIsAnimatedAndThenRemoved() {
		SceneTileGrid.tiles = new SceneTile[4][104][104];
		SceneTile tile = SceneTileGrid.tiles[0][50][49] = new SceneTile(0, 50, 49);
		AnimatedSceneObject box = new AnimatedSceneObject(null, new ObjectDefinition2(), 0, 50 * 512 + 256, 0, 49 * 512 + 256, 50, 50,
				49, 49, false, 10, 0, -1);
		tile.viewStates = new ViewState();
		tile.viewStates.entity = box;
		// plane 0, tile 50, 49, shape 10 rotation 0, layer 2 (objects), animation 9
		ConnectionManager.handle(MirroredByteNoiseGenerator.incomingOpcode, 7, packet(0, 50, 49, 40, 2, 0, 9));
		assertEquals(9, box.animation.animationId);
		ConnectionManager.handle(SceneObjectDefinitionLoader.incomingOpcode, 3, packet(0, 50, 49));
		assertNull(tile.viewStates);
	}
}
