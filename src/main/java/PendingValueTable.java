/**
 * Wall drawing order of the tile walk, indexed by the camera's side of a tile: 0..2 for the
 * camera east of, level with and west of the tile, plus 0, 3 or 6 for the camera south of, level
 * with and north of it. Wall bits: 1 west, 2 north, 4 east, 8 south, 16 north-west, 32
 * north-east, 64 south-east, 128 south-west corner.
 */
final class PendingValueTable {
	// walls facing away from the camera, drawn before the tile's objects
	static final int[] backWalls = new int[9];
	// walls drawn when the tile is released
	static final int[] frontWalls = new int[9];
	// corner walls in front that wait for the objects behind them
	static final int[] pendingCorners = new int[9];
	// for each corner wall, the sides (1 west, 2 north, 4 east, 8 south) of its part behind it
	static final int[] northWest = new int[9];
	static final int[] northEast = new int[9];
	static final int[] southEast = new int[9];
	static final int[] values = new int[9];

	static {
		// Builds all nine camera sides once, when the class loads.
		for (int d = 0; d < 9; d++) {
			// d = xi + 3 × yi. For example, d 5 is the camera west of the tile (xi 2) and level
			// with it north to south (yi 1).
			int xi = d % 3, yi = d / 3;
			// far sides: west when the camera is east, east when it is west, and so on
			int far = (xi == 0 ? 1 : xi == 2 ? 4 : 0) | (yi == 0 ? 2 : yi == 2 ? 8 : 0);
			// Sides along an axis where the camera is level with the tile. They can complete a
			// corner but cannot put it behind on their own.
			int level = (xi == 1 ? 5 : 0) | (yi == 1 ? 10 : 0);
			int back = far;
			int[] corners = {16, 32, 64, 128};
			int[] sides = {1 | 2, 2 | 4, 4 | 8, 8 | 1};
			for (int c = 0; c < 4; c++)
				if ((sides[c] & (far | level)) == sides[c] && (sides[c] & far) != 0)
					back |= corners[c];
			// Example: d 0 (camera east and south) gives far 3 and back 3 | 16 = 19, front 236,
			// pending corners 224. d 4 gives back 0 and front 255.
			backWalls[d] = back;
			// Every wall bit is in exactly one of backWalls and frontWalls.
			frontWalls[d] = 0xff & ~back;
			pendingCorners[d] = 0xf0 & ~back;
			// Far sides of each corner: north-west uses west | north, north-east uses north |
			// east, south-east uses east | south, and values holds south-west (south | west).
			northWest[d] = far & 3;
			northEast[d] = far & 6;
			southEast[d] = far & 12;
			values[d] = far & 9;
		}
	}
}
