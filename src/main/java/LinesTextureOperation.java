/*
 * Scatters lineCount short strokes over the whole cached texture whenever the cache is dirty, then
 * returns the requested row. A Random rebuilt from seed on each rebuild makes the strokes
 * identical every time. Each stroke gets an angle spread around baseValue, a random start and a
 * length of amplitude. It is walked with an integer error-term line algorithm, and its value ramps
 * along its length. fillSpans separately paints a clamped hollow rectangle of a given thickness
 * into GameApplet.pixelRows.
 */
import java.util.Random;

final class LinesTextureOperation extends TextureOperation {
	private int baseValue = 0;
	private int seed = 0;
	static int readCount;
	static int[] buffers = new int[5];
	static int generateCount;
	private int lineCount = 2000;
	static int fillCount;
	static int resetCount;
	private int amplitude = 16;
	private int spread = 4096;

	@Override
	final int[] getMonochromeRow(byte check, int row) {
		generateCount++;
		int dummy = 44 % ((56 - check) / 41);
		int[] values = monoCache.getRow(row, (byte) 26);

		if (monoCache.dirty) {
			int halfSpread = spread >> 1;
			// Strokes can land anywhere, so every cached row is written, not only the requested
			// one.
			int[][] modifiedRows = monoCache.getRows(-61);
			Random random = new Random(seed);

			for (int n = 0; lineCount > n; n++) {
				// The angle is the base plus a draw centred by halfSpread, shifted down by 4 and
				// masked to a 256-entry table index; with baseValue 0, spread 4096 and a draw of
				// 0: -2048>>4 = -128, and -128 & 255 = 128.
				int baseAngle = (spread <= 0 ? baseValue : baseValue
						+ (RandomUtils.nextInt((byte) 119, spread,
								random) - halfSpread)) >> 4;
				baseAngle &= 255;
				int x1 = RandomUtils.nextInt((byte) -42,
						TextureColumns.width, random);
				int y1 = RandomUtils.nextInt((byte) 118,
						TextureColumns.height, random);
				int endX = x1
						- -(amplitude
								* CosineTextureOperation.cosineTable[baseAngle]
								>> 12);
				int endY = y1
						+ (SineTables.sineTable[baseAngle] * amplitude >> 12);
				int dx = endX - x1;
				int dy = endY - y1;
				// Zero-length strokes are skipped; after the swaps below this keeps dx positive
				// for the division by dx.
				if (dx != 0 || dy != 0) {
					int absDx = (dx < 0 ? -dx : dx);
					int absDy = (dy < 0 ? -dy : dy);
					// Steep strokes are walked along y by swapping coordinates, so each step
					// advances one pixel on the longer axis.
					int steep = (absDy > absDx ? 1 : 0);
					if (steep != 0) {
						int t = x1;
						x1 = y1;
						y1 = t;
						t = endX;
						endX = endY;
						endY = t;
					}

					if (x1 > endX) {
						int t = x1;
						x1 = endX;
						endX = t;
						t = y1;
						y1 = endY;
						endY = t;
					}

					int axis = y1;
					dx = endX - x1;
					dy = endY - y1;
					// error starts at -dx/2 and gains dy per step; each time it turns positive,
					// axis moves by yStep and dx is taken back, keeping the walk within half a
					// pixel of the true line.
					int error = -dx / 2;
					// The value starts at 1024 plus a random base of 1024 minus a quarter of a
					// draw, and rises by slope per pixel; for dx 16 the slope is 128, and the last
					// drawn pixel is 15*128 = 1920 above the start.
					int slope = 2048 / dx;
					int gradient = -(RandomUtils.nextInt((byte) -36, 4096,
							random) >> 2) + 1024;
					dy = (dy < 0 ? -dy : dy);
					int yStep = y1 < endY ? 1 : -1;
					for (int x = x1; endX > x; x++) {
						int value = (x - x1) * slope + gradient + 1024;
						int px = x & TextureColumns.widthMask;
						int py = axis & TextureColumns.heightMask;
						// Steep strokes were walked with axes swapped, so the index order is
						// swapped back when storing.
						if (steep != 0) {
							modifiedRows[py][px] = value;
						} else {
							modifiedRows[px][py] = value;
						}

						for (error += dy; error > 0; error -= dx) {
							axis -= -yStep;
						}
					}
				}
			}
		}

		return values;
	}

	@Override
	final void reset(byte check) {
		resetCount++;
		TrigSetup.initialize(0);
		if (check > -51) {
			clearBuffers(18);
		}
	}

	public LinesTextureOperation() {
		super(0, true);
	}

	public static void clearBuffers(int check) {
		buffers = null;
		if (check <= 118) {
			fillSpans(81, -117, 14, (byte) 3, 106, 74, 71);
		}

	}

	@Override
	final void readParameter(int check, int opcode, StreamBuffer buffer) {
		readCount++;
		int code = opcode;
		if (code != 0) {
			if (code != 1) {
				if (code != 2) {
					if (code != 3) {
						if (code == 4) {
							spread = buffer.readUnsignedShort();
						}
					} else {
						baseValue = buffer.readUnsignedShort();
					}
				} else {
					amplitude = buffer.readUnsignedByte();
				}
			} else {
				lineCount = buffer.readUnsignedShort();
			}
		} else {
			seed = buffer.readUnsignedByte();
		}

		if (check != 4095) {
			fillSpans(12, -8, -49, (byte) 124, -79, -88, -93);
		}

	}

	static final void fillSpans(int x, int y1, int y2, byte check, int left,
			int thickness, int color) {
		fillCount++;
		// Every edge is clamped to the clip rectangle; minX and maxX are the left and right edges
		// moved inward by thickness.
		int startX = ByteDataNode.clampValue(left, PlaneBounds.minPlane,
				HorizontalClip.maxX, 16);
		int endX = ByteDataNode.clampValue(x, PlaneBounds.minPlane,
				HorizontalClip.maxX, 16);
		int startY = ByteDataNode.clampValue(y1, OutgoingPacket.minY,
				VerticalClip.maxY, 16);
		int endY = ByteDataNode.clampValue(y2, OutgoingPacket.minY,
				VerticalClip.maxY, 16);
		int minX = ByteDataNode.clampValue(left + thickness, PlaneBounds.minPlane,
				HorizontalClip.maxX, 16);
		int maxX = ByteDataNode.clampValue(-thickness + x, PlaneBounds.minPlane,
				HorizontalClip.maxX, 16);
		int n = startX;
		if (check >= -43) {
			clearBuffers(61);
		}

		// The left band (startX up to minX) and right band (endX down past maxX) are filled over
		// the full clamped y span.
		for (; minX > n; n++) {
			int[] pixels = GameApplet.pixelRows[n];
			DataSource.fillInts(endY, startY, false, color, pixels);
		}

		for (int row = endX; maxX < row; row--) {
			int[] pixels = GameApplet.pixelRows[row];
			DataSource.fillInts(endY, startY, false, color, pixels);
		}

		int leftY2 = ByteDataNode.clampValue(y1 + thickness,
				OutgoingPacket.minY, VerticalClip.maxY, 16);
		int rightY2 = ByteDataNode.clampValue(-thickness + y2,
				OutgoingPacket.minY, VerticalClip.maxY, 16);

		// Rows between the inner edges get only the strips of thickness next to y1 and y2, which
		// leaves the frame hollow.
		for (int r = minX; maxX >= r; r++) {
			int[] pixels = GameApplet.pixelRows[r];
			DataSource.fillInts(leftY2, startY, false, color, pixels);
			DataSource.fillInts(endY, rightY2, false, color, pixels);
		}

	}
}
