final class PlayerSlotStore {
	/** Per player index, the slot the player update read for a player not yet in the scene. */
	static PlayerSlot[] slots = new PlayerSlot[2048];
}
