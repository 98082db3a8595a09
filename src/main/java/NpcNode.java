/**
 * An npc in NpcStore.npcTable, keyed by its index.
 */
final class NpcNode extends LinkedNode {
	// Head icons (npc definition headIcon, player prayerIcon).
	static Sprite[] headIconSprites;
	/**
	 * Its index is the node's key in NpcStore.npcTable.
	 */
	Npc npc;

	NpcNode(Npc npc) {
		this.npc = npc;
	}
}
