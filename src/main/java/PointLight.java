/**
 * A point light in the scene: position, radius, colour (0xRRGGBB) and intensity (0 to 1).
 */
final class PointLight {
	private final int x;
	private final int y;
	private final int z;
	private final int radius;
	private final int color;
	private final float intensity;

	PointLight(int x, int y, int z, int radius, int color, float intensity) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = radius;
		this.color = color;
		this.intensity = intensity;
	}

	final int getX(int check) {
		return x;
	}

	final int getY(byte check) {
		return y;
	}

	final int getZ(byte check) {
		return z;
	}

	final int getRadius(boolean check) {
		return radius;
	}

	final int getColor(int check) {
		return color;
	}

	final float getIntensity(byte check) {
		return intensity;
	}
}
