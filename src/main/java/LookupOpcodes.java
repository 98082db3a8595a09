/** The measured ping to the game server (short, ms). */
final class LookupOpcodes {
	/**
	 * The ping it carries is measured by LookupServices, capped at 1000 ms.
	 */
	static OutgoingPacket lookupResult = new OutgoingPacket(7, 2);
}
