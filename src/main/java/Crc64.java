/** The table of the reflected CRC-64 (ECMA-182 polynomial) the cache keys are hashed with. */
final class Crc64 {
	static final long[] table = new long[256];

	static {
		for (int index = 0; index < 256; index++) {
			long crc = index;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1L) != 0 ? crc >>> 1 ^ 0xc96c5795d7870f42L : crc >>> 1;
			table[index] = crc;
		}
	}
}
