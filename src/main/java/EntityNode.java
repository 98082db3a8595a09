/**
 * Linked node wrapping a SceneEntity target, with static helpers that set the clip bounds read by
 * BufferPoolNode.drawClippedRect, send a short value packet, map characters through CharTable and
 * compute smoothed noise.
 */
final class EntityNode extends LinkedNode {
	static int smoothCount;
	static int packetCount;
	static int lookupCount;
	static InterfaceRedrawFlags interfaceRedrawFlags;
	static int flagState;
	static Sprite[] spriteArray;
	static int sendMode;
	SceneEntity target;
	static int clipCount;

	/**
	 * minPlane is stored as the clip's lower y bound, so drawClippedRect compares y1 against it.
	 */
	static final void setClipBounds(int flag, int minPlane, int maxY, int maxX, int minX) {
		clipCount++;
		ClipBounds.maxX = maxX;
		ClipExtent.maxY = maxY;
		OutgoingPacket.clipMinX = minX;
		ClipOrigin.minPlane = minPlane;
		if (flag <= 3)
			flagState = -63;
	}

	public static void releaseCache(byte mode) {
		spriteArray = null;
		interfaceRedrawFlags = null;
		if (mode > -45)
			flagState = -114;
	}

	EntityNode(SceneEntity target) {
		this.target = target;
	}

	static final void sendValuePacket(int mode) {
		packetCount++;
		ColourSpriteOperation.createPacket((byte) 118, PacketOpcodes.valueOpcode);
		RenderReset.valuePacketCount++;
		if (mode != 1)
			releaseCache((byte) 20);
		// The packet is created with valueOpcode before startIndex is written as its short
		// payload.
		MapBaseX.outgoing.writeShort(IndexState.startIndex);
	}

	static final int getCharMapping(int a, char cha) {
		lookupCount++;
		// Characters beyond the mapping table yield -1.
		if (a >= ~cha && cha < CharTable.mappings.length)
			return CharTable.mappings[cha];
		return -1;
	}

	// Weighted 3x3 average: corners count 1/16, edges 1/8, centre 1/4.
	static final int smoothNoise(int x, int y, boolean aaa) {
		if (!aaa)
			getCharMapping(7, '\u0011');
		smoothCount++;
		// Despite the name, this sums the four diagonal neighbours, and vertical sums the four
		// edge neighbours. Division happens on the sums, so with every noise value 16 the result
		// is 16/4 + 64/16 + 64/8 = 4 + 4 + 8 = 16.
		int horizontal = (NoiseGenerator.noise(x - 1, 133981816, -1 + y) - -NoiseGenerator
				.noise(x - 1, 133981816, y - -1) - (-NoiseGenerator.noise(1 + x, 133981816, y - 1)
				+ -NoiseGenerator.noise(x - -1, 133981816, 1 + y)));
		int vertical = (NoiseGenerator.noise(x, 133981816, -1 + y)
				- -NoiseGenerator.noise(x, 133981816, 1 + y) + (NoiseGenerator.noise(-1 + x, 133981816, y)
				- -NoiseGenerator.noise(1 + x, 133981816, y)));
		return (NoiseGenerator.noise(x, 133981816, y) / 4 + horizontal / 16 - -(vertical / 8));
	}
	
	static {
		flagState = 0;
		sendMode = 1;
	}
}
