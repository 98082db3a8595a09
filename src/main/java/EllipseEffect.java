/**
 * Draws a filled elliptical ring into GameApplet.pixelRows, and reads a small opcode-driven
 * definition from a StreamBuffer. readOpcodes consumes bytes until a zero terminator and hands
 * each one to readExtraValue, which reads a two-byte value only for opcode 2. drawEllipse stands
 * alone: it steps an outer and an inner ellipse together, one row at a time from the centre
 * outwards. It fills the band between the two outlines with one colour and the inner area with
 * another. The static counters record how often each routine runs.
 */
final class EllipseEffect extends CacheableNode {
	int extraValue = 0;
	static OutgoingPacket opcode71Packet = new OutgoingPacket(71, -1);
	/**
	 * For the mask -3 passed by readOpcodes, mask == ~opcode holds only when opcode is 2 (because
	 * ~2 is -3). Any other opcode reads nothing, so the next byte is taken as the next opcode.
	 */
	private final void readExtraValue(int mask, int opcode, StreamBuffer buffer) {
		if (mask == ~opcode)
			extraValue = buffer.readUnsignedShort();
		readCount++;
	}

	static IncomingPacket opcode4Packet = new IncomingPacket(4, -1);
	static LaunchConfig launchConfig = new LaunchConfig(6, 0, 4, 2);

	public static void clearStatics(int guard) {
		if (guard < 77)
			opcode4Packet = null;
		launchConfig = null;
		opcode4Packet = null;
		opcode71Packet = null;
	}

	/**
	 * Opcodes are read one unsigned byte at a time until a zero byte. An empty definition is a
	 * single zero byte and leaves extraValue at 0.
	 */
	final void readOpcodes(int guard, StreamBuffer buffer) {
		parseCount++;
		while (true) {
			int readUnsignedByte = buffer.readUnsignedByte();
			if (readUnsignedByte == 0) {
				if (guard <= 83)
					launchConfig = null;
				break;
			}
			readExtraValue(-3, readUnsignedByte, buffer);
		}
	}

	/**
	 * offset is the ring thickness, since the inner radii are radiusX - offset and radiusY -
	 * offset. For example, radiusX 10, radiusY 6 and offset 3 give an inner ellipse of 7 by 3.
	 * Pixels between the outlines get colourB and pixels inside the inner outline get colourA. The
	 * rows centreY - radiusY through centreY + radiusY are indexed directly.
	 */
	static final void drawEllipse(int radiusX, int detail, int radiusY, int centreX, int centreY, int colourB,
			int colourA, int offset) {
		ellipseCallCount++;
		int outerX = 0;
		int y = radiusY;
		int innerX = 0;
		int innerRadiusX = radiusX - offset;
		int innerRadiusY = -offset + radiusY;
		int radiusXSq = radiusX * radiusX;
		int radiusYSq = radiusY * radiusY;
		int innerRadiusXSq = innerRadiusX * innerRadiusX;
		int innerRadiusYSq = innerRadiusY * innerRadiusY;
		int radiusYSq2 = radiusYSq << 1;
		int radiusXSq2 = radiusXSq << 1;
		int innerRadiusYSq2 = innerRadiusYSq << 1;
		int innerRadiusXSq2 = innerRadiusXSq << 1;
		int radiusY2 = radiusY << 1;
		int innerRadiusY2 = innerRadiusY << 1;
		// These are midpoint decision terms for the outer and inner outlines. Their sign tells
		// whether the next outline point lies inside or outside the ellipse. The step values are
		// added as x grows or y shrinks, so no per-row multiplication is needed.
		int outerError1 = radiusYSq2 + radiusXSq * (-radiusY2 + 1);
		int outerError2 = radiusYSq + -(radiusXSq2 * (-1 + radiusY2));
		int innerError1 = innerRadiusXSq * (1 - innerRadiusY2) - -innerRadiusYSq2;
		int innerError2 = innerRadiusYSq - (innerRadiusY2 - 1) * innerRadiusXSq2;
		int radiusXSq4 = radiusXSq << 2;
		int radiusYSq4 = radiusYSq << 2;
		int innerRadiusXSq4 = innerRadiusXSq << 2;
		int innerRadiusYSq4 = innerRadiusYSq << 2;
		int outerXStep1 = radiusYSq2 * 3;
		int outerYStep2 = radiusXSq2 * (-3 + radiusY2);
		int innerXStep1 = 3 * innerRadiusYSq2;
		int innerYStep2 = (innerRadiusY2 - 3) * innerRadiusXSq2;
		int ignored = 15 / ((-13 - detail) / 32);
		int outerXStep2 = radiusYSq4;
		int outerYStep1 = (-1 + radiusY) * radiusXSq4;
		int innerXStep2 = innerRadiusYSq4;
		int innerYStep1 = innerRadiusXSq4 * (-1 + innerRadiusY);
		// The centre row is filled first because the loop below draws only the rows above and
		// below it.
		int[] row = GameApplet.pixelRows[centreY];
		ArrayFill.fillInts(centreX - innerRadiusX, centreX + -radiusX, false, colourB, row);
		ArrayFill.fillInts(centreX - -innerRadiusX, centreX + -innerRadiusX, false, colourA, row);
		ArrayFill.fillInts(radiusX + centreX, centreX - -innerRadiusX, false, colourB, row);
		while (y > 0) {
			// Rows further from the centre than innerRadiusY lie beyond the inner ellipse, so
			// their whole outer span is filled with colourB.
			int insideInner = y <= innerRadiusY ? 1 : 0;
			if (insideInner != 0) {
				if (innerError1 < 0) {
					while (innerError1 < 0) {
						innerError2 += innerXStep2;
						innerError1 += innerXStep1;
						innerX++;
						innerXStep1 += innerRadiusYSq4;
						innerXStep2 += innerRadiusYSq4;
					}
				}
				if (innerError2 < 0) {
					innerError1 += innerXStep1;
					innerError2 += innerXStep2;
					innerX++;
					innerXStep1 += innerRadiusYSq4;
					innerXStep2 += innerRadiusYSq4;
				}
				innerError1 += -innerYStep1;
				innerError2 += -innerYStep2;
				innerYStep2 -= innerRadiusXSq4;
				innerYStep1 -= innerRadiusXSq4;
			}
			// x advances while the decision term is negative, widening the span until it reaches
			// this row's outline point. Each x step grows both x increments by 4 * radiusYSq.
			if (outerError1 < 0) {
				while (outerError1 < 0) {
					outerError1 += outerXStep1;
					outerError2 += outerXStep2;
					outerXStep1 += radiusYSq4;
					outerX++;
					outerXStep2 += radiusYSq4;
				}
			}
			if (outerError2 < 0) {
				outerError1 += outerXStep1;
				outerError2 += outerXStep2;
				outerXStep2 += radiusYSq4;
				outerXStep1 += radiusYSq4;
				outerX++;
			}
			outerError2 += -outerYStep2;
			outerError1 += -outerYStep1;
			// Moving one row away from the centre shrinks the y increments by 4 * radiusXSq.
			outerYStep1 -= radiusXSq4;
			y--;
			outerYStep2 -= radiusXSq4;
			// Each computed row is mirrored about centreY, so the top and bottom halves are drawn
			// together.
			int topY = -y + centreY;
			int bottomY = centreY + y;
			int outerRight = outerX + centreX;
			int outerLeft = -outerX + centreX;
			if (insideInner != 0) {
				int innerRight = centreX - -innerX;
				int innerLeft = -innerX + centreX;
				ArrayFill.fillInts(innerLeft, outerLeft, false, colourB, GameApplet.pixelRows[topY]);
				ArrayFill.fillInts(innerRight, innerLeft, false, colourA, GameApplet.pixelRows[topY]);
				ArrayFill.fillInts(outerRight, innerRight, false, colourB, GameApplet.pixelRows[topY]);
				ArrayFill.fillInts(innerLeft, outerLeft, false, colourB, GameApplet.pixelRows[bottomY]);
				ArrayFill.fillInts(innerRight, innerLeft, false, colourA, GameApplet.pixelRows[bottomY]);
				ArrayFill.fillInts(outerRight, innerRight, false, colourB, GameApplet.pixelRows[bottomY]);
			} else {
				ArrayFill.fillInts(outerRight, outerLeft, false, colourB, GameApplet.pixelRows[topY]);
				ArrayFill.fillInts(outerRight, outerLeft, false, colourB, GameApplet.pixelRows[bottomY]);
			}
		}
	}

	static int parseCount = 0;
	static int readCount = 0;
	static int ellipseCallCount = 0;

	public EllipseEffect() {
	}
}
