final class ClientScript extends ScriptBase {
    static int[] scratchInts = new int[2];
    static int[] scriptIds;
    static int callCount = 0;
    String name;
    int[] intOperands;
    String[] stringOperands;
    int intArgumentCount;
    int stringArgumentCount;
    int intStackCount;
    int stringStackCount;

    HashTable[] jumpTables;
    ScriptOwner owner;
    int[] opcodes;
    static OpcodeCache opcodeCache = null;
    /** The definition Texture.refreshTextures recomputes (update(false)); only AnimationDefinition has update(boolean), and it is never set (its caller TransformMatrix.clearCaches has no callers). */
    static AnimationDefinition handler;
    static KeyedCache configKeyTable = new KeyedCache(8);

    static final void applyScriptTarget(int interfaceComponentId, int fontId, int group) {
        callCount++;
        // Components load only when the group loads; a fontId of anything but 2 also clears the
        // statics first.
        if (CameraState.loadInterfaceGroup(group, 0)) {
            if (fontId != 2) {
                releaseStatics(-50);
            }
            ComponentLoader.loadComponents(interfaceComponentId, ComponentRegistry.interfaceDefinitions[group],
                    false);
        }
    }
public static void releaseStatics(int ignored) {
		configKeyTable = null;
		// Any argument other than 8 calls this again with 8, so the recursion stops after one
		// extra level.
		if (ignored != 8) {
			releaseStatics(8);
		}
		opcodeCache = null;
		scratchInts = null;
	}
public ClientScript() {
	}

}
