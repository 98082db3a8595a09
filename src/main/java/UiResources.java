/** Where the root interface is drawn, and the opcode-mask test. */
final class UiResources {
	/** Where RenderTask draws the root interface: baseLevel is its rect slot (-1: a slot per component). */
	static final ClipBounds clipBounds = new ClipBounds();

	static final class ClipBounds {
		int baseLevel = -1;
	}

	/** True when the type bits share a bit with mask. */
	static final boolean checkOpcode(int mask, int type, int guard) {
		// Any shared bit counts, so a mask of 0 always gives false.
		return (mask & type) != 0;
	}
}
