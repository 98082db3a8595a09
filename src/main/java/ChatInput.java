/**
 * The chat line typed in the game while the developer console is closed: a printable key adds its
 * character, Backspace takes the last one back, Enter says the line: the public chat packet
 * (NetworkState.packet; CHOSEN layout, the tree shows none: the text as PlayerListUtils.writeString
 * codes it). The server shows it back in the local player's update (chat text, mask 0x400), which
 * puts it in the chat history (Projectile.appendUpdateBlock).
 */
final class ChatInput {
	/** At most this many characters, so the coded text fits the byte-sized packet. */
	private static final int MAX_LENGTH = 80;
	static String text = "";

	/** Takes this tick's key events (WorldMapState.keyEvents). */
	static void handleKeys() {
		for (int index = 0; index < KeyQueue.eventCount; index++) {
			KeyInput key = WorldMapState.keyEvents[index];
			int code = key.getKeyCode(false);
			char character = key.getKeyChar(0);
			// Going by the behaviour described above, 84 is Enter and 85 is Backspace in this key
			// code set.
			if (code == 84)
				say();
			else if (code == 85 && text.length() > 0)
				text = text.substring(0, text.length() - 1);
			else if (character >= ' ' && character < 127 && text.length() < MAX_LENGTH)
				text += character;
		}
	}

	private static void say() {
		// An empty line sends nothing.
		if (text.length() == 0)
			return;
		ColourSpriteOperation.createPacket((byte) 118, NetworkState.packet);
		// A zero length byte is written first and is patched below once the coded size is known.
		MapBaseX.outgoing.writeByte(0);
		int start = MapBaseX.outgoing.position;
		PlayerListUtils.writeString(MapBaseX.outgoing, text, true);
		// The length is the number of bytes the string writer added after start.
		MapBaseX.outgoing.setVarByte(-12951, MapBaseX.outgoing.position - start);
		// Cleared only after the line has been written out.
		text = "";
	}
}
