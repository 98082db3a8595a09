/**
 * A right-click menu entry: the action text and its target, the action type (typeCode), the key
 * it acts on (an npc/player index, a packed location, an item...), an item id or -1 (altCode),
 * the cursor to show and the component it belongs to.
 */
final class MenuEntry extends LinkedNode {
	String action;
	String target;
	int cursor;
	/** The interface component uid the entry belongs to (MenuActionUtils.addMenuEntry's first argument). */
	int componentId;
	/**
	 * For walk entries this holds x << 16 | y, so x 300 and y 200 give 19661000.
	 */
	long key;
	int altCode;
	/**
	 * MenuInput.take compares this with WALK and COMPONENT_OPTION to pick the action.
	 */
	int typeCode;
	/** Whether the entry reacts to hovering (disabled entries only show text). */
	boolean selected;
	/** Whether an arrow icon follows the text (a sub-menu). */
	boolean hasIcon;

	/**
	 * Takes addMenuEntry's arguments: the item id is its 9th (-1 for npc/player options), its 4th (0
	 * from all callers) is read by nothing.
	 */
	MenuEntry(String action, String target, int cursor, int typeCode, int altCode, long key, int unused, int componentId, boolean selected, boolean hasIcon) {
		this.action = action;
		this.target = target;
		this.cursor = cursor;
		this.componentId = componentId;
		this.key = key;
		this.altCode = altCode;
		this.typeCode = typeCode;
		this.selected = selected;
		this.hasIcon = hasIcon;
	}
}
