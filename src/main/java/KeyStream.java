/**
 * The packet cipher: an ISAAC key stream seeded from the login seeds. Each packet opcode byte is
 * offset by the next key. Also holds a few menu, scene and render counters.
 */
final class KeyStream {
	static int menuEntryCount;
	static int focusY;
	static int sceneY;
	static int stateC;
	private int count;
	private final int[] results = new int[256];
	private final int[] memory = new int[256];
	private int accumulator;
	private int lastResult;
	private int counter;

	KeyStream(int[] seeds) {
		// Seeds fill results from index 0. More than 256 seeds throws, and fewer leave the rest 0.
		for (int index = 0; index < seeds.length; index++)
			results[index] = seeds[index];
		init();
	}

	/** The next key of the stream. */
	final int nextKey(byte unused) {
		// Post-decrement: at 0 a new batch is made and results[255] is returned. Keys are then
		// used from index 255 down to 0.
		if (count-- == 0) {
			generate();
			count = 255;
		}
		return results[count];
	}

	/** The key nextKey would return, without using it. */
	final int peekKey(boolean unused) {
		// Sets 256, not 255, so the next nextKey decrements to 255 and returns this same key.
		if (count == 0) {
			generate();
			count = 256;
		}
		return results[count - 1];
	}

	private void generate() {
		// The counter grows once per batch, so every batch differs.
		lastResult += ++counter;
		for (int index = 0; index < 256; index++) {
			int x = memory[index];
			switch (index & 3) {
			case 0:
				accumulator ^= accumulator << 13;
				break;
			case 1:
				accumulator ^= accumulator >>> 6;
				break;
			case 2:
				accumulator ^= accumulator << 2;
				break;
			default:
				accumulator ^= accumulator >>> 16;
			}
			// + binds before &, so this reads the opposite half of memory: index 3 reads 131.
			accumulator += memory[index + 128 & 255];
			// (x & 0x3fc) >> 2 takes bits 2 to 9 of x, an index from 0 to 255.
			int y = memory[index] = memory[(x & 0x3fc) >> 2] + accumulator + lastResult;
			results[index] = lastResult = memory[(y >> 8 & 0x3fc) >> 2] + x;
		}
	}

	private void init() {
		int a, b, c, d, e, f, g, h;
		a = b = c = d = e = f = g = h = 0x9e3779b9;
		// ISAAC seeding: four mixing rounds, then the same mix folded over results and then over
		// memory.
		for (int round = 0; round < 4; round++) {
			a ^= b << 11; d += a; b += c;
			b ^= c >>> 2; e += b; c += d;
			c ^= d << 8; f += c; d += e;
			d ^= e >>> 16; g += d; e += f;
			e ^= f << 10; h += e; f += g;
			f ^= g >>> 4; a += f; g += h;
			g ^= h << 8; b += g; h += a;
			h ^= a >>> 9; c += h; a += b;
		}
		for (int pass = 0; pass < 2; pass++) {
			int[] source = pass == 0 ? results : memory;
			for (int index = 0; index < 256; index += 8) {
				a += source[index]; b += source[index + 1]; c += source[index + 2]; d += source[index + 3];
				e += source[index + 4]; f += source[index + 5]; g += source[index + 6]; h += source[index + 7];
				a ^= b << 11; d += a; b += c;
				b ^= c >>> 2; e += b; c += d;
				c ^= d << 8; f += c; d += e;
				d ^= e >>> 16; g += d; e += f;
				e ^= f << 10; h += e; f += g;
				f ^= g >>> 4; a += f; g += h;
				g ^= h << 8; b += g; h += a;
				h ^= a >>> 9; c += h; a += b;
				memory[index] = a; memory[index + 1] = b; memory[index + 2] = c; memory[index + 3] = d;
				memory[index + 4] = e; memory[index + 5] = f; memory[index + 6] = g; memory[index + 7] = h;
			}
		}
		generate();
		// 256 means the first nextKey returns results[255].
		count = 256;
	}

	/** Drops the keys typed so far (done once loading has finished). */
	static final void clearKeys(int unused) {
		// Null until the keyboard input exists.
		if (KeyboardInputHolder.keyboardInput != null)
			KeyboardInputHolder.keyboardInput.clear();
		KeyRecorder.keyCount = 0;
		KeyQueue.eventCount = 0;
	}
}
