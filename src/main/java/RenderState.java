/**
 * Linked node holding one item's render handles and geometry, plus static helpers for radix
 * parsing and camera adjustment. clearReferences drops the buffer, texture, program and settings
 * references, and release nulls the shared listener and stack arrays.
 */
final class RenderState extends LinkedNode {
	static boolean dirty;
	static Listener[] listeners = new Listener[75];

	static int version = 1;

	static int releaseCount;

	static int tickCount;

	BufferNode bufferHandle;

	int state;

	ClientRenderSettings settings;

	TextureNode textureHandle;

	ProgramNode program;

	int depth;

	int sortKey;

	static int count = 0;

	static int parseCount;

	int offsetY;

	int rowCount;

	int slotIndex;

	int scaleY;

	int minX;

	int scaleX;

	int offsetX;

	int height;

	int flags;

	int maxY;

	int clipY;

	int minY;

	int width;

	static int loadCount;

	static int[] stack = new int[32];

	static boolean scrolling = false;

	int clipX;

	public static void release(int guard) {
		listeners = null;
		stack = null;
		if (guard != 15284) {
			release(15284);
		}
	}

	static final int parseRadixInt(boolean allowPlus, int radix, String string, byte guard) {
		parseCount++;
		if ((radix >= 2) && (radix <= 36)) {
			boolean negative = false;
			boolean success = false;
			int result = 0;
			int check = -113 / ((guard + 72) / 49);
			int length = string.length();
			for (int offset = 0; offset < length; offset++) {
				int chr = string.charAt(offset);
				// A sign is accepted only as the first character: '-' marks the value negative,
				// and '+' is skipped only when allowPlus is set.
				if (offset == 0) {
					if (chr == 45) {
						negative = true;
						continue;
					}
					if ((chr == 43) && (allowPlus)) {
						continue;
					}
				}
				if ((chr >= 48) && (chr <= 57)) {
					chr -= 48;
				} else if ((chr >= 65) && (chr <= 90)) {
					chr -= 55;
				} else if ((chr >= 97) && (chr <= 122)) {
					chr -= 87;
				} else {
					throw new NumberFormatException();
				}
				if (chr >= radix) {
					throw new NumberFormatException();
				}
				// Each digit is added with the sign already applied, so the value builds
				// negatively and Integer.MIN_VALUE stays reachable; "-7f" in radix 16 gives -7,
				// then -7 * 16 - 15 = -127.
				if (negative) {
					chr = -chr;
				}
				int next = result * radix - -chr;
				// Overflow check
				if (next / radix != result) {
					throw new NumberFormatException();
				}
				result = next;
				success = true;
			}
			// An empty string or a lone sign leaves success false, so it throws.
			if (!success) {
				throw new NumberFormatException();
			}
			return result;
		}
		throw new IllegalArgumentException("Invalid radix:" + radix);
	}

	static final void updateScrollState(int guard) {
		tickCount++;
		// The body runs only while locked is false, so repeated calls do nothing until something
		// else clears it.
		if (!CameraControl.locked) {
			CameraControl.locked = true;
			if (ClientPreferences.settings.snapCamera) {
				// Subtracts 65 and clears the low seven bits, e.g. 300 becomes 235 and then 128.
				CameraYaw.angle = -65 + (int) CameraYaw.angle & ~0x7f;
			} else {
				// Moves the tilt halfway toward -24, e.g. 0 becomes -12.
				CameraTilt.angle += (-24.0F - CameraTilt.angle) / 2.0F;
			}
			CameraUpdate.pending = true;
			int check = -9 % ((guard - 22) / 56);
		}
	}

	final void clearReferences(int guard) {
		if (guard != 48) {
			sortKey = 119;
		}
		program = null;
		textureHandle = null;
		settings = null;
		releaseCount++;
		bufferHandle = null;
	}
}
