/**
 * Holds clientPlayerIndex, the local player's slot in Players.players and PlayerSlotStore.slots.
 */
final class ClientGlobals {
	static int clientPlayerIndex;
}
