final class InterfaceSlotTable {
	/** A closed interface group lets go of the component pointers that lie in it (dragged, clicked, hovered). */
	static void clearSlot(int group, int guard) {
		if (inGroup(ActiveDrag.component, group))
			ActiveDrag.component = null;
		if (inGroup(ClickTarget.component, group))
			ClickTarget.component = null;
		if (inGroup(ChatState3.hoveredComponent, group))
			ChatState3.hoveredComponent = null;
	}

	private static boolean inGroup(InterfaceDefinition component, int group) {
		// The group is the top 16 bits of the uid, so uid 0x00050003 lies in group 5. The unsigned
		// shift keeps a negative uid from sign-extending.
		return component != null && component.uid >>> 16 == group;
	}
}
