/**
 * Checks whether an instance is the token held in either of two holder fields, and matches opcodes
 * against a fixed set; the checks bump static call counters.
 */
final class ActiveToken {
	final boolean isActiveInstance(int arg1) {
		int unusedDivisor = -114 % ((arg1 - 8) / 49);
		activeCheckCount++;
		return CacheHolder.activeToken == this | TokenHolder.activeToken == this;
	}

	@Override
	public final String toString() {
		toStringCount++;
		throw new IllegalStateException();
	}

	public static void clearCachedState(byte arg0) {
		if (arg0 != 118) {
			stateCounter = 17;
		}
		cachedTokenState = null;
	}

	public ActiveToken() {
	}

	static final boolean isSpecialOpcode(int opcode, int arg1) {
		specialCheckCount++;
		// Besides the listed codes, arg1 matches when it equals the bitwise complement of the
		// opcode, so arg1 -101 accepts opcode 100.
		if (opcode == 17 || opcode == 45 || opcode == 44 || opcode == 8
			|| opcode == 1012 || ~opcode == arg1 || opcode == 1006) {
			return true;
		}
		return false;
	}

	static int activeCheckCount;
	static TokenState cachedTokenState;
	static int toStringCount;
	static int specialCheckCount;
	static int stateCounter;
	static int defaultCounter = 0;
}
