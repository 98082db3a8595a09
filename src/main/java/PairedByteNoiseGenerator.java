/**
 * Works like its base class, but writeSample2 stores each output byte into two adjacent slots of a
 * buffer that allocateBuffer sizes at two bytes per cell before running generateNoise.
 * createSnapshot builds a CircleHitbox from a centre, a radius and seven model values.
 */
final class PairedByteNoiseGenerator extends ByteNoiseGenerator {

	static int writeCount2 = 0;
	private byte[] buffer;

	@Override
	void writeSample2(byte b, int offset, int check) {
		if (check != 768203713) {
			createSnapshot(0, null, -82, 40, 86);
		}
		writeCount2++;
		// Slot offset maps to bytes 2 * offset and 2 * offset + 1, so offset 5 fills bytes 10 and
		// 11.
		int index = offset * 2;
		byte sample = (byte) (((b & 0xff) >> 1) + 127);
		buffer[index++] = sample;
		buffer[index] = sample;
	}

	static int snapshotCount = 0;

	public PairedByteNoiseGenerator() {
		super(12, 5, 16, 2, 2, 0.45F);
	}

	static float unusedScale;
	static OpcodeCache opcodeCache;

	static CacheHolder2 cacheHolder = new CacheHolder2(9, 17);

	static StreamBuffer packetBuffer;

	static OutgoingPacket outgoingPacket = new OutgoingPacket(68, 2);

	public static void releaseBuffers(byte dummy) {
		int quotient = 108 / ((-14 - dummy) / 32);
		packetBuffer = null;
		outgoingPacket = null;
		opcodeCache = null;
		cacheHolder = null;
	}

	static final CircleHitbox createSnapshot(int dummy, Model model, int centerX, int centerY, int radius) {
		snapshotCount++;
		// Returns null unless a model is given and dummy is 255.
		return model != null && dummy == 255 ? (new CircleHitbox(centerX, centerY, radius, model.ZA(), model.ha(), model.M(),
				model.DA(), model.EA(), model.LA(), model.K())) : null;
	}

	final byte[] allocateBuffer(int depth, int height, int width, byte dummy) {
		// The buffer is replaced before the dummy check, so a call with a dummy other than 66
		// still discards the old buffer but returns null without generating noise.
		buffer = new byte[depth * height * width * 2];
		allocCount++;
		if (dummy != 66) {
			return null;
		}
		generateNoise(depth, width, height, -23747);
		return buffer;
	}

	static int allocCount;
}
