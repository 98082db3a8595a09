/**
 * Shared trigonometry tables. Angles run over 16384 steps per turn: sine/cosine are scaled by
 * 16384 (>> 14), sines/cosines are plain floats. sinTable is the 4096-step fade curve used by the
 * noise generator.
 */
final class TrigTables {
	static final int[] sine = new int[16384];
	static final int[] cosine = new int[16384];
	static final float[] sines = new float[16384];
	static final float[] cosines = new float[16384];
	static final int[] sinTable = new int[4096];

	static {
		double step = Math.PI * 2.0 / 16384.0;
		for (int i = 0; i < 16384; i++) {
			sines[i] = (float) Math.sin(i * step);
			cosines[i] = (float) Math.cos(i * step);
			// 16384 stands for 1.0: sine[4096], a quarter turn, is 16384.
			sine[i] = (int) (Math.sin(i * step) * 16384.0);
			cosine[i] = (int) (Math.cos(i * step) * 16384.0);
		}
		// eases 0..4095 to 0..4096 along half a cosine wave
		for (int i = 0; i < 4096; i++) sinTable[i] = (int) ((1.0 - Math.cos(Math.PI * i / 4096.0)) * 2048.0);
	}
}
