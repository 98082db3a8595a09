/**
 * Draws either the open menu or only the hover text, counting each draw. It also tests placement
 * flags.
 */
class SceneObjectDefinitionLoader extends ObjectDefinitionLoader2 {
	static long timeLimit = 20000000L;
	static int renderCount;
	static OutgoingPacket outgoingOpcode = new OutgoingPacket(54, -1);
	static int unusedCount;
	static int checkCount;
	static boolean enabled = false;
	static IncomingPacket incomingOpcode = new IncomingPacket(64, -1);

	static final void drawScene(int mask, DisplayTarget target) {
		if (mask != 2048) {
			// The result of this extra check is discarded.
			isValidPlacement(90, 30, 67);
		}

		// Alternate mode (menu open) draws the menu; otherwise only the hover text is drawn.
		if (RenderOptions.alternateMode) {
			RenderModeController.drawOverlay(target, -98);
		} else {
			LogicalViewportSize.drawHoverText(-120, target);
		}

		renderCount++;
	}

	public static void releaseStatics(int key) {
		outgoingOpcode = null;
		incomingOpcode = null;
		int unusedResult = -52 % ((-64 - key) / 45);
	}

	/**
	 * True when flags has the 2048 bit, when testBit15 passes, or when matchesFlags passes. An
	 * index other than -1 first triggers one nested call with -1, which does not recurse further.
	 */
	static final boolean isValidPlacement(int plane, int index, int flags) {
		if (index != -1) {
			isValidPlacement(-34, -1, -119);
		}
		checkCount++;

		if (!((flags & 2048) != 0 | Base64Codec.testBit15(flags, index + 1, plane)) && !GlStateUtil.matchesFlags(plane, 34165, flags)) {
			return false;
		}
		return true;
	}
}
