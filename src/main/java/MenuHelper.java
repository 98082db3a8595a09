/** Right-click entries for an NPC, like EntryCache.addPlayerMenuOption does for players. */
final class MenuHelper {
	/**
	 * Adds the NPC's options (the definition's option strings, last first, as the menu lists newest
	 * on top) labelled with its name; plain adds only a greyed name line.
	 */
	static void addActorMenu(int mode, Npc npc, boolean plain) {
		// At 400 entries the menu is full, and further options are dropped.
		if (KeyStream.menuEntryCount >= 400)
			return;
		ObjectDefinition definition = npc.definition;
		// A definition with childIds resolves to a child first; a null result adds nothing.
		if (definition.childIds != null)
			definition = definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
		if (definition == null)
			return;
		String label = definition.objectName;
		if (plain) {
			MenuActionUtils.addMenuEntry(0, 0L, false, 0, "<col=cccccc>" + label, -1, -1, "", 0, false, true);
			return;
		}
		if (definition.paramStrings == null)
			return;
		for (int idx = definition.paramStrings.length - 1; idx >= 0; idx--) {
			// Each option gets type mode + idx, so mode 9 and option 2 give type 11.
			if (definition.paramStrings[idx] != null)
				MenuActionUtils.addMenuEntry(0, npc.index, false, 0, definition.paramStrings[idx], RendererState.defaultCursor,
						(short) (mode + idx), "<col=ffff00>" + label, -1, true, false);
		}
	}
}
