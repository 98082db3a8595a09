final class NpcState {
	static int npcCount;
}
