/**
 * A floor (underlay) definition, loaded by ResourceCache2. Opcodes (0 ends the list): 1 colour
 * (24-bit RGB), 2 texture id, 3 texture scale (unsigned shorts), 4 not blended with its
 * neighbours. The colour is kept as the hue/saturation/lightness weights the terrain builder
 * sums over neighbouring tiles: hue = 256 * sum(weightA) / sum(weightD), saturation and
 * lightness are the plain averages of weightB and weightC (0..255).
 */
final class UnderlayDefinition {
	int colorId = -1;
	int textureId = 512;
	boolean blends = true;
	int weightA;
	int weightB;
	int weightC;
	int weightD;

	final void decode(int check, StreamBuffer buffer) {
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			if (opcode == 1) {
				setColour(buffer.readMedium(127));
			} else if (opcode == 2) {
				colorId = buffer.readUnsignedShort();
			} else if (opcode == 3) {
				textureId = buffer.readUnsignedShort();
			} else if (opcode == 4) {
				blends = false;
			}
		}
	}

	private void setColour(int rgb) {
		// Dividing by 256 keeps every channel below 1.0; 255 gives 0.996.
		double r = (rgb >> 16 & 0xff) / 256.0;
		double g = (rgb >> 8 & 0xff) / 256.0;
		double b = (rgb & 0xff) / 256.0;
		double max = Math.max(r, Math.max(g, b));
		double min = Math.min(r, Math.min(g, b));
		double lightness = (max + min) / 2.0;
		double saturation = 0.0;
		double hue = 0.0;
		if (max != min) {
			// HSL saturation, using a different formula on each side of mid lightness.
			saturation = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2.0 - max - min);
			// When channels tie for the maximum, red is preferred, then green.
			if (max == r) {
				hue = (g - b) / (max - min);
			} else if (max == g) {
				hue = 2.0 + (b - r) / (max - min);
			} else {
				hue = 4.0 + (r - g) / (max - min);
			}
			hue /= 6.0;
			// Wraps the hue into 0..1, so a red with g < b gets a hue near 1.
			if (hue < 0.0) {
				hue += 1.0;
			}
		}
		// The clamp is needed because full saturation gives 256: pure red has saturation 1.0.
		weightB = Math.min(255, (int) (saturation * 256.0));
		weightC = Math.min(255, (int) (lightness * 256.0));
		// Greyer and darker or lighter colours weigh less in the hue average.
		weightD = Math.max(1, (int) ((lightness > 0.5 ? (1.0 - lightness) : lightness) * saturation * 512.0));
		// weightD is at least 1, so a sum of it is never zero. Pure red gives weightD 255 and
		// weightA 0.
		weightA = (int) (hue * weightD);
	}
}
