/**
 * Parses a packed record from a byte array: a count byte, then per entry a type byte (6 is stored
 * as 2), a flag byte where only 1 means true, an unsigned short value and a list-length byte, then
 * every list's byte entries. The data is grouped field by field rather than entry by entry, so the
 * reads must keep this order. The static keyTable cache and languageCodes are shared: flushBuffers
 * clears the cache and clearStatics drops both.
 */
final class ConfigDefinition extends LinkedNode {

	static int flushCalls;
	
	static final void flushBuffers(byte b) {
		keyTable.clear(false);
		// Integer division by zero when b + 34 is below 62
		int i = -40 % ((b - -34) / 62);
		flushCalls++;
	}
	
	public static void clearStatics(int i) {
		keyTable = null;
		if (i != 10716)
			keyTable = null;
		languageCodes = null;
	}
	
	int configId;
	int count;
	boolean[] flags;
	int[] values;
	int[][] subValues;
	int[] types;
	
	ConfigDefinition(int i, byte[] data) {
		configId = i;
		StreamBuffer stream = new StreamBuffer(data);
		count = stream.readUnsignedByte();
		flags = new boolean[count];
		values = new int[count];
		subValues = new int[count][];
		types = new int[count];
		for (int typeIndex = 0; count > typeIndex; typeIndex++) {
			types[typeIndex] = stream.readUnsignedByte();
			if (types[typeIndex] == 6)
				types[typeIndex] = 2;
		}
		for (int flagIndex = 0; flagIndex < count; flagIndex++)
			flags[flagIndex] = stream.readUnsignedByte() == 1;
		for (int valueIndex = 0; count > valueIndex; valueIndex++)
			values[valueIndex] = stream.readUnsignedShort();
		for (int listIndex = 0; listIndex < count; listIndex++)
			subValues[listIndex] = new int[stream.readUnsignedByte()];
		for (int listIndex = 0; listIndex < count; listIndex++) {
			for (int entryIndex = 0; entryIndex < subValues[listIndex].length; entryIndex++)
				subValues[listIndex][entryIndex] = stream.readUnsignedByte();
		}
	}

	static KeyedCache keyTable = new KeyedCache(8);

	static String[] languageCodes = { "en", "de", "fr", "pt", "nl" };

}
