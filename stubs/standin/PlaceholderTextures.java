package standin;

/**
 * Stands in for the game's texture archives: material 0 (index 26 group 0 file 0, the plain layout
 * NpcList.readMaterial reads: no flags, average colour, no scroll, effect or tint) and its texture
 * (index 9 group 0, a GradientEffect operation graph): Perlin noise as colour over full alpha.
 */
final class PlaceholderTextures {
	/** The material's average colour (hue 6 bits, saturation 3, lightness 7): a mid grey. */
	private static final int COLOUR = 64;

	static void groups(int index, PlaceholderMap.Sink sink) {
		if (index == 26)
			sink.add(0, null, new Buf(11).writeShort(0).writeShort(COLOUR).writeBytes(new byte[7], 0, 7).toArray());
		else if (index == 9)
			// two operations: 0 a constant 4096 (type 0, parameter 0 = 255), 1 Perlin noise (type 11,
			// defaults); colour 1, alpha 0, scale 0
			sink.add(0, null, new byte[] {2, 0, 0, (byte) 255, (byte) 255, 11, (byte) 255, 1, 0, 0});
	}
}
