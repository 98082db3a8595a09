/**
 * Base for scene objects anchored on a tile, storing tile X, height, tile Z and a type, plus
 * shared statics such as a 2048-slot player table.
 */
abstract class TileRenderTarget extends RenderTarget {

    int 	tileZ;
    int 	height;
    int 	tileX;
    int 	type;

    static int callCount2 = 0;
    static OutgoingPacket outgoingOpcode = new OutgoingPacket(25,-1);
    static PlayerSlot[] playerSlots = new PlayerSlot[2048];
    static LaunchConfig launchConfig = new LaunchConfig(8, 0, 4, 1);
    static CursorRegistry modelData = new CursorRegistry();

    TileRenderTarget(int originX, int originY, int originZ, int type) {
	this.type = type;
	// The second constructor argument is stored as height, not as a tile coordinate.
	this.height = originY;
	this.tileZ = originZ;
	this.tileX = originX;
    }

    public static void clearStatics(byte dummy) {
        outgoingOpcode = null;
        playerSlots = null;
        modelData = null;
        launchConfig = null;
        if(dummy <= 7) {
            modelData = null;
        }
    }

    /**
     * Empties the pending action queue and re-adds ActionHolder.pendingAction, leaving queuedCount
     * at 1.
     */
    static final void resetQueue(byte dummy) {
        callCount2++;
        NPCSprite.queuedCount = 0;
        ActionQueues.pending.clear(-1);
        int foo = -51 / ((-42 - dummy) / 62);
        ActionQueues.pending.addLast(ActionHolder.pendingAction, 31316);
        NPCSprite.queuedCount++;
    }
}
