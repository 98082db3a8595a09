/**
 * Decodes two kinds of cache data: map area records, loaded by the static loadAppearance, and an
 * opcode stream read into an instance that keeps only appearanceId. decodeAppearanceBlock reads
 * opcode bytes until it reaches a zero and hands each one to readAppearanceField. The other
 * statics hold stream slots, a launch configuration and an incoming packet, and releaseStatics
 * sets them to null.
 */
final class MapBaseY {
	int appearanceId = 0;
	static IncomingPacket incomingOpcode = new IncomingPacket(87, 12);
	static int readCount;
	static int stopCount;
	static int decodeCount;
	static int baseY;
	static int loadCount;
	static LaunchConfig launchConfig = new LaunchConfig(2, 4, 4, 0);
	static int unusedCount;
	static StreamBuffer[] appearenceStream = new StreamBuffer[2048];

	static final void clearPendingAction(byte x) {
		stopCount++;
		if (x > -125) {
			launchConfig = null;
		}
		if (PendingActionState.pendingId != -1) {
			// The pending id is reset after use, so a repeated call does nothing until a new id is
			// set.
			CameraControl.setCameraState(109, PendingActionState.pendingId, -1, false, -1);
			PendingActionState.pendingId = -1;
		}
	}

	public static void releaseStatics(byte mode) {
		appearenceStream = null;
		launchConfig = null;
		incomingOpcode = null;
		if (mode != -3) {
			launchConfig = null;
		}
	}

	private final void readAppearanceField(int step, StreamBuffer stream, int phase) {
		if (step == 5) {
			// Only opcode 5 carries data, an unsigned short. Any other opcode reads no payload, so
			// the next byte is taken as the next opcode.
			appearanceId = stream.readUnsignedShort();
		}
		if (phase == -27252) {
			readCount++;
		}
	}

	static final MapArea loadAppearance(OpcodeCache cacheFile, byte mode, int index, int container) {
		loadCount++;
		StreamBuffer stream = new StreamBuffer(cacheFile.getFile(container, index));
		// Field order in the file is two strings, two ints, a flag byte where 1 means true, and
		// two unsigned bytes.
		MapArea entry = new MapArea(index, stream.readString(), stream.readString(), stream.readInt(), stream.readInt(), stream.readUnsignedByte() == 1, stream.readUnsignedByte(), stream.readUnsignedByte());
		int groups = stream.readUnsignedByte();
		if (mode != -38) {
			clearPendingAction((byte) 56);
		}
		for (int idx = 0; idx < groups; idx++) {
			// Each section is one unsigned byte followed by eight unsigned shorts.
			entry.sections.addLast(new MapAreaSection(stream.readUnsignedByte(), stream.readUnsignedShort(), stream.readUnsignedShort(), stream.readUnsignedShort(), stream.readUnsignedShort(), stream.readUnsignedShort(), stream.readUnsignedShort(), stream.readUnsignedShort(), stream.readUnsignedShort()), 31316);
		}
		entry.finish((byte) 111);
		return entry;
	}

	final void decodeAppearanceBlock(StreamBuffer buffer, int marker) {
		if (marker != 87) {
			decodeAppearanceBlock(null, 87);
		}
		decodeCount++;
		int step;
		while ((step = buffer.readUnsignedByte()) != 0) {
			readAppearanceField(step, buffer, -27252);
		}
	}

	public MapBaseY() {
	}
}
