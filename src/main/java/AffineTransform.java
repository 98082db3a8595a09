/**
 * Abstract base for transforms that keep an origin and a base scale, all three set once by the
 * constructor; subclasses supply transform and the two matrix-row setters. Two static helpers sit
 * beside it. formatRadix renders an int in a radix from 2 to 36 and adds a leading plus sign to
 * non-negative values when signed output is asked for. loadCollision walks the chunk template grid
 * plane by plane, finds the region whose definition bytes match each chunk's encoded source, and
 * hands those bytes to the map region's loadRegion.
 */
abstract class AffineTransform {

	int baseScale;
	int originY;
	int originX;
	static int defaultScale = 1;
	static int loadCount;
	static int callCount;

	abstract void transform(int x, int y, int z);

	static final String formatRadix(byte b, int radix, int value, boolean signed) {
		callCount++;
		if (b != -120)
			formatRadix((byte) -120, -20, -93, true);
		// Radixes outside 2 to 36 throw before any digit is built.
		if (radix < 2 || radix > 36)
			throw new IllegalArgumentException("Invalid radix:" + radix);
		// Unsigned requests and negative values go straight to Integer.toString, so the minus sign
		// comes from the library and only non-negative signed values get a plus.
		if (!signed || value < 0)
			return Integer.toString(value, radix);
		// Signed form: a leading '+' followed by the digits
		int length = 2;
		// Counts one slot for the plus sign and one per digit; for 255 in radix 16, rest goes 15
		// then 0, so length ends at 3 and the result is "+ff".
		int rest = value / radix;
		while (rest != 0) {
			rest /= radix;
			length++;
		}
		char[] buff = new char[length];
		buff[0] = '+';
		// Digits fill the buffer from the right, and the loop stops at index 0, which holds the
		// plus sign.
		for (int pos = length - 1; pos > 0; pos--) {
			int previous = value;
			value /= radix;
			// This is the remainder of the division; values of 10 and above become lowercase
			// letters, since 87 + 10 is 'a'.
			int digit = previous + -(value * radix);
			if (digit < 10)
				buff[pos] = (char) (48 + digit);
			else
				buff[pos] = (char) (87 + digit);
		}
		String string = new String(buff);
		return string;
	}

	static final void loadCollision(int i, byte[][] definitions,
			MapRegion collision) {
		int unused = 122 % ((-30 - i) / 45);
		loadCount++;
		for (int plane = 0; plane < collision.planeCount; plane++) {
			NoiseTextureGenerator.clearCaches((byte) -106);
			// Both grid axes count 8-tile chunks, so the map dimensions are shifted right by 3.
			for (int regionX = 0; regionX < (MapRegionNode.mapSize >> 3); regionX++) {
				for (int regionY = 0; regionY < (DefinitionHolder.defaultLimit >> 3); regionY++) {
					int flags = ChunkTemplates.templates[plane][regionX][regionY];
					// A template of -1 marks an empty chunk and is skipped.
					if (flags != -1) {
						int type = 3 & flags >> 24;
						// Bits 24 and 25 hold the type; with skipEnvironment set, only type 0
						// chunks load.
						if (!collision.skipEnvironment || type == 0) {
							int rotation = (flags & 6) >> 1;
							int objectId = (flags & 0xffc8db) >> 14;
							int encodedX = (flags >> 3) & 2047;
							// Builds the id from the source coordinates divided by 8; encodedX
							// 3208 and objectId 3224 give 401 + (403 << 8) = 103569.
							int regionId = ((encodedX / 8) + ((objectId / 8) << 8));
							// regionIds and definitions are parallel arrays: the first id that
							// matches and has loaded bytes is used, and break stops the search
							// there.
							for (int regionIdx = 0; RegionList.regionIds.length > regionIdx; regionIdx++) {
								if (regionId == RegionList.regionIds[regionIdx]
										&& definitions[regionIdx] != null) {
									// The low 3 bits of each encoded coordinate select the source
									// chunk inside its region, and times 8 turns that chunk offset
									// into tiles.
									collision
											.loadRegion(
													rotation,
													type,
													regionY * 8,
													(encodedX & 7) * 8,
													(objectId & 7) * 8,
													regionX * 8,
													plane,
													definitions[regionIdx],
													-1,
													ComponentDrawer.renderContext,
													NoiseRenderer.heightClipDatas);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	abstract void setMatrixRow0(int i, byte b, int j);

	abstract void setMatrixRow1(int i, int b, int j);

	AffineTransform(int originX, int baseScale, int originY) {
		this.baseScale = baseScale;
		this.originX = originX;
		this.originY = originY;
	}
}
