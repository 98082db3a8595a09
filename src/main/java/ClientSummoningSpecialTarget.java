/**
 * When given a component with one of four fixed uids, hides the summoning tab components and shows
 * the inventory tab components for both fixed and resizable layouts. Null or any other component
 * changes nothing. setHidden looks each tab up by id, and only writes the flag and calls
 * Bounds.markLoaded when the hidden state actually changes.
 */
final class ClientSummoningSpecialTarget {
	private static final int FOLLOWER_TAB_WINTER_STORAGE = 43384953;
	private static final int FOLLOWER_TAB_WINTER_STORAGE_PARENT = 43384952;
	private static final int FOLLOWER_ORB_WINTER_STORAGE = 48955531;
	private static final int FOLLOWER_ORB_WINTER_STORAGE_PARENT = 48955530;

	private static final int FIXED_INVENTORY_TAB = 35913930;
	private static final int FIXED_SUMMONING_TAB = 35913943;
	private static final int RESIZABLE_INVENTORY_TAB = 48889946;
	private static final int RESIZABLE_SUMMONING_TAB = 48889959;

	private ClientSummoningSpecialTarget() {
	}

	static void showInventoryForWinterStorage(InterfaceDefinition component) {
		if (component == null || !isWinterStorageComponent(component.uid)) {
			return;
		}
		setHidden(FIXED_SUMMONING_TAB, true);
		setHidden(RESIZABLE_SUMMONING_TAB, true);
		setHidden(FIXED_INVENTORY_TAB, false);
		setHidden(RESIZABLE_INVENTORY_TAB, false);
	}

	private static boolean isWinterStorageComponent(int uid) {
		return uid == FOLLOWER_TAB_WINTER_STORAGE
				|| uid == FOLLOWER_TAB_WINTER_STORAGE_PARENT
				|| uid == FOLLOWER_ORB_WINTER_STORAGE
				|| uid == FOLLOWER_ORB_WINTER_STORAGE_PARENT;
	}

	private static void setHidden(int componentId, boolean hidden) {
		InterfaceDefinition component = InterfaceLoader.getInterfaceDefinition(componentId, (byte) 71);
		// A missing component, or one already in the wanted state, is skipped, so repeated calls
		// do no extra work.
		if (component == null || component.hidden == hidden) {
			return;
		}
		component.hidden = hidden;
		Bounds.markLoaded(component, 0);
	}
}
