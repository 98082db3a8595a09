import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The ping gate as the game tick asks it: observeClientState every tick, shouldQueuePing in state 10. */
class ClientPingMonitorTest {
	@Test
	void aPingWaitsFiveSecondsInGameForItsTimeAndNoneIsPending() {
		// State 5 is outside the game, so no ping is queued whatever the times are.
		ClientPingMonitor.observeClientState(5, 0L);
		assertFalse(ClientPingMonitor.shouldQueuePing(5, 100_000L, 0L, false), "never outside the game");
		ClientPingMonitor.observeClientState(10, 1_000L);
		// The game was entered at 1000, so 5999 is still inside the 5 s delay; 6000 is the first
		// time allowed.
		assertFalse(ClientPingMonitor.shouldQueuePing(10, 5_999L, 0L, false), "not within 5 s of entering the game");
		assertTrue(ClientPingMonitor.shouldQueuePing(10, 6_000L, 6_000L, false));
		// The next ping time must already be reached; equal is enough, as 6000 shows.
		assertFalse(ClientPingMonitor.shouldQueuePing(10, 6_000L, 6_001L, false), "not before the next ping time");
		assertFalse(ClientPingMonitor.shouldQueuePing(10, 9_000L, 0L, true), "not while one is pending");

		// Leaving the game restarts the delay from the next entry.
		ClientPingMonitor.observeClientState(13, 10_000L);
		ClientPingMonitor.observeClientState(10, 20_000L);
		assertFalse(ClientPingMonitor.shouldQueuePing(10, 24_999L, 0L, false));
		// Entry at 20000 makes 25000 the first allowed time.
		assertTrue(ClientPingMonitor.shouldQueuePing(10, 25_000L, 0L, false));
	}
}
