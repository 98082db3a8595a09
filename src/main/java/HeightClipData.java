/**
 * Collision data of one plane of the map. Clips are indexed [x - baseX][y - baseY]. A tile whose
 * terrain was not loaded carries UNLOADED, a blocked floor FLOOR_BLOCKED; the ring of tiles
 * along the map border is fully blocked so the route finder never leaves the map.
 */
final class HeightClipData {
	static final int UNLOADED = 0x40000;
	static final int FLOOR_BLOCKED = 0x200000;

	static BufferPool notices = new BufferPool();

	int baseX;
	int baseY;
	private int sizeX;
	private int sizeY;
	int[][] clips;

	HeightClipData(int sizeX, int sizeY) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		clips = new int[sizeX][sizeY];
		// -1 sets every flag bit. The blocked border is one tile wide on the low sides and five on
		// the high sides: with sizeX 104, x 0 and 99 to 103.
		for (int x = 0; x < sizeX; x++)
			for (int y = 0; y < sizeY; y++)
				clips[x][y] = x <= 0 || y <= 0 || x >= sizeX - 5 || y >= sizeY - 5 ? -1 : UNLOADED;
	}

	// the tile's terrain is loaded: it is no longer blocked as unloaded
	final void markFlag(int y, int x, int guard) {
		// Clears only UNLOADED, and the tile's other flags stay. y comes before x in the
		// parameters.
		clips[x - baseX][y - baseY] &= ~UNLOADED;
	}

	// the tile's floor is not walkable
	final void clearFlag(int y, int x, byte guard) {
		// y comes before x in the parameters, and the tile's other flags are kept.
		clips[x - baseX][y - baseY] |= FLOOR_BLOCKED;
	}

	/**
	 * A mover of size by size tiles at (x, y) has reached a wall, corner or diagonal loc at
	 * (destX, destY) when it stands on the loc's tile or right beside it.
	 */
	final boolean reachedWall(int destY, int size, int rotation, int destX, byte guard, int type,
			int y, int x) {
		// rotation and type are not used: any tile beside the loc on a side counts, diagonals do
		// not.
		return touches(x, y, size, destX, destY, 1, 1, 0, true);
	}

	final boolean reachedWallDecoration(int rotation, int guard, int destY, int size, int destX,
			int type, int x, int y) {
		return touches(x, y, size, destX, destY, 1, 1, 0, true);
	}

	/**
	 * A mover reaches a rectangle of destSizeX by destSizeY tiles when it overlaps it, or stands
	 * next to one of its sides that accessMask leaves open (bit 1 low y, 2 high x, 4 high y,
	 * 8 low x) and no blocked floor is in between.
	 */
	final boolean reachedRectangle(int destY, int size, byte guard, int destSizeY, int x, int destX,
			int y, int destSizeX, int accessMask) {
		return touches(x, y, size, destX, destY, destSizeX, destSizeY, accessMask, false);
	}

	final boolean reachedRectangleBorder(int size, int x, int destY, int destSizeX, int destSizeY,
			int destX, int sizeY, int accessMask, byte guard, int y) {
		return touches(x, y, size, destX, destY, destSizeX, destSizeY, accessMask, false);
	}

	private boolean touches(int x, int y, int size, int destX, int destY, int destSizeX,
			int destSizeY, int accessMask, boolean onTile) {
		// Maximums are inclusive: size 2 at x 5 covers 5 and 6.
		int maxX = x + size - 1, maxY = y + size - 1;
		int destMaxX = destX + destSizeX - 1, destMaxY = destY + destSizeY - 1;
		boolean overlapX = x <= destMaxX && maxX >= destX;
		boolean overlapY = y <= destMaxY && maxY >= destY;
		if (overlapX && overlapY)
			return true;
		// Wall checks ignore accessMask and blocked floors.
		if (onTile)
			return overlapY && (maxX == destX - 1 || x == destMaxX + 1)
					|| overlapX && (maxY == destY - 1 || y == destMaxY + 1);
		// Each side checks the mover's own edge tile for a blocked floor.
		if (overlapX && maxY == destY - 1 && (accessMask & 1) == 0)
			return open(x, maxY);
		if (overlapY && x == destMaxX + 1 && (accessMask & 2) == 0)
			return open(x, y);
		if (overlapX && y == destMaxY + 1 && (accessMask & 4) == 0)
			return open(x, y);
		if (overlapY && maxX == destX - 1 && (accessMask & 8) == 0)
			return open(maxX, y);
		return false;
	}

	private boolean open(int x, int y) {
		int localX = x - baseX, localY = y - baseY;
		// Tiles outside the area count as open.
		return localX < 0 || localY < 0 || localX >= sizeX || localY >= sizeY
				|| (clips[localX][localY] & FLOOR_BLOCKED) == 0;
	}

	// x of a tile of an 8 by 8 chunk after rotating the chunk by rotation quarter-turns
	static final int rotatedX(int x, int y, boolean unused, int rotation) {
		// &3 wraps any rotation, negative ones included, into 0..3. For x 2 and y 5, rotation 3
		// gives 2.
		rotation &= 3;
		if (rotation == 0)
			return x;
		if (rotation == 1)
			return y;
		if (rotation == 2)
			return 7 - x;
		return 7 - y;
	}

	/**
	 * Generated height (in height bytes, 10..60) of a tile without an explicit one: three octaves
	 * of smoothed value noise over the world tile position.
	 */
	static final int calculateHeight(int guard, int y, int x) {
		// Octaves of cell size 4, 2 and 1 are weighted 1, 1/2 and 1/4, and the offsets give each
		// octave its own noise.
		int height = smoothNoise(x + 45365, y + 91923, 4) - 128
				+ (smoothNoise(x + 10294, y + 37821, 2) - 128 >> 1)
				+ (smoothNoise(x, y, 1) - 128 >> 2);
		// A sum of 0 gives 35; a sum of 90 gives 62, clamped to 60.
		height = (int) (height * 0.3) + 35;
		return height < 10 ? 10 : height > 60 ? 60 : height;
	}

	private static int smoothNoise(int x, int y, int scale) {
		int cellX = x / scale, cellY = y / scale;
		// The mask needs scale to be a power of two, as 4, 2 and 1 are.
		int fracX = x & scale - 1, fracY = y & scale - 1;
		int a = cosineMix(NoiseGenerator.noise(cellX, 0, cellY), NoiseGenerator.noise(cellX + 1, 0, cellY), fracX, scale);
		int b = cosineMix(NoiseGenerator.noise(cellX, 0, cellY + 1), NoiseGenerator.noise(cellX + 1, 0, cellY + 1), fracX, scale);
		return cosineMix(a, b, fracY, scale);
	}

	private static int cosineMix(int a, int b, int frac, int scale) {
		// weight runs from 0 at frac 0 towards 65536; scale 4 and frac 2 give 32768, an even mix.
		// With scale 1, frac is always 0 and a is returned.
		int weight = (int) ((1.0 - Math.cos(Math.PI * frac / scale)) * 32768.0);
		return (a * (65536 - weight) >> 16) + (b * weight >> 16);
	}
}
