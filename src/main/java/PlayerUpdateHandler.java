/**
 * Decodes one player info packet: it stores the update count, runs the main update pass and then
 * the update block pass on the same buffer, and checks where the buffer ends.
 */
final class PlayerUpdateHandler {
	static OutgoingPacket outgoingOpcode;
	static int processCalls;
	static int resetFlag = 0;
	static int spareCounter;

	static final void processPlayerInfo(int expectedLength, PacketStreamBuffer buffer, int updateCount) {

		processCalls++;
		UpdateFlags.debugPrinted = false;
		PreferencesHolder.updateCount = updateCount;
		SceneModule.gpiUpdate((byte) 77, buffer);
		// The block pass gets updateCount with its low bit flipped, so 4 becomes 5.
		UpdateBlockProcessor.processUpdateBlock(buffer, updateCount ^ 1);
		if (UpdateFlags.debugPrinted)
			System.out.println("---endgpp---");
		// Throws if the passes consumed more or fewer bytes than the packet size.
		if (buffer.position != expectedLength)
			throw new RuntimeException("gpi1 pos:" + buffer.position + " psize:" + expectedLength);
	}

	public static void clearPacket(byte b) {
		if (b >= -76) {
			configValue = 56;
		}

		PlayerUpdateHandler.outgoingOpcode = null;
	}

	static int configValue;

	static {
		PlayerUpdateHandler.outgoingOpcode = new OutgoingPacket(40, 8);
	}
}
