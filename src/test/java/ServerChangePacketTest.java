/*
 * Drives ConnectionManager.handle with hand-built packet buffers and checks what each packet
 * leaves behind. Interface packets should queue ClientEvents in the pool keyed 65280, and a
 * changed component drawn in the last frame should get a redraw flag. A scene object should be
 * animated, removed, and finally rendered at the animation frame the game clock has reached. The
 * tests share static client state, so clear() runs after each one to drain the event pool and null
 * the tile grid, sequence loader and ground renderers, which keeps one test's leftovers out of the
 * next.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConnectionManager.handle on interface change and location packets built here (layouts written down there). */
class ServerChangePacketTest {
	@AfterEach
	void clear() {
		// The empty body is intended: acquireFromPool returns null once the queue is empty, so the
		// loop drains every event a test left unread and next() in a later test cannot see them.
		while (MeshBufferSlot.acquireFromPool(65280) != null) {
		}
		SceneTileGrid.tiles = null;
		ClientConstants.soundConfig = null;
		StandardRegion.standardGrounds = null;
	}

	/**
	 * The buffer is sized exactly to the payload, and each int is cast to a byte, so a value above
	 * 255 wraps; 0xe3 is written as the single byte it names.
	 */
	private static PacketStreamBuffer packet(int... bytes) {
		PacketStreamBuffer buffer = new PacketStreamBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++)
			buffer.buffer[i] = (byte) bytes[i];
		return buffer;
	}

	/**
	 * Events come back in the order the handlers queued them, and this fails at once on the wrong
	 * type or target. The targets pack the interface in the high 16 bits and the component in the
	 * low, so 0x10004 is interface 1, component 4.
	 */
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
		// Null here proves that the four packets queued exactly four events and nothing else.
		assertNull(MeshBufferSlot.acquireFromPool(65280));
	}

	@Test
	void aChangedComponentDrawnInTheLastFrameHasItsRectangleRedrawn() {
		InterfaceDefinition drawn = new InterfaceDefinition();
		// The stamp is set equal to LoadState.lastCounter, which is what this test relies on to
		// count the component as drawn in the last frame; markLoaded should then raise the flag
		// for its rectSlot.
		drawn.redrawStamp = LoadState.lastCounter = 7;
		drawn.rectSlot = 2;
		Bounds.markLoaded(drawn, 0);
		assertTrue(RedrawTracker.dirtyFlags[2]);
		// dirtyFlags is static, so the flag is lowered again to keep it from carrying into other
		// tests.
		RedrawTracker.dirtyFlags[2] = false;
	}

	/** An object on tile 50, 49 of plane 0 drawn from definition, not animated. */
	private static AnimatedSceneObject place(LocDefinition definition) {
		// A fresh 4 by 104 by 104 grid is built each time, with only the one tile filled and every
		// other cell left null.
		SceneTileGrid.tiles = new SceneTile[4][104][104];
		SceneTile tile = SceneTileGrid.tiles[0][50][49] = new SceneTile(0, 50, 49);
		// World coordinates are the tile times 512 plus 256, the centre of tile 50, 49; the object
		// spans that single tile on both axes.
		AnimatedSceneObject box = new AnimatedSceneObject(null, definition, 0, 50 * 512 + 256, 0, 49 * 512 + 256, 50, 50,
				49, 49, false, 10, 0, -1);
		tile.viewStates = new ViewState();
		tile.viewStates.entity = box;
		return box;
	}

	@Test
	void theObjectOnATileIsAnimatedAndThenRemoved() {
		AnimatedSceneObject box = place(new LocDefinition());
		SceneTile tile = SceneTileGrid.tiles[0][50][49];
		// plane 0, tile 50, 49, shape 10 rotation 0, layer 2 (objects), animation 9
		ConnectionManager.handle(MirroredByteNoiseGenerator.incomingOpcode, 7, packet(0, 50, 49, 40, 2, 0, 9));
		assertEquals(9, box.animation.animationId);
		// Opcode 3 with the same plane and tile removes the object, and the tile's viewStates are
		// expected to become null.
		ConnectionManager.handle(SceneObjectDefinitionLoader.incomingOpcode, 3, packet(0, 50, 49));
		assertNull(tile.viewStates);
	}

	@Test
	void anAnimatedObjectIsDrawnAtTheFrameTheClientCyclesReached(@TempDir File dir) throws Exception {
		// sequence 0: frames 0 and 1 of frame set 0, 5 cycles each; frame 1 moves label 0 by 64 in x (base 0: one translate slot on label 0)
		ClientConstants.soundConfig = new SequenceLoader(null, 0, ConfigDecodeTest.archiveWith(new File(dir, "20"), 0, new byte[] {1, 0, 2, 0, 5, 0, 5, 0, 0, 0, 1,
				0, 0, 0, 0, 0}), ConfigDecodeTest.archiveWith(new File(dir, "0"), 0, new byte[] {0, 0, 0}, new byte[] {0, 0, 1, 0, 1, 0, 64}),
				ConfigDecodeTest.archiveWith(new File(dir, "1"), 0, new byte[] {1, 1, 1, 0}));
		// model 0: one triangle, its corners labelled 0
		LocDefinition definition = new LocDefinition();
		definition.modelIds = new int[] {0};
		definition.loader = new DefinitionCache2(null, 0, false, null, ConfigDecodeTest.archiveWith(new File(dir, "7"), 0, new byte[] {13, 0, 3, 0, 1, 0, 16, 0,
				0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 1, 0, 2, 0, 100, 0, 0, 0}));
		StandardRegion.standardGrounds = new SceneRenderer[4];
		AnimatedSceneObject box = place(definition);
		Canvas canvas = new Canvas();
		canvas.setSize(8, 8);
		// The toolkit draws to an 8 by 8 canvas that is never shown, and it is released in finally
		// so its slot is freed even when an assertion fails.
		DisplayTarget toolkit = DisplayTarget.createContext((byte) 0, 0, null, 0, canvas, null);
		try {
			// Animation 0 is the sequence decoded into soundConfig above.
			ConnectionManager.handle(MirroredByteNoiseGenerator.incomingOpcode, 7, packet(0, 50, 49, 40, 2, 0, 0));
			int still = box.getRenderable(2048, 0, toolkit).ha();
			// Each frame lasts 5 cycles, so after 5 ticks the object is still on frame 0 and ha()
			// must return the same value.
			GameClock.defaultCounter += 5;
			assertEquals(still, box.getRenderable(2048, 0, toolkit).ha());
			// The sixth tick enters frame 1, and the test expects ha() to differ from frame 0 by
			// that frame's move of 64.
			GameClock.defaultCounter++;
			assertEquals(still + 64, box.getRenderable(2048, 0, toolkit).ha());
		} finally {
			// Takes back the six ticks added above, so the shared clock is unchanged for later
			// tests.
			GameClock.defaultCounter -= 6;
			toolkit.releaseSlot(false);
		}
	}
}
