/**
 * Decides when the client may queue a ping: only while in gameplay, with no
 * ping pending, and once a short delay after entering gameplay has passed.
 */
final class ClientPingMonitor {
    static final int GAMEPLAY_STATE = 10;
    static final long POST_LOGIN_DELAY_MS = 5000L;

    private static long gameplayEnteredAt = -1L;

    private ClientPingMonitor() {
    }

    static boolean shouldQueuePing(int clientState, long nowMs, long nextPingTimeAt, boolean pingPending) {
        observeClientState(clientState, nowMs);
        if (clientState != GAMEPLAY_STATE) {
            return false;
        }
        if (pingPending) {
            return false;
        }
        // After a state change this is -1 until gameplay is observed again, so a ping is never
        // queued then.
        if (gameplayEnteredAt < 0L) {
            return false;
        }
        // A ping can be queued only once 5000 ms have passed since gameplay was entered.
        if (nowMs - gameplayEnteredAt < POST_LOGIN_DELAY_MS) {
            return false;
        }
        return nextPingTimeAt <= nowMs;
    }

    static void observeClientState(int clientState, long nowMs) {
        if (clientState == GAMEPLAY_STATE) {
            // The entry time is recorded only on the first gameplay observation; any other state
            // clears it.
            if (gameplayEnteredAt < 0L) {
                gameplayEnteredAt = nowMs;
            }
        } else {
            gameplayEnteredAt = -1L;
        }
    }

    static void resetForTest() {
        gameplayEnteredAt = -1L;
    }
}
