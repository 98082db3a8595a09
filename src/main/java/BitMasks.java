/**
 * A definition loaded by ConfigKeyTableK (its params, opcode 249 as in the other definitions),
 * and shared statics: the low-bit masks used for varbits, the console log lines.
 */
final class BitMasks {
	static IncomingPacket incomingOpcode = new IncomingPacket(3, -2);
	/** masks[n] has the low n + 1 bits set (a varbit spanning bits shift..endBit uses masks[endBit - shift]). */
	static int[] masks = new int[32];
	/** The console lines, newest first (made by ConsoleInit). */
	static String[] messageLog;
	static int jitterY;
	static SceneState sceneState;
	/** The loader handed to InterfaceDefinition.getVectorGraphic, which reads its archive itself. */
	static Object graphicsLoader;
	HashTable paramTable;

	static {
		for (int n = 0; n < 32; n++) {
			// Shifted in long so n = 31 does not overflow: (2L << 31) - 1 casts to -1, all 32
			// bits. For example, n = 3 gives 15.
			masks[n] = (int) ((2L << n) - 1L);
		}
	}

	/** The amount with thousands separators, e.g. 1234567 gives "1,234,567". */
	static final String formatAmount(byte check, int amount) {
		// Locale.US keeps the comma separator whatever the default locale is.
		return String.format(java.util.Locale.US, "%,d", amount);
	}

	final void decode(byte check, StreamBuffer buffer) {
		// Opcode 0 ends the definition; only 249 reads data.
		for (int opcode = buffer.readUnsignedByte(); opcode != 0; opcode = buffer.readUnsignedByte()) {
			if (opcode == 249) {
				paramTable = DefinitionNode.decodeParams(paramTable, buffer);
			}
		}
	}
}
