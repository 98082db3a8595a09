/**
 * Holds two client-wide static ints, chatUpdateCycle and musicFileId, both starting at zero.
 */
final class ClientVars {
	static int chatUpdateCycle;
	static int musicFileId;
}
