/**
 * Lists the actions that can be bound to function keys, each with a display name, a default
 * internal key code and a selectable flag. selectableValues builds an array of the selectable
 * constants in declaration order; at present all six are selectable. fromConfig reads a saved
 * setting back into an action.
 */
enum FKeybindAction {
	NONE("None", 0, true),
	INVENTORY("Inventory", 1, true),
	EQUIPMENT("Equipment", 2, true),
	PRAYER("Prayer", 3, true),
	MAGIC("Magic", 4, true),
	COMBAT("Combat Styles", 5, true);

	private final String displayName;
	private final int defaultInternalKeyCode;
	private final boolean selectable;

	FKeybindAction(String displayName, int defaultInternalKeyCode, boolean selectable) {
		this.displayName = displayName;
		this.defaultInternalKeyCode = defaultInternalKeyCode;
		this.selectable = selectable;
	}

	final String displayName() {
		return displayName;
	}

	final int defaultInternalKeyCode() {
		return defaultInternalKeyCode;
	}

	final boolean isSelectable() {
		return selectable;
	}

	@Override
	public String toString() {
		return displayName;
	}

	/**
	 * Two passes: the first counts the selectable constants so the array has an exact size, the
	 * second fills it in order.
	 */
	static FKeybindAction[] selectableValues() {
		int count = 0;
		FKeybindAction[] actions = values();
		for (int i = 0; i < actions.length; i++) {
			if (actions[i].selectable) {
				count++;
			}
		}

		FKeybindAction[] selected = new FKeybindAction[count];
		int next = 0;
		for (int i = 0; i < actions.length; i++) {
			if (actions[i].selectable) {
				selected[next++] = actions[i];
			}
		}
		return selected;
	}

	/**
	 * Returns null for null, blank or unmatched text. Otherwise it trims the text and matches
	 * either the constant name or the display name, ignoring case, so both "COMBAT" and "combat
	 * styles" give COMBAT.
	 */
	static FKeybindAction fromConfig(String text) {
		if (text == null) {
			return null;
		}

		String trimmed = text.trim();
		if (trimmed.length() == 0) {
			return null;
		}

		for (int i = 0; i < values().length; i++) {
			FKeybindAction action = values()[i];
			if (action.name().equalsIgnoreCase(trimmed) || action.displayName.equalsIgnoreCase(trimmed)) {
				return action;
			}
		}

		return null;
	}
}
