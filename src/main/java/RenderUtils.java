/**
 * Static drawing helpers: rotateValue maps a coordinate through one of four quarter-turn
 * rotations, and drawClipped chooses between unclipped and clipped routines for rings or fills,
 * depending on whether the shape lies inside the current clip bounds.
 */
final class RenderUtils {
	static boolean pathComplete;
	static int[] changedStrings = new int[32];
	static int[] scratch = new int[32];
	static boolean clipEnabled = false;
	static ClientMessenger[][] messengers;
	static int spareCount;
	static int rotateCount;
	static int drawCount;

	public static void clearArrays(int i) {
		scratch = null;
		int ignored = 19 % ((i - -12) / 47);
		messengers = null;
	}

	static final int rotateValue(int rotation, int top, int flags, int left, int base, int swapFlag, int right) {
		rotateCount++;
		// Only the low two bits matter. With dir 1, right 2 and left 1, the result is 7 - 2 - 1 +
		// 1 = 5; dir 2 gives 8 - top - base.
		int dir = rotation & 3;
		if ((swapFlag & flags) == 1) {
			int tmp = left;
			left = top;
			top = tmp;
		}
		if (dir == 0)
			return base;
		if (dir == 1)
			return 7 + (-right - left - -1);
		if (dir == 2)
			return -top + 8 + -base;
		return right;
	}

	static final void drawClipped(int x, int type, int y, int colour, int z, int code, int w) {
		// Nothing is drawn or counted unless code is 10626; type 1 takes its own routines in both
		// branches.
		if (code == 10626) {
			// fully inside the clip bounds: use the unclipped routines
			if (x >= OutgoingPacket.clipMinX && ClipBounds.maxX >= y && z >= ClipOrigin.minPlane && w <= ClipExtent.maxY) {
				if (type != 1)
					CursorRegistry.fillRing(colour, (byte) -113, x, type, z, y, w);
				else
					Drawer.drawUnclipped(x, z, false, w, colour, y);
			} else if (type == 1)
				ClientUtils.drawClipped(w, z, (byte) 124, x, colour, y);
			else
				LinesTextureOperation.fillSpans(w, x, y, (byte) -77, z, type, colour);
			drawCount++;
		}
	}
}
