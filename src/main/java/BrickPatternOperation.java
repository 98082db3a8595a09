/*
 * Builds a procedural brick-wall height texture. getMonochromeRow lays out courses of bricks with
 * random widths and heights. Each course gets a random horizontal shift and rests on the highest
 * brick tops beneath it. fillSpan paints each brick, and each filler block under it, into the
 * shared grid, with optional bevelled edges. readParameter sets the ratios, seed and fade options,
 * and two segment lists are swapped between courses so each new course can look up the tops of the
 * one below.
 */
import java.util.Random;

final class BrickPatternOperation extends TextureOperation {
	/**
	 * Upper bound of the random amount fillSpan subtracts from the 4096 peak level of each block;
	 * 0 gives every block the full peak.
	 */
	private int variance;
	private int seed = 0;
	private int heightRatio;
	/**
	 * Fraction, in 4096ths, of baseSize that may be randomly cut from each block's fade width.
	 */
	private int fadeRatio = 1024;
	private int startRatio;
	/**
	 * Nonzero makes edge ramps take the lower of the row and column ramps instead of their
	 * product.
	 */
	private int mirrored;
	private int widthRatio;
	/**
	 * Fade width before the random cut, recomputed at each grid build as width/8 scaled by
	 * scale/4096.
	 */
	private int baseSize;
	private int spanRatio = 2048;
	static int renderCalls;
	static int decodeCalls;
	static int resetCalls;
	static IntPair intPair = new IntPair(11, 2);
	static int fillCalls;
	private int scale;
	static IntHolder intHolder = new IntHolder(4);
	static OutgoingPacket outgoingPacket = new OutgoingPacket(74, 3);
	static int staticDrawCalls;

	@Override
	final int[] getMonochromeRow(byte mode, int row) {
		renderCalls++;
		int[] result = monoCache.getRow(row, (byte) 26);
		if (monoCache.dirty) {
			int[][] grid = monoCache.getRows(-95);
			int offset = 0;
			int shift = 0;
			int prevShift = 0;
			int spanStart = 0;
			int segIndex = 0;
			int lastSpan = 1;
			int noPrevious = 1;
			int prevCount = 0;
			int nextCount = 0;
			// All ratios are 4096-based fractions: with width 128, widthRatio 1024 and spanRatio
			// 2048, bricks are 32 to 64 columns wide; with height 128, startRatio 409 and
			// heightRatio 819, minHeight is 12 and maxHeight is 25.
			int minSpan = widthRatio * TextureColumns.width >> 12;
			int maxSpan = TextureColumns.width * spanRatio >> 12;
			int minHeight = TextureColumns.height * startRatio >> 12;
			int maxHeight = heightRatio * TextureColumns.height >> 12;
			// With no usable height range, the row is returned as the cache holds it and no bricks
			// are laid.
			if (maxHeight <= 1)
				return grid[row];
			baseSize = TextureColumns.width / 8 * scale >> 12;
			// Holds as many slots as a course can need when every brick has minSpan width; minSpan
			// must be at least 1 or this division throws ArithmeticException.
			int maxSegments = 1 + TextureColumns.width / minSpan;
			// Each entry holds a brick's start column, end column and top row, in its own course's
			// unshifted coordinates; nextSegments collects the course being built and prevSegments
			// holds the course below.
			int[][] nextSegments = new int[maxSegments][3];
			int[][] prevSegments = new int[maxSegments][3];
			// Seeding from the seed parameter makes every rebuild repeat the same layout, since
			// fillSpan draws from this same generator.
			Random random = new Random(seed);
			while (true) {
				int segLen = RandomUtils.nextInt((byte) -36, maxSpan - minSpan, random) + minSpan;
				int segHeight = minHeight + RandomUtils.nextInt((byte) 127, maxHeight + -minHeight, random);
				int spanEnd = spanStart + segLen;
				// The last brick of a course is cut at the texture width, so each course covers
				// exactly columns 0 to width.
				if (spanEnd > TextureColumns.width) {
					segLen = -spanStart + TextureColumns.width;
					spanEnd = TextureColumns.width;
				}
				int baseHeight;
				// offset = shift - prevShift converts a column of this course into a column of the
				// course below. The scan walks forward, wrapping, from the segment that held the
				// brick's start until it finds the one holding the brick's end.
				if (noPrevious == 0) {
					int scanIndex = segIndex;
					int[] entry = prevSegments[segIndex];
					int stepCount = 0;
					int scanEnd = offset + spanEnd;
					if (scanEnd < 0)
						scanEnd += TextureColumns.width;
					if (TextureColumns.width < scanEnd)
						scanEnd -= TextureColumns.width;
					baseHeight = entry[2];
					while (true) {
						int[] candidate = prevSegments[scanIndex];
						if (candidate[0] <= scanEnd && scanEnd <= candidate[1]) {
							if (segIndex != scanIndex) {
								int scanStart = offset + spanStart;
								if (scanStart < 0)
									scanStart += TextureColumns.width;
								if (scanStart > TextureColumns.width)
									scanStart -= TextureColumns.width;
								// The base is the highest top among all segments the brick covers,
								// so the brick never sinks into a taller brick below.
								for (int k = 1; k <= stepCount; k++)
									baseHeight = Math.max(baseHeight, prevSegments[(k + segIndex) % prevCount][2]);
								// Every lower segment under the brick gets a filler block from its
								// own top up to the shared base; for example, a top of 30 under a
								// base of 42 gets 12 rows starting at row 30.
								for (int k = 0; k <= stepCount; k++) {
									int[] neighbor = prevSegments[(k + segIndex) % prevCount];
									int neighborHeight = neighbor[2];
									if (neighborHeight != baseHeight) {
										int neighborStart = neighbor[0];
										int neighborEnd = neighbor[1];
										int fillEnd;
										int fillStart;
										// A mapped start not below the mapped end means the brick
										// straddles the seam of the course below. The segment
										// starting at column 0 is then filled from 0, and any
										// other segment from its overlap up to the width.
										if (scanStart >= scanEnd) {
											if (neighborStart == 0) {
												fillEnd = Math.min(scanEnd, neighborEnd);
												fillStart = 0;
											} else {
												fillStart = Math.max(scanStart, neighborStart);
												fillEnd = TextureColumns.width;
											}
										} else {
											fillStart = Math.max(scanStart, neighborStart);
											fillEnd = Math.min(scanEnd, neighborEnd);
										}
										// Adding the lower course's shift turns its local column
										// back into a texture column.
										fillSpan(grid, random, (byte) -110, neighborHeight, fillStart - -prevShift, fillEnd + -fillStart, -neighborHeight + baseHeight);
									}
								}
							}
							// The next brick of this course starts its scan from the segment where
							// this one ended.
							segIndex = scanIndex;
							break;
						}
						stepCount++;
						if (++scanIndex >= prevCount)
							scanIndex = 0;
					}
				} else
					baseHeight = 0;
				// lastSpan starts each course at 1 and drops to 0 once any brick fits below the
				// top; a brick that would pass the top is trimmed to end exactly there.
				if (baseHeight + segHeight <= TextureColumns.height)
					lastSpan = 0;
				else
					segHeight = -baseHeight + TextureColumns.height;
				// Each brick except the last in a course records its segment, is drawn at its
				// shifted column, and moves spanStart forward.
				if (spanEnd != TextureColumns.width) {
					int[] entry = nextSegments[nextCount++];
					entry[2] = baseHeight - -segHeight;
					entry[0] = spanStart;
					entry[1] = spanEnd;
					fillSpan(grid, random, (byte) -93, baseHeight, shift + spanStart, segLen, segHeight);
					spanStart = spanEnd;
					continue;
				}
				fillSpan(grid, random, (byte) -123, baseHeight, spanStart - -shift, segLen, segHeight);
				// A course in which every brick had to be trimmed at the top is the final one and
				// ends the build.
				if (lastSpan != 0)
					break;
				lastSpan = 1;
				int[] entry = nextSegments[nextCount++];
				entry[2] = baseHeight + segHeight;
				entry[0] = spanStart;
				entry[1] = spanEnd;
				// Swapping reuses both arrays: the finished course becomes the one below, and the
				// old lower list is overwritten by the next course.
				int[][] swap = prevSegments;
				prevSegments = nextSegments;
				prevCount = nextCount;
				nextSegments = swap;
				prevShift = shift;
				nextCount = 0;
				// Each new course gets a fresh random shift, which moves its joints relative to
				// the course below.
				shift = RandomUtils.nextInt((byte) 102, TextureColumns.width, random);
				spanStart = 0;
				offset = shift - prevShift;
				// Column 0 of the new course is mapped into the lower course's frame and wrapped,
				// and the lower segment containing it becomes the starting point for the first
				// brick's scan.
				int scanIndex = offset;
				if (scanIndex < 0)
					scanIndex += TextureColumns.width;
				segIndex = 0;
				if (scanIndex > TextureColumns.width)
					scanIndex -= TextureColumns.width;
				while (true) {
					int[] probe = prevSegments[segIndex];
					if (scanIndex >= probe[0] && probe[1] >= scanIndex) {
						noPrevious = 0;
						break;
					}
					if (++segIndex >= prevCount)
						segIndex = 0;
				}
			}
		}
		int unused = -112 % ((56 - mode) / 41);
		return result;
	}

	@Override
	final void readParameter(int index, int param, StreamBuffer buffer) {
		decodeCalls++;
		if (index != 4095)
			getMonochromeRow((byte) -48, 100);
		// Ids 0 to 8 set, in order, seed (byte), widthRatio, spanRatio, startRatio, heightRatio,
		// scale, mirrored (byte), fadeRatio and variance; any other id reads nothing.
		int paramId = param;
		if (paramId != 0) {
			if (paramId != 1) {
				if (paramId != 2) {
					if (paramId != 3) {
						if (paramId != 4) {
							if (paramId != 5) {
								if (paramId != 6) {
									if (paramId != 7) {
										if (paramId == 8)
											variance = buffer.readUnsignedShort();
										return;
									}
									fadeRatio = buffer.readUnsignedShort();
									return;
								}
								mirrored = buffer.readUnsignedByte();
								return;
							}
							scale = buffer.readUnsignedShort();
							return;
						}
						heightRatio = buffer.readUnsignedShort();
						return;
					}
					startRatio = buffer.readUnsignedShort();
					return;
				}
				spanRatio = buffer.readUnsignedShort();
				return;
			}
			widthRatio = buffer.readUnsignedShort();
			return;
		}
		seed = buffer.readUnsignedByte();
	}

	@Override
	final void reset(byte mode) {
		resetCalls++;
		if (mode > -51)
			fillSpan((int[][]) null, null, (byte) 68, 19, -2, 94, 96);
	}

	/**
	 * Nothing is drawn when skip is set or y is outside the vertical clip. Otherwise both ends go
	 * through ByteDataNode.clampValue with the horizontal clip bounds and are passed to
	 * MiscUtils2.fillColumn with the colour and row y.
	 */
	static final void drawClippedLine(boolean skip, int x1, int x2, int y, int colour) {
		if (!skip) {
			staticDrawCalls++;
			if (OutgoingPacket.minY <= y && VerticalClip.maxY >= y) {
				int clampedX2 = ByteDataNode.clampValue(x2, HorizontalClip.minX, CachedEntry.maxX, 16);
				MiscUtils2.fillColumn(ByteDataNode.clampValue(x1, HorizontalClip.minX, CachedEntry.maxX, 16), clampedX2, colour, (byte) 121, y);
			}
		}
	}

	// Fills a block of rows with one level, ramping the edges when a fade width is left.
	private final void fillSpan(int[][] grid, Random random, byte mode, int rowStart, int startX, int spanWidth, int rowCount) {
		fillCalls++;
		// Each block's level is 4096 lowered by a random amount under variance, so blocks differ
		// in brightness when variance is positive.
		int peak = variance > 0 ? 4096 + -RandomUtils.nextInt((byte) -57, variance, random) : 4096;
		if (mode > -27)
			releaseStatics((byte) -91);
		// With fadeRatio 1024 and baseSize 4, fadeAmount is 1024*4>>12 = 1, so the fade width is 4
		// less a random cut.
		int fadeAmount = fadeRatio * baseSize >> 12;
		int fadeWidth = baseSize - (fadeAmount <= 0 ? 0 : RandomUtils.nextInt((byte) -31, fadeAmount, random));
		// A start past the right edge is moved back by one width.
		if (startX >= TextureColumns.width)
			startX -= TextureColumns.width;
		if (fadeWidth <= 0) {
			// A block crossing the right edge is split into the part up to the edge and the
			// remainder from column 0.
			if (TextureColumns.width < startX + spanWidth) {
				int firstPart = TextureColumns.width + -startX;
				for (int row = 0; rowCount > row; row++) {
					int[] line = grid[row + rowStart];
					ArrayUtils.fillInts(line, startX, firstPart, peak);
					ArrayUtils.fillInts(line, 0, -firstPart + spanWidth, peak);
				}
			} else
				for (int row = 0; row < rowCount; row++)
					ArrayUtils.fillInts(grid[rowStart + row], startX, spanWidth, peak);
		} else {
			// Ramps are capped at half the block in each direction so the two ramps never overlap;
			// a fade of 4 on a 6-row block gives rampY 3.
			if (rowCount <= 0 || spanWidth <= 0)
				return;
			int halfWidth = spanWidth / 2;
			int halfRows = rowCount / 2;
			int rampX = fadeWidth > halfWidth ? halfWidth : fadeWidth;
			int rampY = fadeWidth > halfRows ? halfRows : fadeWidth;
			int rampEnd = rampX + startX;
			int flatWidth = spanWidth - 2 * rampX;
			for (int y = 0; rowCount > y; y++) {
				int[] line = grid[rowStart + y];
				if (y < rampY) {
					// Top rows ramp up: with rampY 4 and peak 4096, row 1 gets level 1024.
					int rowLevel = y * peak / rampY;
					// Mirrored edges take the lower of the column and row levels; unmirrored edges
					// multiply them as 4096-based fractions.
					if (mirrored != 0) {
						for (int col = 0; rampX > col; col++) {
							int shade = peak * col / rampX;
							// Each step writes a left-edge column and its mirror at
							// startX+spanWidth-1-col, masked with widthMask so edge columns wrap
							// around the texture.
							line[BitMath.bitAnd(TextureColumns.widthMask, startX + col)] = line[BitMath.bitAnd(-1 + (-col + startX) - -spanWidth, TextureColumns.widthMask)] = shade >= rowLevel ? rowLevel : shade;
						}
					} else
						for (int col = 0; col < rampX; col++) {
							int shade = col * peak / rampX;
							line[BitMath.bitAnd(startX + col, TextureColumns.widthMask)] = line[BitMath.bitAnd(TextureColumns.widthMask, -1 + spanWidth + (startX - col))] = rowLevel * shade >> 12;
						}
					// The flat middle between the ramps is split at the right edge, like a wrapped
					// block.
					if (TextureColumns.width < flatWidth + rampEnd) {
						int overflow = -rampEnd + TextureColumns.width;
						ArrayUtils.fillInts(line, rampEnd, overflow, rowLevel);
						ArrayUtils.fillInts(line, 0, -overflow + flatWidth, rowLevel);
					} else
						ArrayUtils.fillInts(line, rampEnd, flatWidth, rowLevel);
				} else {
					// remaining counts the rows below this one, so the last row gets level 0; with
					// rampY 4 on a 10-row block, row 8 gets 1024.
					int remaining = rowCount - (y - -1);
					if (rampY > remaining) {
						int topLevel = peak * remaining / rampY;
						if (mirrored == 0) {
							for (int shade = 0; rampX > shade; shade++) {
								int scaled = shade * peak / rampX;
								line[BitMath.bitAnd(startX - -shade, TextureColumns.widthMask)] = line[BitMath.bitAnd(TextureColumns.widthMask, -1 + -shade + (startX - -spanWidth))] = scaled * topLevel >> 12;
							}
						} else
							for (int shade = 0; rampX > shade; shade++) {
								int scaled = shade * peak / rampX;
								line[BitMath.bitAnd(TextureColumns.widthMask, startX + shade)] = line[BitMath.bitAnd(-1 + -shade + startX + spanWidth, TextureColumns.widthMask)] = topLevel > scaled ? scaled : topLevel;
							}
						if (TextureColumns.width >= rampEnd + flatWidth)
							ArrayUtils.fillInts(line, rampEnd, flatWidth, topLevel);
						else {
							int overflow = -rampEnd + TextureColumns.width;
							ArrayUtils.fillInts(line, rampEnd, overflow, topLevel);
							ArrayUtils.fillInts(line, 0, -overflow + flatWidth, topLevel);
						}
					} else {
						// Middle rows ramp only at the left and right edges and hold the full peak
						// between them.
						for (int col = 0; rampX > col; col++)
							line[BitMath.bitAnd(TextureColumns.widthMask, col + startX)] = line[BitMath.bitAnd(TextureColumns.widthMask, -1 + (-col + spanWidth) + startX)] = col * peak / rampX;
						if (rampEnd + flatWidth > TextureColumns.width) {
							int overflow = -rampEnd + TextureColumns.width;
							ArrayUtils.fillInts(line, rampEnd, overflow, peak);
							ArrayUtils.fillInts(line, 0, -overflow + flatWidth, peak);
						} else
							ArrayUtils.fillInts(line, rampEnd, flatWidth, peak);
					}
				}
			}
		}
	}

	/**
	 * Defaults give bricks 1/4 to 1/2 of the width, heights from 409/4096 to 819/4096 of the
	 * texture, a base fade of width/8, and up to 1024 of level variance.
	 */
	public BrickPatternOperation() {
		super(0, true);
		widthRatio = 1024;
		startRatio = 409;
		heightRatio = 819;
		mirrored = 0;
		scale = 1024;
		variance = 1024;
	}

	public static void releaseStatics(byte b) {
		intHolder = null;
		int unused = -94 / ((b - 59) / 62);
		intPair = null;
		outgoingPacket = null;
	}
}
