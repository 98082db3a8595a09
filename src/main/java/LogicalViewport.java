/**
 * Reads a definition from a stream as a series of opcodes ended by a zero byte, storing an index
 * and a bit range, and separately queues request events carrying one or two argument values.
 * readOpcodes drives the loop and hands each non-zero opcode to readOpcode.
 */
final class LogicalViewport {
	final void readOpcodes(StreamBuffer buffer, byte check) {
		readOpcodesCallCount++ ;
		for (;;) {
			int opcode = buffer.readUnsignedByte();
			// Zero ends the definition; any other value is passed on, and an opcode other than 1
			// reads no further bytes, so the next byte is taken as the next opcode.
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
		ClientEvent request = CubeTexture
				.getCachedEntry(1248116640, entryId, 9);
		request.queue(12142);
		request.arg1 = primaryValue;
		// arg2 is set only for a check below -111; otherwise the entry keeps whatever arg2 it
		// already held.
		if (check < -111) {
			request.arg2 = secondaryValue;
		}
	}

	private final void readOpcode(byte check, int opcode, StreamBuffer buffer) {
		if (opcode == 1) {
			// Opcode 1 carries 4 bytes: the 2-byte varp index, then the low and high bit at 1 byte each.
			index = buffer.readUnsignedShort();
			shift = buffer.readUnsignedByte();
			endBit = buffer.readUnsignedByte();
		}
		// A check of 87 or less makes one extra call with opcode -60, which matches no case and
		// reads nothing; its check of 88 stops further recursion. readOpcodes passes 115, so that
		// call never happens from there.
		if (check <= 87) {
			readOpcode((byte) 88, -60, null);
		}
		readOpcodeCallCount++ ;
	}

	public LogicalViewport() {
	}

	int index;
	int shift;
	int endBit;
	static int readOpcodesCallCount = 0;
	static int queueRequestCallCount = 0;
	static int readOpcodeCallCount = 0;
	static int clientZ;
	static int defaultWidth = 765;
}
