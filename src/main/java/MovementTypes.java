/**
 * Indexed by player index, so only indices 0..2047 fit.
 */
final class MovementTypes {
	// Last move type (0x10 update block) per player index.
	static byte[] moveType = new byte[2048];
}
