/**
 * Produces noise with every output byte stored twice. allocateOutput sizes a buffer at two bytes
 * per cell and runs generateNoise, and writeSample2 writes each sample into both bytes.
 */
final class MirroredByteNoiseGenerator extends ByteNoiseGenerator {

	static int writeCount3 = 0;
	static int allocCount = 0;
	static IncomingPacket incomingOpcode = new IncomingPacket(58, 7);
	private byte[] buffer;
	static int extraCount = 0;

	final byte[] allocateOutput(int depth, int height, int width, byte dummy) {
		if (dummy != 66) {
			buffer = null;
		}
		allocCount++;
		buffer = new byte[depth * height * width * 2];
		generateNoise(depth, width, height, -23747);
		return buffer;
	}

	static int spareCount;

	public MirroredByteNoiseGenerator() {
		super(12, 5, 16, 2, 2, 0.45F);
	}

	@Override
	void writeSample2(byte b, int offset, int check) {
		if (check != 768203713) {
			incomingOpcode = null;
		}
		writeCount3++;
		// b >> 1 & 127 equals (b & 255) >> 1, so values match the base class: 127 to 254.
		byte sample = (byte) ((b >> 1 & 127) + 127);
		int index = 2 * offset;
		buffer[index++] = sample;
		buffer[index] = sample;
	}

	public static void releaseIncomingPacket(int dummy) {
		if (dummy == -9027) {
			incomingOpcode = null;

		}
	}
}
