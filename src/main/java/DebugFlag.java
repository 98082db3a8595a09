/**
 * Holds one definition decoded from an opcode stream. decodeOpcodes reads unsigned-byte opcodes
 * until 0, and decodeOpcode stores each opcode's operands in its field; fields the stream never
 * touches keep the constructor's defaults. pickModelId and matchesId then use the decoded ids: a
 * fixed default id wins, and otherwise pickModelId makes a weighted random choice among the opcode
 * 52 alternatives. The static members are separate shared state: counters, a settings buffer size,
 * the renderer mode, and a helper that forwards to ChatHistoryManager.
 */
final class DebugFlag {
	int op49Value;
	int op4Value;
	int op44Value;
	int op6Value;
	int op37Value;
	int op1Second;
	int op48Value;
	int op35Value;
	int op47Value;
	/**
	 * Up to 12 slots, each filled by an opcode 27 with six signed values; slots never sent stay
	 * null.
	 */
	int transformTable[][];
	/**
	 * Twelve entries from opcode 28, with a byte of 255 stored as -1.
	 */
	int slotMapping[];
	int op26Other;
	int op2Value;
	int op31Value;
	/**
	 * Alternative ids from opcode 52, parallel to weights; null when opcode 52 never appears.
	 */
	int[] pickModelIds;
	int op50Value;
	static int spareCounterA = 0;
	static int launchCount = 0;
	int op34Value;
	int op51Value;
	static int scaleMultiplier = 1;
	int op54X;
	int op46Value;
	int op26Value;
	int op36Value;
	int op3Value = -1;
	// Custom health and timer bar sprite ids, -1 for the defaults (not tied to an opcode).
	int healthBarSprite = -1;
	int timerBarSprite = -1;
	int op40Value;
	int op9Value;
	int op38Value;
	int op5Value;
	static int pickCount = 0;
	int op41Value;
	int op43Value;
	int op45Value;
	int op33Value;
	/**
	 * -1 means no fixed id, which sends pickModelId and matchesId to pickModelIds instead.
	 */
	int defaultModelId;
	int op32Value;
	int op42Value;
	static int spareCounterB = 0;
	int op39Value;
	int op7Value;
	boolean op53Flag;
	static boolean spareFlag = false;
	int op8Value;
	/**
	 * Sum of the opcode 52 weights; pickModelId draws a roll in the range 0 to weightTotal - 1.
	 */
	private int weightTotal;
	static int matchCount = 0;
	int op30Value;
	int op29Value;
	int[] weights;
	int op54Y;
	static int decodeCount = 0;
	static float spareFloat;
	static int decodeOpCount = 0;
	/** The scene has point lights: the tile walk hands each drawn object the lights of its tile (MapRegion.lightGround). */
	static boolean enabled;
	/** The renderer mode saved with the preferences. */
	static int rendererMode;
	/** The debug level. */
	static int level;

	static final void setRendererMode(int mode, boolean apply) {
		rendererMode = mode;
	}

	/** Bytes Preferences.writeSettings writes: 38 bytes, 2 shorts and 1 int. */
	static final int settingsBufferSize(int check) {
		return 46;
	}

	/**
	 * An id of -1 never matches, even when defaultModelId is also -1. Otherwise the result is true
	 * for the default id or for any listed alternative.
	 */
	final boolean matchesId(int id, byte check) {
		++matchCount;
		int unused = -57 % ((32 - check) / 55);
		if (id == -1) {
			return false;
		} else if (this.defaultModelId == id) {
			return true;
		} else {
			if (this.pickModelIds != null) {
				for (int index = 0; this.pickModelIds.length > index; ++index) {
					if (this.pickModelIds[index] == id) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Only adds a chat message: the strings, rank and chatType go to
	 * ChatHistoryManager.addChatMessage together with the fixed arguments -1, null and -73.
	 */
	static final void launchUrl(String url, int rank, String message, String prefix, int chatType, int check, String username) {
		++launchCount;
		ChatHistoryManager.addChatMessage(-1, null, rank, prefix, -73, username, url, chatType, message);
		if (check >= -45) {
			spareFloat = -1.5173049F;
		}

	}

	final int pickModelId(int check) {
		++pickCount;
		if (check != 2733) {
			this.op30Value = 26;
		}

		// ~x is 0 only when x is -1, so this branch runs whenever a default id is set.
		if (~this.defaultModelId != 0) {
			return this.defaultModelId;
		} else if (this.pickModelIds != null) {
			// Weighted random pick among the alternative ids
			int roll = (int) ((double) this.weightTotal * Math.random());

			int index;
			for (index = 0; roll >= this.weights[index]; ++index) {
				roll -= this.weights[index];
			}

			return this.pickModelIds[index];
		} else {
			return -1;
		}
	}

	/**
	 * Unknown opcodes consume no operands in decodeOpcode, so the stream stays aligned only if it
	 * contains just the opcodes decodeOpcode handles.
	 */
	final void decodeOpcodes(StreamBuffer buffer, int check) {
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) {
				++decodeCount;
				int unused = -117 / ((-58 - check) / 49);
				return;
			}

			this.decodeOpcode(buffer, opcode, -117);
		}
	}

	private final void decodeOpcode(StreamBuffer buffer, int opcode, int check) {
		if (check > -97) {
			this.decodeOpcodes(null, -49);
		}

		++decodeOpCount;
		if (opcode == 1) {
			this.defaultModelId = buffer.readUnsignedShort();
			this.op1Second = buffer.readUnsignedShort();
			// Opcode 1 carries two unsigned shorts; 65535 in either becomes -1, the same value the
			// constructor uses for no id.
			if (this.op1Second == 65535) {
				this.op1Second = -1;
			}

			if (this.defaultModelId == 65535) {
				this.defaultModelId = -1;
			}
		} else if (opcode == 2) {
			this.op2Value = buffer.readUnsignedShort();
		} else if (opcode == 3) {
			this.op3Value = buffer.readUnsignedShort();
		} else if (opcode == 4) {
			this.op4Value = buffer.readUnsignedShort();
		} else if (opcode == 5) {
			this.op5Value = buffer.readUnsignedShort();
		} else if (opcode == 6) {
			this.op6Value = buffer.readUnsignedShort();
		} else if (opcode == 7) {
			this.op7Value = buffer.readUnsignedShort();
		} else if (opcode == 8) {
			this.op8Value = buffer.readUnsignedShort();
		} else if (opcode == 9) {
			this.op9Value = buffer.readUnsignedShort();
		} else if (opcode == 26) {
			// Each byte is multiplied by 4, so a value of 0–255 becomes 0–1020.
			this.op26Value = (short) (4 * buffer.readUnsignedByte());
			this.op26Other = (short) (buffer.readUnsignedByte() * 4);
		} else if (opcode == 27) {
			if (this.transformTable == null) {
				// The table is created on the first opcode 27 and kept for later ones, so several
				// slots can be filled; the slot byte must be below 12.
				this.transformTable = new int[12][];
			}

			int slot = buffer.readUnsignedByte();
			this.transformTable[slot] = new int[6];

			for (int index = 0; index < 6; ++index) {
				this.transformTable[slot][index] = buffer.readShort(2);
			}
		} else if (opcode == 28) {
			// A later opcode 28 replaces any earlier mapping completely.
			this.slotMapping = new int[12];

			for (int index = 0; index < 12; ++index) {
				this.slotMapping[index] = buffer.readUnsignedByte();
				if (this.slotMapping[index] == 255) {
					this.slotMapping[index] = -1;
				}
			}
		} else if (opcode == 29) {
			this.op29Value = buffer.readUnsignedByte();
		} else if (opcode == 30) {
			this.op30Value = buffer.readUnsignedShort();
		} else if (opcode == 31) {
			this.op31Value = buffer.readUnsignedByte();
		} else if (opcode == 32) {
			this.op32Value = buffer.readUnsignedShort();
		} else if (opcode == 33) {
			this.op33Value = buffer.readShort(2);
		} else if (opcode == 34) {
			this.op34Value = buffer.readUnsignedByte();
		} else if (opcode == 35) {
			this.op35Value = buffer.readUnsignedShort();
		} else if (opcode == 36) {
			this.op36Value = buffer.readShort(2);
		} else if (opcode == 37) {
			this.op37Value = buffer.readUnsignedByte();
		} else if (opcode == 38) {
			this.op38Value = buffer.readUnsignedShort();
		} else if (opcode == 39) {
			this.op39Value = buffer.readUnsignedShort();
		} else if (opcode == 40) {
			this.op40Value = buffer.readUnsignedShort();
		} else if (opcode == 41) {
			this.op41Value = buffer.readUnsignedShort();
		} else if (opcode == 42) {
			this.op42Value = buffer.readUnsignedShort();
		} else if (opcode == 43) {
			this.op43Value = buffer.readUnsignedShort();
		} else if (opcode == 44) {
			this.op44Value = buffer.readUnsignedShort();
		} else if (opcode == 45) {
			this.op45Value = buffer.readUnsignedShort();
		} else if (opcode == 46) {
			this.op46Value = buffer.readUnsignedShort();
		} else if (opcode == 47) {
			this.op47Value = buffer.readUnsignedShort();
		} else if (opcode == 48) {
			this.op48Value = buffer.readUnsignedShort();
		} else if (opcode == 49) {
			this.op49Value = buffer.readUnsignedShort();
		} else if (opcode == 50) {
			this.op50Value = buffer.readUnsignedShort();
		} else if (opcode == 51) {
			this.op51Value = buffer.readUnsignedShort();
		} else if (opcode == 52) {
			// A count byte is followed by that many pairs of an unsigned short id and a weight
			// byte.
			int count = buffer.readUnsignedByte();
			this.weights = new int[count];
			this.pickModelIds = new int[count];

			for (int index = 0; count > index; ++index) {
				this.pickModelIds[index] = buffer.readUnsignedShort();
				int weight = buffer.readUnsignedByte();
				this.weights[index] = weight;
				this.weightTotal += weight;
			}
		} else if (opcode == 53) {
			// Opcode 53 carries no operand; its presence alone clears the flag, which the
			// constructor sets to true.
			this.op53Flag = false;
		} else if (opcode == 54) {
			// Each byte is shifted left by 6, which multiplies it by 64; for example, 3 becomes
			// 192.
			this.op54X = buffer.readUnsignedByte() << 6;
			this.op54Y = buffer.readUnsignedByte() << 6;
		}

	}

	/**
	 * Most operand fields start at -1, the value opcode 1 uses for 65535; the rest start at 0, and
	 * op53Flag starts true.
	 */
	public DebugFlag() {
		this.op32Value = 0;
		this.op54Y = 0;
		this.op45Value = -1;
		this.op53Flag = true;
		this.weightTotal = 0;
		this.op39Value = -1;
		this.op8Value = -1;
		this.op35Value = 0;
		this.op5Value = -1;
		this.op31Value = 0;
		this.op26Value = 0;
		this.op36Value = 0;
		this.op38Value = -1;
		this.op40Value = -1;
		this.op4Value = -1;
		this.op34Value = 0;
		this.op48Value = -1;
		this.weights = null;
		this.op42Value = -1;
		this.defaultModelId = -1;
		this.op54X = 0;
		this.op29Value = 0;
		this.op41Value = -1;
		this.op47Value = -1;
		this.op43Value = -1;
		this.pickModelIds = null;
		this.op44Value = -1;
		this.op26Other = 0;
		this.op6Value = -1;
		this.op37Value = -1;
		this.op9Value = -1;
		this.op7Value = -1;
		this.op46Value = -1;
		this.op49Value = -1;
		this.op51Value = -1;
		this.op33Value = 0;
		this.op50Value = -1;
		this.op1Second = -1;
		this.op30Value = 0;
		this.op2Value = -1;
	}
}
