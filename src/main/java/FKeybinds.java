/*
 * Holds the action bound to each of F1 to F12 and persists the set as a properties file in the
 * settings folder under the cache root. active lazily loads one shared instance and saveActive
 * replaces it; callers edit copies and hand them back. Loading and saving swallow every exception:
 * a failed read falls back to defaults, and a failed write leaves things as they were.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

final class FKeybinds {
	static final String CONFIG_VERSION = "2";

	private static final String SETTINGS_DIRECTORY = "settings";

	private static final String FILE_NAME = "fkeybinds.properties";

	private static final int FUNCTION_KEY_COUNT = 12;

	/**
	 * Shared instance, created on first access by active; both accessors synchronize on the class.
	 */
	private static FKeybinds active;

	/**
	 * Indexed by F-key number, so slot 0 is unused.
	 */
	private final FKeybindAction[] actions = new FKeybindAction[FUNCTION_KEY_COUNT + 1];

	private FKeybinds() {
		applyDefaults();
	}

	static synchronized FKeybinds active() {
		if (active == null) {
			active = load(resolveCacheRoot());
		}
		return active;
	}

	static synchronized void saveActive(FKeybinds keybinds) {
		if (keybinds == null) {
			keybinds = defaults();
		}
		keybinds.save(resolveCacheRoot());
		// Stores a copy, so later edits to the caller's object do not change the active binds.
		active = keybinds.copy();
	}

	static FKeybinds defaults() {
		return new FKeybinds();
	}

	/**
	 * Starts from defaults and overrides only the keys whose F1 to F12 value fromConfig turns into
	 * an action. A missing file, or a version other than CONFIG_VERSION, keeps all defaults. Any
	 * exception returns fresh defaults and drops keys already read.
	 */
	static FKeybinds load(File cacheRoot) {
		FKeybinds keybinds = defaults();
		File file = configFile(cacheRoot);
		if (file == null || !file.isFile()) {
			return keybinds;
		}
		FileInputStream in = null;
		try {
			Properties properties = new Properties();
			in = new FileInputStream(file);
			properties.load(in);
			if (!CONFIG_VERSION.equals(properties.getProperty("version"))) {
				return keybinds;
			}
			for (int i = 1; i <= FUNCTION_KEY_COUNT; i++) {
				FKeybindAction action = FKeybindAction.fromConfig(properties.getProperty("F" + i));
				if (action != null) {
					keybinds.setActionForFunctionKey(i, action);
				}
			}
		} catch (Exception ignored) {
			return defaults();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
		return keybinds;
	}

	/**
	 * Writes the version and F1 to F12 as each action's name(), the form that load passes to
	 * fromConfig. If the settings folder is missing and cannot be created, nothing is written.
	 */
	void save(File cacheRoot) {
		File file = configFile(cacheRoot);
		if (file == null) {
			return;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			Properties properties = new Properties();
			properties.setProperty("version", CONFIG_VERSION);
			for (int i = 1; i <= FUNCTION_KEY_COUNT; i++) {
				properties.setProperty("F" + i, actionForFunctionKey(i).name());
			}
			out = new FileOutputStream(file);
			properties.store(out, "Buried614 F-key keybinds");
		} catch (Exception ignored) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	FKeybinds copy() {
		FKeybinds copy = new FKeybinds();
		for (int i = 1; i <= FUNCTION_KEY_COUNT; i++) {
			copy.actions[i] = actions[i];
		}
		return copy;
	}

	/**
	 * Out-of-range keys give NONE; a null slot falls back to the key's default.
	 */
	FKeybindAction actionForFunctionKey(int functionKey) {
		if (functionKey < 1 || functionKey > FUNCTION_KEY_COUNT) {
			return FKeybindAction.NONE;
		}
		FKeybindAction action = actions[functionKey];
		return action != null ? action : defaultActionForFunctionKey(functionKey);
	}

	void setActionForFunctionKey(int functionKey, FKeybindAction action) {
		if (functionKey < 1 || functionKey > FUNCTION_KEY_COUNT) {
			return;
		}
		actions[functionKey] = normalizedAction(functionKey, action);
	}

	void restoreDefaultForFunctionKey(int functionKey) {
		if (functionKey < 1 || functionKey > FUNCTION_KEY_COUNT) {
			return;
		}
		actions[functionKey] = defaultActionForFunctionKey(functionKey);
	}

	int mappedInternalKeyCode(int functionKey) {
		return actionForFunctionKey(functionKey).defaultInternalKeyCode();
	}

	/**
	 * A null or non-selectable action is replaced by the key's default, so the slots never keep a
	 * value the dialog's combo could not list.
	 */
	private FKeybindAction normalizedAction(int functionKey, FKeybindAction action) {
		if (action == null) {
			return defaultActionForFunctionKey(functionKey);
		}
		if (!action.isSelectable()) {
			return defaultActionForFunctionKey(functionKey);
		}
		return action;
	}

	private void applyDefaults() {
		for (int i = 1; i <= FUNCTION_KEY_COUNT; i++) {
			actions[i] = defaultActionForFunctionKey(i);
		}
	}

	/**
	 * F1 to F5 have fixed defaults; every other number, including any outside 1 to 12, maps to
	 * NONE.
	 */
	static FKeybindAction defaultActionForFunctionKey(int functionKey) {
		switch (functionKey) {
		case 1:
			return FKeybindAction.INVENTORY;
		case 2:
			return FKeybindAction.EQUIPMENT;
		case 3:
			return FKeybindAction.PRAYER;
		case 4:
			return FKeybindAction.MAGIC;
		case 5:
			return FKeybindAction.COMBAT;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			return FKeybindAction.NONE;
		default:
			return FKeybindAction.NONE;
		}
	}

	private static File configFile(File cacheRoot) {
		if (cacheRoot == null) {
			return null;
		}
		return new File(new File(cacheRoot, SETTINGS_DIRECTORY), FILE_NAME);
	}

	/**
	 * Uses cachedir.findcachedir() when it returns a non-empty path. On an exception or an empty
	 * result, it falls back to a fixed folder in the user's home, or to one relative to the
	 * working directory if user.home is unset.
	 */
	private static File resolveCacheRoot() {
		try {
			String location = cachedir.findcachedir();
			if (location != null && location.length() > 0) {
				return new File(location);
			}
		} catch (Exception ignored) {
		}
		String userHome = System.getProperty("user.home");
		if (userHome != null && userHome.length() > 0) {
			return new File(userHome, "Buried614_Cache");
		}
		return new File("Buried614_Cache");
	}
}
