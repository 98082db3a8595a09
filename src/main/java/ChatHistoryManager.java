/**
 * Keeps the chat history as a 100-slot array with the newest message at index 0. It also switches
 * the game state, either refreshing at stage 7 or moving the pending view into the active one.
 */
final class ChatHistoryManager {
	static AnimationDefinition[] animations;
	static int stateCalls;
	static float cachedFloat;
	static IncomingPacket incomingOpcode;
	static int toStringCalls;
	static int messageIndex;
	static int addMessageCalls;

	static {
		animations = new AnimationDefinition[16];
		incomingOpcode = new IncomingPacket(13, 10);
	}

	static final void updateGameState(byte check) {
		stateCalls++;
		if (ClientStage.stage == 7) {
			GameStateChanger.refresh(1000000, false);
		} else {
			if (check < 63) {
				incomingOpcode = null;
			}
			// The pending view is cleared after it is taken so it is applied only once.
			CameraZoom.activeView = AudioHandler.pendingView;
			AudioHandler.pendingView = null;
			Npc.setGameState(-22149, 13);
		}
	}

	@Override
	public final String toString() {
		toStringCalls++;
		throw new IllegalStateException();
	}

	static final void addChatMessage(int flags, String clan, int type, String text, int check, String name, String displayName, int iconId, String rawName) {
		addMessageCalls++;
		// reuse the oldest entry and shift the history down by one
		ChatMessage message = SceneModule.chatMessages[99];
		for (int index = 99; index > 0; index--) {
			SceneModule.chatMessages[index] = SceneModule.chatMessages[-1 + index];
		}
		// Slot 99 is null until the history fills, so new objects are made only until then;
		// afterwards the evicted message is overwritten in place.
		if (message == null) {
			message = new ChatMessage(flags, iconId, rawName, displayName, text, name, type, clan);
		} else {
			message.update(text, (byte) 2, iconId, flags, displayName, name, clan, type, rawName);
		}
		if (check >= -24) {
			incomingOpcode = null;
		}
		// Stamps the chat update cycle with the current session id.
		ClientVars.chatUpdateCycle = SessionState.sessionId;
		SceneModule.chatMessages[0] = message;
		ChatCounters.messageCount++;
	}

	public static void release(int check) {
		animations = null;
		incomingOpcode = null;
		if (check > -53) {
			incomingOpcode = null;
		}
	}

	public ChatHistoryManager() {
	}
}
