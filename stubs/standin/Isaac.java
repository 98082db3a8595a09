// Stand-in for the game server's side of the packet cipher.
package standin;

/** The packet cipher the client's KeyStream runs (ISAAC): each opcode byte is offset by the next key. */
final class Isaac {
	private final int[] results = new int[256];
	private final int[] memory = new int[256];
	private int count;
	private int accumulator;
	private int lastResult;
	private int counter;

	Isaac(int[] seeds) {
		System.arraycopy(seeds, 0, results, 0, seeds.length);
		int[] s = new int[8];
		java.util.Arrays.fill(s, 0x9e3779b9);
		for (int round = 0; round < 4; round++)
			mix(s);
		for (int pass = 0; pass < 2; pass++) {
			int[] source = pass == 0 ? results : memory;
			for (int index = 0; index < 256; index += 8) {
				for (int i = 0; i < 8; i++)
					s[i] += source[index + i];
				mix(s);
				System.arraycopy(s, 0, memory, index, 8);
			}
		}
		generate();
		count = 256;
	}

	private static void mix(int[] s) {
		s[0] ^= s[1] << 11; s[3] += s[0]; s[1] += s[2];
		s[1] ^= s[2] >>> 2; s[4] += s[1]; s[2] += s[3];
		s[2] ^= s[3] << 8; s[5] += s[2]; s[3] += s[4];
		s[3] ^= s[4] >>> 16; s[6] += s[3]; s[4] += s[5];
		s[4] ^= s[5] << 10; s[7] += s[4]; s[5] += s[6];
		s[5] ^= s[6] >>> 4; s[0] += s[5]; s[6] += s[7];
		s[6] ^= s[7] << 8; s[1] += s[6]; s[7] += s[0];
		s[7] ^= s[0] >>> 9; s[2] += s[7]; s[0] += s[1];
	}

	int next() {
		if (count-- == 0) {
			generate();
			count = 255;
		}
		return results[count];
	}

	private void generate() {
		lastResult += ++counter;
		for (int index = 0; index < 256; index++) {
			int x = memory[index];
			switch (index & 3) {
			case 0: accumulator ^= accumulator << 13; break;
			case 1: accumulator ^= accumulator >>> 6; break;
			case 2: accumulator ^= accumulator << 2; break;
			default: accumulator ^= accumulator >>> 16;
			}
			accumulator += memory[index + 128 & 255];
			int y = memory[index] = memory[(x & 0x3fc) >> 2] + accumulator + lastResult;
			results[index] = lastResult = memory[(y >> 8 & 0x3fc) >> 2] + x;
		}
	}
}
