/**
 * A text shown to the player in each client language (index = ClientConstants2.language;
 * 0 English). A language without its own text shows the English one.
 */
final class ClientBusyState {

	// Texts of the startup loading stages (ContainerType): FIRST while a stage runs, SECOND
	// once it is done, STATE for both.
	static ClientBusyState TYPE_0_FIRST = new ClientBusyState("Allocating memory");
	/**
	 * The FIRST and SECOND pairs differ only in wording. Every constant in this class is built
	 * from a single English string, so getText returns that string for every language.
	 */
	static ClientBusyState TYPE_0_SECOND = new ClientBusyState("Allocated memory");
	static ClientBusyState TYPE_1_STATE = new ClientBusyState("Preparing game data");
	/**
	 * Some texts end in " - " and others do not. getText returns each exactly as written, trailing
	 * space included, so anything joined after it needs no separator of its own.
	 */
	static ClientBusyState TYPE_2_FIRST = new ClientBusyState("Connecting to update server - ");
	static ClientBusyState TYPE_2_SECOND = new ClientBusyState("Connected to update server");
	static ClientBusyState TYPE_3_STATE = new ClientBusyState("Checking for updates - ");
	static ClientBusyState TYPE_4_FIRST = new ClientBusyState("Loading animation data - ");
	static ClientBusyState TYPE_4_SECOND = new ClientBusyState("Loaded animation data");
	static ClientBusyState TYPE_5_STATE = new ClientBusyState("Checking graphics memory - ");
	static ClientBusyState TYPE_6_STATE = new ClientBusyState("Preparing graphics");
	/**
	 * TYPE_7 has only a SECOND text, with no FIRST counterpart in this class.
	 */
	static ClientBusyState TYPE_7_SECOND = new ClientBusyState("Prepared game data");
	static ClientBusyState TYPE_8_FIRST = new ClientBusyState("Opening archives");
	static ClientBusyState TYPE_8_SECOND = new ClientBusyState("Opened archives");
	static ClientBusyState TYPE_10_STATE = new ClientBusyState("Preparing map");
	static ClientBusyState TYPE_11_FIRST = new ClientBusyState("Loading settings - ");
	static ClientBusyState TYPE_11_SECOND = new ClientBusyState("Loaded settings");
	static ClientBusyState TYPE_12_FIRST = new ClientBusyState("Loading defaults - ");
	static ClientBusyState TYPE_12_SECOND = new ClientBusyState("Loaded defaults");
	static ClientBusyState TYPE_13_FIRST = new ClientBusyState("Loading OpenGL library - ");
	static ClientBusyState TYPE_13_SECOND = new ClientBusyState("Loaded OpenGL library");
	static ClientBusyState TYPE_14_FIRST = new ClientBusyState("Loading DirectX library - ");
	static ClientBusyState TYPE_14_SECOND = new ClientBusyState("Loaded DirectX library");
	static ClientBusyState TYPE_15_FIRST = new ClientBusyState("Loading system library - ");
	static ClientBusyState TYPE_15_SECOND = new ClientBusyState("Loaded system library");
	static ClientBusyState TYPE_16_FIRST = new ClientBusyState("Loading software renderer - ");
	static ClientBusyState TYPE_16_SECOND = new ClientBusyState("Loaded software renderer");
	static ClientBusyState TYPE_17_FIRST = new ClientBusyState("Loading native helper - ");
	static ClientBusyState TYPE_17_SECOND = new ClientBusyState("Loaded native helper");
	static ClientBusyState TYPE_18_FIRST = new ClientBusyState("Loading hardware renderer");
	static ClientBusyState TYPE_18_SECOND = new ClientBusyState("Loaded hardware renderer");
	static ClientBusyState TYPE_19_FIRST = new ClientBusyState("Loading fonts");
	static ClientBusyState TYPE_19_SECOND = new ClientBusyState("Loaded fonts");
	static ClientBusyState TYPE_20_FIRST = new ClientBusyState("Loading list data - ");
	static ClientBusyState TYPE_20_SECOND = new ClientBusyState("Loaded list data");
	static ClientBusyState TYPE_21_FIRST = new ClientBusyState("Loading config - ");
	static ClientBusyState TYPE_21_SECOND = new ClientBusyState("Loaded config");
	static ClientBusyState TYPE_22_FIRST = new ClientBusyState("Loading sprites - ");
	static ClientBusyState TYPE_22_SECOND = new ClientBusyState("Loaded sprites");
	static ClientBusyState TYPE_23_FIRST = new ClientBusyState("Loading text compression");
	static ClientBusyState TYPE_23_SECOND = new ClientBusyState("Loaded text compression");
	static ClientBusyState TYPE_24_FIRST = new ClientBusyState("Loading interfaces - ");
	static ClientBusyState TYPE_24_SECOND = new ClientBusyState("Loaded interfaces");
	static ClientBusyState TYPE_25_FIRST = new ClientBusyState("Loading scripts - ");
	static ClientBusyState TYPE_25_SECOND = new ClientBusyState("Loaded scripts");
	static ClientBusyState TYPE_26_FIRST = new ClientBusyState("Loading animations - ");
	static ClientBusyState TYPE_26_SECOND = new ClientBusyState("Loaded animations");
	static ClientBusyState TYPE_27_STATE = new ClientBusyState("Loading world map");
	static ClientBusyState TYPE_28_STATE = new ClientBusyState("Preparing title screen");
	static ClientBusyState TYPE_29_STATE = new ClientBusyState("Starting");
	static ClientBusyState TYPE_30_STATE = new ClientBusyState("Starting game engine");

	/**
	 * Both notices begin with a space, so they read correctly only after text the caller places
	 * before them.
	 */
	static ClientBusyState noticeOnline = new ClientBusyState(" has logged in.");
	static ClientBusyState noticeOffline = new ClientBusyState(" has logged out.");
	static ClientBusyState selfLabel = new ClientBusyState("Yourself");
	/**
	 * These three labels end in a colon and a space, ready for a value to be appended.
	 */
	static ClientBusyState skillLabel = new ClientBusyState("skill: ");
	static ClientBusyState combatLabel = new ClientBusyState("rating: ");
	static ClientBusyState levelLabel = new ClientBusyState("level: ");
	static ClientBusyState attackOption = new ClientBusyState("Attack");
	static ClientBusyState instance = new ClientBusyState("Please wait...");
	static ClientBusyState busyState = new ClientBusyState("Loading - please wait.");
	static ClientBusyState groundOptionText = new ClientBusyState("Take");
	static ClientBusyState inventoryOptionText = new ClientBusyState("Drop");
	static ClientBusyState membersNameText = new ClientBusyState("Members object");
	static ClientBusyState busyStateA = new ClientBusyState("Use");
	/**
	 * Starts with a space, so it joins directly onto text placed in front of it.
	 */
	static ClientBusyState busyStateB = new ClientBusyState(" more options");

	/** Camera path in use, -1 for none. */
	static int cameraPath = -1;
	static int anchorX;
	/** Nonzero while a nested update runs. */
	static int busyDepth;

	/**
	 * The index is the language. A shorter array or a null slot sends that language to texts[0],
	 * so texts[0] must be set for every instance.
	 */
	private final String[] texts;

	/**
	 * Keeps the varargs array as given, one slot per language in order. Every construction in this
	 * class passes exactly one string, so only index 0 exists.
	 */
	ClientBusyState(String... texts) {
		this.texts = texts;
	}

	/**
	 * guard is not read; the result depends only on language and texts.
	 */
	final String getText(int language, byte guard) {
		// All three checks are needed: a negative language or one past the array's end would
		// otherwise throw, and a null slot would return null. For example, language 1 with texts
		// of length 1 fails the length check and gets texts[0].
		if (language >= 0 && language < texts.length && texts[language] != null)
			return texts[language];
		// With an empty texts array this line throws ArrayIndexOutOfBoundsException, and a null
		// texts[0] is returned as null.
		return texts[0];
	}
}
