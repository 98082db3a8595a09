/**
 * Decodes a definition from an opcode stream and derives values from it. decode reads
 * unsigned-byte opcodes until a zero byte and hands each one to readOpcode, which reads that
 * opcode's payload into fields. update then derives angle from the sine table, length from the
 * offsets and limit from mode and scale. The static block fills a 256-entry CRC table, and the
 * static counters tally calls.
 */
final class AnimationDefinition {
	int offsetX;
	int offsetY;
	int offsetZ;
	int angle;
	int length;
	private boolean inverted = false;
	long limit;
	int scale;
	int mode;
	private int tableIndex;
	int hasOption = 0;
	int hasOption2 = 0;
	int unusedCount;
	int flagValue;
	static long[] crcTable = new long[256];
	static int counter;
	static int updateCount;
	static int textureTargetCalls;
	static int decodeCount;
	static int readCount;
	static int setupCount;
	static CacheHolder cacheHolder = new CacheHolder();

	static {
		// CRC-64 lookup table (reflected polynomial 0xc96c5795d7870f42)

		for (int i = 0; i < 256; i++) {
			long value = i;

			for (int bit = 0; bit < 8; bit++) {
				if ((value & 1) == 1)
					value = (value >>> 1) ^ 0xc96c5795d7870f42L;
				else
					value = value >>> 1;
			}

			crcTable[i] = value;
		}
	}

	public AnimationDefinition() { /* empty */ }

	final void update(boolean i) {
		if (!i)
			readOpcode((byte) -23, null, -121);
		updateCount++;
		// Each tableIndex step advances eight sine entries: tableIndex 5 reads sine[40].
		angle = TrigTables.sine[tableIndex << 3];
		// This is the integer Euclidean length of the offset vector: offsets (3, 4, 0) give 5.
		length = (int) Math.sqrt(offsetY * offsetY + offsetX * offsetX + offsetZ * offsetZ);
		// Replacing a scale of 0 with 1 keeps the divisions below from dividing by zero.
		if (scale == 0)
			scale = 1;
		// Mode 0 means no limit, and mode 1 squares 8 * length / scale (length 5 and scale 2 give
		// 20, then 400). Mode 2 keeps that value unsquared, and any other mode leaves limit
		// unchanged.
		if (mode == 0)
			limit = 2147483647L;
		else if (mode != 1) {
			if (mode == 2)
				limit = length * 8 / scale;
		} else {
			limit = 8 * length / scale;
			limit *= limit;
		}
		// The sign is flipped only after limit is computed, so limit always uses the positive
		// length.
		if (inverted)
			length *= -1;
	}

	public static void releaseStatics(int i) {
		if (i == 3143) {
			crcTable = null;
			cacheHolder = null;
		}
	}

	final static int getTextureTarget(TexCoordSource texGenMode, int i) {
		textureTargetCalls++;
		if (i >= -14)
			cacheHolder = null;
		if (texGenMode == TexCoordSource.CAMERA_POSITION)
			return 9216;
		if (texGenMode == TexCoordSource.CAMERA_NORMAL)
			return 34065;
		if (TexCoordSource.CAMERA_REFLECTION == texGenMode)
			return 34066;
		throw new IllegalArgumentException();
	}

	/**
	 * Unlisted opcodes, including 5 and 7, read no payload and change no field. Opcode 2 reads one
	 * byte and discards it.
	 */
	private final void readOpcode(byte salt, StreamBuffer in, int opcode) {
		decodeCount++;
		if (opcode == 1)
			tableIndex = in.readUnsignedShort();
		else if (opcode == 2)
			in.readUnsignedByte();
		else if (opcode == 3) {
			offsetX = in.readInt();
			offsetY = in.readInt();
			offsetZ = in.readInt();
		} else if (opcode == 4) {
			mode = in.readUnsignedByte();
			scale = in.readInt();
		} else if (opcode == 6)
			flagValue = in.readUnsignedByte();
		else if (opcode == 8)
			hasOption = 1;
		else if (opcode == 9)
			hasOption2 = 1;
		else if (opcode == 10)
			inverted = true;
		// Divides by zero (throwing) for salt values from -88 to -20.
		int guard = 115 / ((salt - -54) / 35);
	}

	static final void setStreams(int[] ids, OpcodeCache primaryStore, int check, OpcodeCache secondaryStore) {
		if (ids != null)
			IdTables.ids = ids;
		ConfigKeyTableG.fileStore = secondaryStore;
		ProcessState.fileStore = primaryStore;
		setupCount++;
		if (check != 9216)
			releaseStatics(-10);
	}

	final void decode(StreamBuffer in, byte salt) {
		if (salt <= 15)
			offsetY = -121;
		readCount++;
		for (;;) {
			// A zero opcode ends the definition, and each other opcode's payload must follow it
			// directly in the stream.
			int opcode = in.readUnsignedByte();
			if (opcode == 0)
				break;
			readOpcode((byte) -98, in, opcode);
		}
	}
}
