/*
 * Static helpers that share no state with each other: one frees a loaded interface group's cached
 * definitions, one tests a tile flag bit, one orders two strings with case folding and character
 * expansion, and one wraps a socket. Each bumps its own call counter.
 */
import java.io.IOException;
import java.net.Socket;

final class GameUtils {

	static int flagCount = 0;
	static int releaseCalls;
	static int blockedCalls;
	static int compareCalls;
	static int openSocketCalls;

	/**
	 * ~index != 0 skips index -1. offset must keep (4 - offset) / 52 nonzero (56 gives -1);
	 * offsets from -47 to 55 throw ArithmeticException after the two arrays are cleared but before
	 * the loaded flag resets.
	 */
	static final void releaseModelSlot(int offset, int index) {
		releaseCalls++;
		if (~index != 0
				&& InterfaceState.loadedGroups[index]) {
			ConfigKeyTableC.idx3.discard(index, (byte) 79);
			ComponentRegistry.interfaceDefinitions[index] = null;
			RuntimeExceptionWrapper.componentsCopy[index] = null;
			int guard = 22 % ((4 - offset) / 52);
			InterfaceState.loadedGroups[index] = false;
		}
	}

	static final boolean isBlocked(int x, int check, int y) {
		blockedCalls++;
		if (check != 3550)
			compareIgnoreCase(null, 73, 22, null);
		// Tests the bit with value 2 (bridge) in TileSettings.tileFlags[1], indexed x then y.
		return (TileSettings.tileFlags[1][x][y] & 2) != 0;
	}

	/**
	 * Neither string may be null. The first pass compares normalized, expanded characters ignoring
	 * case, returning -1 or 1 when one side runs out first, or the CharOrder index difference at
	 * the first mismatch.
	 */
	static final int compareIgnoreCase(String str, int mode,
			int seed, String other) {
		compareCalls++;
		int length = str.length();
		int otherLength = other.length();
		int itrStr = 0;
		int itrOther = 0;
		char upperStr = '\0';
		char upperThis = '\0';

		while (itrStr - upperStr < length || otherLength > -upperThis + itrOther) {
			char charStr;
			char charOther;
			if (length <= -upperStr + itrStr)
				return -1;
			if (otherLength <= -upperThis + itrOther)
				return 1;

			// A character may expand into two; the second one is held
			// back and compared in the next round.
			if (upperStr != 0) {
				charStr = upperStr;
				upperStr = 0;
			} else
				charStr = str.charAt(itrStr++);
			if (upperThis != 0) {
				charOther = upperThis;
				upperThis = 0;
			} else
				charOther = other.charAt(itrOther++);
			upperStr = CharNormalizer.expansionChar((byte) -85, charStr);
			upperThis = CharNormalizer.expansionChar((byte) -85,
					charOther);

			charStr = CharNormalizer.normalize(64, charStr, mode);
			charOther = CharNormalizer.normalize(seed ^ 0x19, charOther,
					mode);
			if (charOther == charStr || Character.toUpperCase(charStr) == Character
					.toUpperCase(charOther))
				continue;

			charStr = Character.toLowerCase(charStr);
			charOther = Character.toLowerCase(charOther);
			if (charStr != charOther) {
				return CharOrder.charToIndex(seed ^ 0x3708, mode,
						charStr)
						- CharOrder.charToIndex(14088,
								mode, charOther);
			}
		}

		// Reached only when the expanded pass found no difference; mode 2 compares from the end,
		// so length 5 starts at index 4.
		int minLength = Math.min(length, otherLength);
		for (itrStr = 0; minLength > itrStr; itrStr++) {
			char charStr;
			char charOther;

			int strIndex;
			int otherIndex;

			if (mode == 2) {
				strIndex = length + (-1 - itrStr);
				otherIndex = otherLength - 1 + -itrStr;
			} else {
				otherIndex = itrStr;
				strIndex = itrStr;
			}
			charStr = str.charAt(strIndex);
			charOther = other.charAt(otherIndex);

			if (charStr == charOther
					|| Character.toUpperCase(charStr) == Character
							.toUpperCase(charOther))
				continue;

			charStr = Character.toLowerCase(charStr);
			charOther = Character.toLowerCase(charOther);
			if (charOther != charStr)
				return (CharOrder.charToIndex(14088,
						mode, charStr) - CharOrder.charToIndex(
						14088, mode, charOther));
		}

		// The longer string sorts after (lengths 5 and 3 give 2); only equal lengths reach the
		// case-sensitive pass, where "ab" and "AB" are ordered by the CharOrder index of 'a'
		// against 'A'.
		int lengthDiff = -otherLength + length;
		if (lengthDiff != 0)
			return lengthDiff;

		for (int j = 0; minLength > j; j++) {
			char charStr = str.charAt(j);
			char charOther = other.charAt(j);

			if (charOther != charStr)
				return (CharOrder.charToIndex(14088,
						mode, charStr)
						- CharOrder.charToIndex(
								14088, mode, charOther));
		}
		return 0;
	}

	static final OpcodeTable65 openSocketStream(Socket socket,
			int check, int size) throws IOException {
		// Any check other than -2593 returns null without creating a connection.
		if (check != -2593)
			return null;
		openSocketCalls++;
		return new SocketConnection(socket, size);
	}
}
