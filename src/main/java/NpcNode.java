/**
 * An npc in NpcStore.npcTable, keyed by its index.
 */
final class NpcNode extends LinkedNode {
	// Head icons (npc definition headIcon, player prayerIcon). Not loaded: no group of CacheBaseSub1.loadResourceTables is tied to it in the tree.
	static Sprite[] headIconSprites;
	Npc npc;

	NpcNode(Npc npc) {
		this.npc = npc;
	}
}
