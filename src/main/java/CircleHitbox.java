/**
 * Tests whether a point lies inside a circle that is also clipped by a rectangular box. The circle
 * uses centerX and centerY. The box takes vertical limits from centerY (minY and maxY, checked
 * against y) and from originY (topEdge and bottomEdge, checked against yEdge), and horizontal
 * limits from centerX. The constructor and setBounds precompute these edges and the squared
 * radius, so containsPoint needs no square root.
 */
final class CircleHitbox {
	private int bottomEdge;
	private int rightEdge;
	private int leftEdge;
	private int topEdge;
	private int maxY;
	private int minY;
	private int centerX;
	private int radiusSquared;
	private int centerY;
	private int originY;
	
	public static void clearStatics(int guard) {
		int remainder = 9 % ((guard - 51) / 51);
		scratchArray = null;
		outgoingOpcode = null;
	}

	final void setBounds(int maxYOffset, int rightOffset, int leftOffset, int originY, int centerX, int bottomOffset,
			int checkValue, int radius, int centerY, int minYOffset, int topOffset) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.originY = originY;
		if (checkValue != 11328)
			this.centerX = -24;
		initCount++;
		// Squaring here lets containsPoint compare squared distances. Radii above 46340 overflow
		// int.
		radiusSquared = radius * radius;
		minY = minYOffset + this.centerY;
		bottomEdge = bottomOffset + this.originY;
		// Subtracting the negated offset is the same as adding it, so maxY is centerY +
		// maxYOffset, as in the constructor.
		maxY = this.centerY - -maxYOffset;
		topEdge = topOffset + this.originY;
		leftEdge = leftOffset + this.centerX;
		rightEdge = this.centerX - -rightOffset;
	}

	// Tests the bounding box first, then the distance from the center against the radius.
	final boolean containsPoint(int x, int yEdge, int y, int mode) {
		containsCallCount++;
		// Each box test returns early, so the distance is computed only for points within every
		// limit.
		if (minY > y || maxY < y)
			return false;
		if (mode < 62)
			setBounds(-1, -60, -18, -53, -115, 119, 55, 99, 36, -97, -94);
		if (yEdge < topEdge || bottomEdge < yEdge)
			return false;
		if (x < leftEdge || x > rightEdge)
			return false;
		int dy = y + -centerY;
		int dx = -centerX + x;
		// A point exactly on the circle counts as outside: with radius 5, dx 3 and dy 4, the test
		// 25 <= 25 returns false.
		if (radiusSquared <= dx * dx + dy * dy)
			return false;
		return true;
	}

	CircleHitbox(int centerY, int originY, int centerX, int radius, int minYOffset, int maxYOffset, int topOffset,
			int bottomOffset, int leftOffset, int rightOffset) {
		this.centerX = centerX;
		radiusSquared = radius * radius;
		this.originY = originY;
		this.centerY = centerY;
		minY = this.centerY + minYOffset;
		topEdge = this.originY - -topOffset;
		bottomEdge = this.originY - -bottomOffset;
		leftEdge = this.centerX - -leftOffset;
		rightEdge = this.centerX + rightOffset;
		maxY = this.centerY + maxYOffset;
	}

	static int zeroCounter = 0;
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(26, 3);
	static int initCount;
	static int containsCallCount;
	static int[] scratchArray = new int[1];

}
