/**
 * Keeps a table of int or string values under int keys, read from an opcode stream, and answers
 * lookups with defaults when the table or key is missing. readSettings feeds each opcode to
 * readEntry until a 0 opcode: opcodes 5 and 6 fill the table, 3 and 4 set the defaults, 1 and 2
 * the two chars. The reverse index reverseEntries is built on the first hasStringKey or hasIntKey
 * call and reused afterwards. A static method stores the settings string and, under an applet,
 * writes it as a browser cookie through a JavaScript call.
 */
final class SettingsStore {

	HashTable entries;
	char keyChar;
	private int defaultInt;
	char valueChar;
	private String defaultString;
	static FrameCounter frameCounter;
	private HashTable reverseEntries;
	static IncomingPacket incomingPacket;
	static int buildIndexCalls;
	static int readEntryCalls;
	static int getStringCalls;
	static int notifyCalls;
	static int getIntCalls;
	static int hasStringCalls;
	static int readSettingsCalls;
	static int hasIntCalls;
	static int lastIndex;
	static int rebuildCalls;
	static int saveCalls;
	static float checkFloat;
	private static char[] base64Chars = new char[64];
	static {
		// Base64 alphabet: A-Z, a-z, 0-9, '+', '/'
		for (int i = 0; i < 26; i++)
			base64Chars[i] = (char) (65 + i);
		// 71 + 26 = 97 ('a'), so slots 26..51 hold a..z; below, 52 + 48 - 52 = 48 ('0').
		for (int i = 26; i < 52; i++)
			base64Chars[i] = (char) (71 + i);
		for (int i = 52; i < 62; i++)
			base64Chars[i] = (char) (i + 48 - 52);
		base64Chars[62] = '+';
		base64Chars[63] = '/';
		SettingsStore.incomingPacket = new IncomingPacket(14, 1);
		lastIndex = -1;
	}

	final int getIntSetting(int key, boolean valid) {
		getIntCalls++;
		// A null table returns defaultInt before valid is checked; valid false then returns 22
		// without a lookup.
		if (entries == null)
			return defaultInt;
		if (!valid)
			return 22;
		IntegerNode node = ((IntegerNode) (entries.get(73, key)));
		if (node == null)
			return defaultInt;
		return node.value;
	}

	/**
	 * Keys the index by each entry's int value and stores the original key as the new node's id,
	 * so hasIntKey asks whether any entry holds the given number as its value.
	 */
	private final void rebuildLookup(boolean valid) {
		reverseEntries = new HashTable(entries.size(0));
		rebuildCalls++;
		if (!valid)
			rebuildLookup(true);
		for (IntegerNode node = ((IntegerNode) (entries
				.first(-29))); node != null; node = (IntegerNode) entries
				.next(0)) {
			IntegerNode copy = new IntegerNode((int) node.uid);
			reverseEntries.put(node.value, -116, copy);
		}
	}

	final String getStringSetting(int check, int key) {
		getStringCalls++;
		if (check != 62)
			valueChar = 'F';
		if (entries == null)
			return defaultString;
		StringNode node = ((StringNode) (entries.get(85, key)));
		if (node == null)
			return defaultString;
		return node.text;
	}

	final boolean hasStringKey(int check, String value) {
		hasStringCalls++;
		if (entries == null)
			return false;
		if (reverseEntries == null)
			buildStringIndex((byte) -86);
		if (check != -4628)
			hasStringKey(-4628, null);
		// Walks every node sharing the value's hash and compares text with equals, so a matching
		// hash alone is not a match.
		for (StringIdNode node = ((StringIdNode) (reverseEntries
				.get(90, StringHashNode.hashOf(false, value)))); node != null; node = (StringIdNode) reverseEntries
				.nextWithKey(-1)) {
			if (node.text.equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Opcodes above 6 read no further bytes. For 5 and 6 a count is followed by that many int
	 * keys, each with a string (5) or int (6) value; the table is replaced, not merged.
	 */
	private final void readEntry(StreamBuffer buffer, int opcode, byte check) {
		if (check != -62)
			SettingsStore.checkFloat = -0.46905258F;
		if (opcode == 1) {
			keyChar = (WorldMapElementDefinition.decodeChar(buffer.readByte(false),
					-161));
		} else if (opcode != 2) {
			if (opcode != 3) {
				if (opcode == 4)
					defaultInt = buffer.readInt();
				else if (opcode == 5 || opcode == 6) {
					int count = buffer.readUnsignedShort();
					entries = new HashTable(
							OpcodeTable47.capacityFor((byte) -116, count));
					for (int j = 0; count > j; j++) {
						int key = buffer.readInt();
						LinkedNode node;
						if (opcode != 5)
							node = new IntegerNode(buffer.readInt());
						else
							node = new StringNode(
									buffer.readString());
						entries.put(key, check ^ 0x7d, node);
					}
				}
			} else
				defaultString = buffer.readString();
		} else {
			valueChar = (WorldMapElementDefinition.decodeChar(buffer.readByte(false),
					-161));
		}
		readEntryCalls++;
	}

	final void readSettings(byte check, StreamBuffer buffer) {
		if (check < -42) {
			readSettingsCalls++;
			for (;;) {
				int opcode = buffer.readUnsignedByte();
				// Zero ends the block; nothing is read unless check is below -42.
				if (opcode == 0)
					break;
				readEntry(buffer, opcode, (byte) -62);
			}
		}
	}

	static final void notifyListeners(int check) {
		// Throws ArithmeticException when (54 - check) / 35 is 0, i.e. check from 20 to 88; check
		// 19 gives 35 / 35 = 1 and passes. Every array element must be non-null.
		int guard = -71 % ((54 - check) / 35);
		notifyCalls++;
		if (SceneStateReset.refreshables != null) {
			Refreshable[] refreshables = SceneStateReset.refreshables;
			for (int j = 0; j < refreshables.length; j++) {
				Refreshable refreshable = refreshables[j];
				refreshable.refresh(114);
			}
		}
	}

	/**
	 * Keys each entry by the hash of its text and stores the text with the original key, which is
	 * what hasStringKey walks.
	 */
	private final void buildStringIndex(byte check) {
		buildIndexCalls++;
		reverseEntries = new HashTable(entries.size(0));
		for (StringNode node = ((StringNode) (entries
				.first(-28))); node != null; node = (StringNode) entries
				.next(check + 86)) {
			StringIdNode idNode = new StringIdNode(
					node.text, (int) node.uid);
			reverseEntries.put(
					StringHashNode.hashOf(false, node.text),
					11, idNode);
		}
		if (check != -86)
			hasIntKey(17, (byte) 35);
	}

	final boolean hasIntKey(int key, byte check) {
		hasIntCalls++;
		if (entries == null)
			return false;
		if (check != 28)
			base64Chars = null;
		if (reverseEntries == null)
			rebuildLookup(true);
		if ((IntegerNode) reverseEntries.get(104, key) == null) {
			return false;
		}
		return true;
	}

	public static void clearStatics(int check) {
		if (check <= -79) {
			frameCounter = null;
			base64Chars = null;
			incomingPacket = null;
		}
	}

	/**
	 * LaunchParameters.settings is updated first, so the value is kept even with no applet or when
	 * setting the cookie fails.
	 */
	static final void saveSettingsCookie(int check, String settings) {
		saveCalls++;
		LaunchParameters.settings = settings;
		if (AppletHolder.applet != null) {
			try {
				String prefix = (AppletHolder.applet
						.getParameter("cookieprefix"));
				String host = (AppletHolder.applet
						.getParameter("cookiehost"));
				String cookie = (prefix + "settings=" + settings
						+ "; version=1; path=/; domain=" + host);
				String fullCookie;
				// Non-empty settings expire 94,608,000,000 ms past the synced time, matching
				// Max-Age 94,608,000 seconds (1095 days); empty settings get a 1970 expiry and
				// Max-Age 0, so the browser deletes the cookie.
				if (settings.length() != 0)
					fullCookie = (cookie
							+ "; Expires="
							+ CookieDate.format(
									10,
									SceneGridReset.getSyncedTime(0)
											+ 94608000000L) + "; Max-Age="
							+ 94608000L);
				else
					fullCookie = (cookie
							+ "; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0");
				// Escape the value so it stays inside the script's string literal.
				String escaped = fullCookie.replace("\\", "\\\\").replace(
						"\"", "\\\"");
				AppletCall.eval(
						"document.cookie=" + "\"" + escaped + "\"",
						AppletHolder.applet, 22340);
				if (check < 72)
					base64Chars = null;
			} catch (Throwable throwable) {
				// Failures to set the cookie are ignored.
			}
		}
	}

	public SettingsStore() {
		// Without opcode 3, getStringSetting returns the four-letter text "null", not a null
		// reference.
		defaultString = "null";
	}
}
