/**
 * Holds a flag that client.drawFrame sets when the game state changes; the next draw then clears
 * it, clears the layer to black and marks every region dirty.
 */
final class WorldStateHolder {
	static boolean dirty;
}
