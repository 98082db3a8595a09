/**
 * Abstract cache node remembering the key and source it was stored under. Subclasses decide how
 * getValue produces the value and whether it is available. Static state adds 16384-entry sine and
 * cosine tables filled at class load, and a Bresenham line drawer writing into
 * GameApplet.pixelRows.
 */
abstract class ReferenceNode extends CacheableNode {
	static float[] cosTable;
	int key;
	static int drawCount;
	static float[] sinTable;
	HashableKey source;
	static ValueFormatter formatter;

	// Bresenham line into the pixel grid; horizontal and vertical lines use dedicated routines.
	static final void drawLine(int x1, int y1, int colour, int x2, int guard, int y2) {
		drawCount++;
		int dx = (-x2 + x1);
		int dy = y1 - y2;
		if (dy == 0) {
			if (dx != 0)
				MiscUtils2.fillColumn(x1, x2, colour, (byte) 121, y2);
		} else if (dx == 0)
			NativeStreamBuffer.drawVertical(colour, (byte) 88, y1, x2, y2);
		else {
			if (dx < 0)
				dx = -dx;
			if (dy < 0)
				dy = -dy;
			// After this, the coordinates are swapped so the loop always runs along the axis held
			// in the y variables.
			int steep = dx > dy ? 1 : 0;
			if (steep != 0) {
				int temp = y2;
				y2 = x2;
				int temp2 = y1;
				x2 = temp;
				y1 = x1;
				x1 = temp2;
			}
			// Endpoints are ordered so that along counts upward from y2 to y1.
			if (y2 > y1) {
				int temp = y2;
				y2 = y1;
				int temp2 = x2;
				y1 = temp;
				x2 = x1;
				x1 = temp2;
			}
			if (guard != -9797)
				sinTable = null;
			int cursor = x2;
			int span = -y2 + y1;
			int delta = x1 + -x2;
			// Starting the error at minus half the span centres the steps. With span 4 and delta 2
			// the error goes -2, 0, 2, and stepping back to -2, so cursor moves on every second
			// pixel.
			int error = -(span >> 1);
			if (delta < 0)
				delta = -delta;
			// cursor moves toward x1, one unit per step.
			int step = x1 <= x2 ? -1 : 1;
			if (steep != 0) {
				for (int along = y2; along <= y1; along++) {
					GameApplet.pixelRows[along][cursor] = colour;
					error += delta;
					if (error > 0) {
						error -= span;
						cursor += step;
					}
				}
			} else
				for (int along = y2; y1 >= along; along++) {
					error += delta;
					GameApplet.pixelRows[cursor][along] = colour;
					if (error > 0) {
						error -= span;
						cursor += step;
					}
				}
		}
	}

	static {
		cosTable = new float[16384];
		sinTable = new float[16384];
		double angleStep = ((0.0003834951969714103D));
		for (int index = 0; index < 16384; index++) {
			// Entry index holds sin and cos of index times angleStep, so index 0 gives 0 and 1.
			sinTable[index] = ((float) Math.sin(angleStep * index));
			cosTable[index] = ((float) Math.cos(index * angleStep));
		}
	}

	public static void releaseTables(int i) {
		if (i != -18269)
			cosTable = null;
		sinTable = null;
		formatter = null;
		cosTable = null;
	}

	abstract Object getValue(byte mode);

	ReferenceNode(HashableKey source, int key) {
		this.source = source;
		this.key = key;
	}

	abstract boolean isAvailable(int value);
}
