final class LogicalViewport {
	final void readOpcodes(StreamBuffer buffer, byte check) {
		readOpcodesCallCount++ ;
		// Opcodes repeat until a 0 byte. Only opcode 1 consumes further bytes, so any other opcode
		// is followed directly by the next opcode byte.
		for (;;) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				break;
			}
			readOpcode((byte) 115, opcode, buffer);
		}
		if (check != 111) {
			defaultWidth = 41;
		}
	}

	static final void queueRequest(int secondaryValue, int entryId, int primaryValue, int check) {
		queueRequestCallCount++ ;
		AbstractRequest request = TextureRequests
				.getCachedEntry(1248116640, entryId, 9);
		request.prepare(12142);
		request.primaryValue = primaryValue;
		if (check < -111) {
			request.secondaryValue = secondaryValue;
		}
	}

	private final void readOpcode(byte check, int opcode, StreamBuffer buffer) {
		if (opcode == 1) {
			// Opcode 1 carries 4 bytes: a 2-byte value, then typeCode and flagBits at 1 byte each.
			value = buffer.readUnsignedShort();
			typeCode = buffer.readUnsignedByte();
			flagBits = buffer.readUnsignedByte();
		}
		if (check <= 87) {
			readOpcode((byte) -124, -60, null);
		}
		readOpcodeCallCount++ ;
	}

	public LogicalViewport() {
	}

	int value;
	int typeCode;
	int flagBits;
	static int readOpcodesCallCount = 0;
	static int queueRequestCallCount = 0;
	static int readOpcodeCallCount = 0;
	static int clientZ;
	static int defaultWidth = 765;
}
