/*
 * Checks that queuing a second value for the same event before the pool is read reuses the queued
 * event. The pool then holds one entry carrying the last value, and once that entry is taken the
 * lookup no longer returns it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ClientEventTest {
	@Test
	void aSecondChangeBeforeTheTickReusesTheQueuedEvent() {
		// Draining the pool first keeps events queued by other tests out of the checks.
		while (MeshBufferSlot.acquireFromPool(65280) != null)
			;
		ClientEvent event = CubeTexture.getCachedEntry(1248116640, 77, 1);
		event.queueValue(5);
		assertSame(event, CubeTexture.getCachedEntry(1248116640, 77, 1));
		event.queueValue(6);
		assertSame(event, MeshBufferSlot.acquireFromPool(65280));
		assertEquals(1, event.getType(false));
		assertEquals(77, event.getTarget((byte) 0));
		assertEquals(6, event.arg1);
		// queued once, and once taken no longer the one found
		assertNull(MeshBufferSlot.acquireFromPool(65280));
		assertNotSame(event, CubeTexture.getCachedEntry(1248116640, 77, 1));
	}
}
