/*
 * Holds the local player and client info; resetLocalState clears the player, and clears the client
 * info only for 255. buildMipmaps uploads a texture with its mipmap chain through OpenGL. It sends
 * the given pixels as level 0, then halves them by averaging and uploads each result as the next
 * level, until the smaller side reaches 1.
 */
import jaggl.OpenGL;

final class GameWorld {
	
    public static void resetLocalState(int dummy) {
        myPlayer = null;
        if(dummy == 255) {
            clientInfo = null;
        }
    }
 
	static ClientInfo clientInfo;
    static Player myPlayer;
    static int buildMipmapCalls;
	static float mipmapScale;
	
	/**
	 * Each side must be a power of two when positive, and format must equal 32993, or
	 * IllegalArgumentException is thrown. After the first half-size level the buffers swap, so the
	 * caller's data array is reused as scratch. It is overwritten once three or more levels are
	 * produced.
	 */
	static final void buildMipmaps(byte dummy, int width, int internalFormat, int target, int type, int format, int height, int[] data) {
		buildMipmapCalls++;
		if (width > 0 && !IntMath.isPowerOfTwo(width, (byte) -124)) {
			throw new IllegalArgumentException("");
		}
		if(height > 0 && !IntMath.isPowerOfTwo(height, (byte) -112)) {
			throw new IllegalArgumentException("");
		}
		if(format != 32993) {
			throw new IllegalArgumentException("");
		}
		int level = 0;
		// The loop stops on the smaller side: 8x4 uploads 8x4, 4x2 and 2x1, never 1x1.
		int minSize = width < height ? width : height;
		if(dummy != 67) {
			mipmapScale = 1.4360183F;
		}
		int halfWidth = width >> 1;
		int halfHeight = height >> 1;
		int[] source = data;
		int[] dest = new int[halfWidth * halfHeight];

		for (;;)
		{
			OpenGL.glTexImage2Di(target, level, internalFormat, width, height, 0, format, type, source, 0);
			if (minSize <= 1)
				break;
			int destIndex = 0;
			int topRow = 0;
			int bottomRow = topRow + width;
			// Each pixel of the next level averages a 2x2 block of the current level.
			for (int y = 0; y < halfHeight; y++) {
				for (int x = 0; x < halfWidth; x++) {
					int topLeft = source[topRow++];
					int bottomLeft = source[bottomRow++];
					int topRight = source[topRow++];
					int green = 0xff & topLeft >> 8;
					int bottomRight = source[bottomRow++];
					dest[destIndex++] = BitMath.bitwiseOr(BitMath.bitwiseOr(BitMath.and(green
							+ (topRight >> 8 & 0xff) + (bottomLeft >> 8 & 0xff) + (0xff & bottomRight >> 8) << 6, 65280),
							BitMath.bitwiseOr(BitMath.and(((0xffc3a8 & topLeft) >> 16)
							+ ((0xff25dd & topRight) >> 16) + (0xff & bottomLeft >> 16) + (bottomRight >> 16 & 0xff), 1020) << 14,
							BitMath.and((topLeft >> 24 & 0xff) + (0xff & topRight >> 24) + (bottomLeft >> 24 & 0xff)
							+ (bottomRight >> 24 & 0xff) << 22, -16777216))),
							BitMath.and(1020, (0xff & topLeft) + (0xff & topRight) + (bottomLeft & 0xff) + (0xff & bottomRight)) >> 2);
				}
				topRow += width;
				bottomRow += width;
			}

			int[] tmp = dest;
			dest = source;
			width = halfWidth;
			height = halfHeight;
			source = tmp;
			minSize >>= 1;
			level++;
			halfHeight >>= 1;
			halfWidth >>= 1;
		}

    }
}
