/**
 * A queued change waiting for its tile (posX, posY) to be in the map; slotIndex -1 while unplaced,
 * state 0 queued, 1 applied.
 */
final class PendingSubEntry extends LinkedNode {
	static BufferPool queue = new BufferPool();
	int slotIndex = -1;
	int state;
	int posX;
	int posY;
}
