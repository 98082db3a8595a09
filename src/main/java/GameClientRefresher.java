import java.util.HashMap;

/**
 * The lights of the tile being drawn (filled by TileMarker.markTile), with the scratch of the
 * tile walk; and the item containers by id.
 */
final class GameClientRefresher {
	int count;
	/**
	 * Up to four lights for the tile being drawn; count says how many are in use.
	 */
	Light[] entries = new Light[4];
	SceneEntity[] candidates = new SceneEntity[100];
	int[] candidateScores = new int[100];
	int[] projected = new int[3];

	static SpriteCache spriteCache;
	static IncomingPacket incomingOpcode = new IncomingPacket(56, -2);
	/** Item containers: key id, plus 1 << 32 for the other side's (flag). */
	static HashMap<Long, IntArrayEntry> containers = new HashMap<Long, IntArrayEntry>();

	/**
	 * Lays the open root interface out again at the current viewport size (after a resize),
	 * loading its group first if needed.
	 */
	static final void refresh(boolean flag, boolean guard) {
		int root = InterfaceStateHolder.openRootInterface;
		// With no open root (-1), or its group not loaded yet, the layout is left as it is.
		if (root == -1 || !CameraState.loadInterfaceGroup(root, 0))
			return;
		// Height goes before the root definition and width comes last; keep this order.
		OriginNode.updateScrollableChildren(-1, LogicalViewportSize.initialCapacity, ComponentRegistry.interfaceDefinitions[root], flag, (byte) -108, LogicalViewport.defaultWidth);
	}

	/** The item container id (flag: the other side's), or null. */
	static final IntArrayEntry getArray(int id, boolean flag, int guard) {
		// The id fills the low 32 bits and bit 32 marks the other side. Example: id 93 with flag
		// gives 4294967389.
		return containers.get((long) id | (flag ? 1L << 32 : 0L));
	}
}
