/**
 * Holds call counters and shared statics beside a few bit tests, a map zoom setter and a
 * base64-style decoder. decodeBase64 works out the output size from the input length and its
 * trailing characters, then leaves the filling to Base64Writer.decodeInto. setZoomLevel maps a
 * percentage to WorldMapManager.zoom and clears MapZoomState.cachedIndex. releaseStatics nulls the
 * tables that the static block builds, so code that reads them should not run after it.
 */
final class Base64Codec {
	static int zoomCalls;
	static int base64DecodeCalls;
	static int maskCheckCalls;
	static int bitExtractCalls;
	static KeyedCache configKeyTable;
	static int menuY;
	static int zoomState;
	static int flagCheckCalls;
	static IncomingPacket incomingOpcode;
	static int[] signTable;

	static {
		configKeyTable = new KeyedCache(8);
		incomingOpcode = new IncomingPacket(26, 7);
		signTable = new int[] {1, -1, -1, 1};
		zoomState = -50;
	}

	public static void releaseStatics(int divisorSeed) {
		incomingOpcode = null;
		signTable = null;
		int unused = -76 / ((-40 - divisorSeed) / 63);
		configKeyTable = null;
	}

	static final int extractBits(int bits, boolean reset) {
		if (reset) {
			releaseStatics(-103);
		}
		bitExtractCalls++;
		return (bits & 0x3F9AF) >> 11;
	}

	static final boolean testBit15(int bits, int reset, int unusedArg) {
		flagCheckCalls++;
		if (reset != 0) {
			return false;
		}
		// True only when reset is 0 and bit 0x8000 of bits is set.
		if ((0x8000 & bits) == 0) {
			return false;
		}
		return true;
	}

	static final void setZoomLevel(boolean keepState, int zoom) {
		MapZoomState.cachedIndex = -1;
		// Percentages 37, 50, 75, 100 and 200 give zoom 3, 4, 6, 8 and 16. Any other value leaves
		// zoom as it was, but cachedIndex is still cleared.
		if (zoom == 37) {
			WorldMapManager.zoom = 3.0F;
		} else if (zoom == 50) {
			WorldMapManager.zoom = 4.0F;
		} else if (zoom != 75) {
			if (zoom == 100) {
				WorldMapManager.zoom = 8.0F;
			} else if (zoom == 200) {
				WorldMapManager.zoom = 16.0F;
			}
		} else {
			WorldMapManager.zoom = 6.0F;
		}
		zoomCalls++;
		MapZoomState.cachedIndex = -1;
		if (!keepState) {
			zoomState = -59;
		}
	}

	static final boolean hasRenderFlags(int bits, int mask, int minimum) {
		maskCheckCalls++;
		if (minimum != -1) {
			decodeBase64((byte) 57, (String) null);
		}
		// The non-short-circuit | means matchesMask runs on every call. Any set bit within 0x70000
		// also yields true.
		if (!(GridCollision.matchesMask(mask, bits, true) | (0x70000 & bits) != 0) && !BaseOffset.matchesOffsetFlags(bits, (byte) 117, mask)) {
			return false;
		}
		return true;
	}

	static final byte[] decodeBase64(byte mode, String encoded) {
		base64DecodeCalls++;
		int length = encoded.length();
		// Empty input returns an empty array before mode is checked, so any mode works for it.
		if (length == 0) {
			return new byte[0];
		}
		// Rounds length up to a multiple of 4. For example, 6 characters give 8, which means 6
		// output bytes before the trailing checks.
		int paddedLength = length - -3 & ~3;
		int outputLength = 3 * (paddedLength / 4);
		if (mode != 8) {
			return null;
		}
		// ~x != 0 means the mapping is not -1. If the character two before the padded end is
		// missing or unmapped, two bytes are dropped, so 6 characters end with 4 bytes. If only
		// the last character is missing or unmapped, one byte is dropped.
		if (-2 + paddedLength < length && ~EntityNode.getCharMapping(-1, encoded.charAt(paddedLength - 2)) != 0) {
			if (-1 + paddedLength >= length || EntityNode.getCharMapping(-1, encoded.charAt(-1 + paddedLength)) == -1) {
				outputLength--;
			}
		} else {
			outputLength -= 2;
		}
		byte[] bytes = new byte[outputLength];
		Base64Writer.decodeInto(bytes, false, 0, encoded);
		return bytes;
	}
}
