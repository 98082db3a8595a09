/** A point light: position, radius, colour (0xRRGGBB) and intensity (0 to 1). */
class Light {
	int x;
	int y;
	int z;
	int radius;
	int colour;
	float intensity;

	Light(int x, int y, int z, int radius, int colour, float intensity) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.colour = colour;
		this.intensity = intensity;
	}

	/**
	 * Each getter ignores its guard argument and returns the field as stored; the guard types
	 * differ per getter, so callers must pass the matching type.
	 */
	final int getX(int guard) { return x; }
	final int getY(byte guard) { return y; }
	final int getZ(byte guard) { return z; }
	final int getRadius(boolean guard) { return radius; }
	final int getColor(int guard) { return colour; }
	final float getIntensity(byte guard) { return intensity; }

	/**
	 * Intensity is the one field with a setter; the value is stored as given, with no clamping to
	 * 0 to 1.
	 */
	final void setIntensity(int guard, float intensity) {
		this.intensity = intensity;
	}
}
