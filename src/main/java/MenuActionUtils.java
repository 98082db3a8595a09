final class MenuActionUtils {
	static int lookSegment;
    static AudioResampler resampler;
    static int addMenuEntryCalls;
    static int toStringCalls;
    static boolean menuOpen;
    static DisplayTarget displayTarget;
    static int menuFlags;
    int level;

    @Override
    public final String toString() {
        ++toStringCalls;
        throw new IllegalStateException();
    }

    static final void addMenuEntry(int opcode, long value, boolean forceFlag, int parent, String action, int option, int x, String target, int y, boolean bool2, boolean bool3) {
        ++addMenuEntryCalls;
        String fixmeAction = fixMenuText(opcode, action);
        // Nothing is added while MenuLock.locked is set, once 500 entries are counted, or when
        // forceFlag is true; the text is rewritten even then.
        if (!MenuLock.locked && KeyStream.menuEntryCount < 500) {
            // ~option is 0 only for option -1, which is replaced by Texture.cachedState.
            if (~option == 0) {
                option = Texture.cachedState;
            }

            if (!forceFlag) {
                MenuEntry sub = new MenuEntry(fixmeAction, target, option, x, y, value, parent, opcode, bool2, bool3);
                ActionQueues.menuEntries.addLast(sub, 31316);
                ++KeyStream.menuEntryCount;
            }
        }
    }

    // Collapses "Buy <amount>" options with a custom amount into a single "Buy-X" entry.
    private static String fixMenuText(int opcode, String action) {
        if (action == null) {
            return null;
        } else if (opcode >>> 16 == 620 && action.startsWith("Buy ") && isBuyXText(action)) {
            return "Buy-X";
        } else {
            return action;
        }
    }

    /**
     * Text after the first space (char 32) must be non-empty, not a preset amount 1, 5, 10 or 50,
     * and only digits and commas. "Buy 1,000" gives true; "Buy 10", "Buy All" and "Buy " give
     * false.
     */
    private static boolean isBuyXText(String action) {
        int spaceIndex = action.indexOf(32);
        if (spaceIndex >= 0 && spaceIndex != action.length() - 1) {
            action = action.substring(spaceIndex + 1);
            if (!action.equals("1") && !action.equals("5") && !action.equals("10") && !action.equals("50")) {
                for (int i = 0; i < action.length(); ++i) {
                    char c = action.charAt(i);
                    if (c != ',' && (c < '0' || c > '9')) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void clearCaches(boolean unused) {
        // displayTarget is nulled for any argument; resampler only when the argument is false.
        displayTarget = null;
        if (!unused) {
            resampler = null;
        }

    }

    MenuActionUtils(int dummy, int level) {
        // The first argument is ignored.
        this.level = level;
    }

    static {
        resampler = null;
        menuOpen = false;
        displayTarget = null;
        menuFlags = 0;
        toStringCalls = 0;
        addMenuEntryCalls = 0;
    }
}
