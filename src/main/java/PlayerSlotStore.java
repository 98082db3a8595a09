/**
 * Aliases the array once at class load; a later reassignment of TileRenderTarget.playerSlots is
 * not followed.
 */
final class PlayerSlotStore {
	/**
	 * Per player index, the slot the player update reads for a player not yet in the scene: one array
	 * with TileRenderTarget.playerSlots, which ActorBase fills when a player leaves the view.
	 */
	static PlayerSlot[] slots = TileRenderTarget.playerSlots;
}
