final class IntBufferHolder {
	static int[] buffer;
	static NpcList npcList;
	// shade of each blend slot
	static int[] shadeIndices = new int[13];
}
