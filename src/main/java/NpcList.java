final class NpcList {
	// Npc indexes of the current npc update, npcsInScreenCount of them.
	static int[] npcIndexes = new int[32768];
	static int npcsInScreenCount;
	static int pendingUpdates;
	static Npc[] npcs = new Npc[32768];
	static int[] npcFlags;
	// Scratch for one GL name.
	static int[] tempIds = new int[1];
	// Level whose region chunks are being decoded (ActorBase).
	static int decodingLevel = -1;

	static final void prepareLevel(int check) {
		decodingLevel++;
	}

	// As a loader (made at loading stage 20): the archives it reads, kept for ChatState.
	final OpcodeCache primaryArchive;
	final OpcodeCache secondaryArchive;
	final OpcodeCache spriteArchive;

	NpcList(OpcodeCache primaryArchive, OpcodeCache secondaryArchive, OpcodeCache spriteArchive) {
		this.primaryArchive = primaryArchive;
		this.secondaryArchive = secondaryArchive;
		this.spriteArchive = spriteArchive;
	}
}
