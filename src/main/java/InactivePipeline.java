/**
 * Placeholder pipeline stage whose isActive always returns false, so its enable, disable and bind
 * overrides do little more than count calls. The class also holds unrelated static helpers: one
 * pushes a fog-dependent viewport value to the render context, one counts a character in a string,
 * one combines several tile flag checks, and one queues a cached request. A shared static
 * outgoingPacket is created once and cleared by resetOutgoingOpcode or by updateViewport with an
 * unexpected flag.
 */
final class InactivePipeline extends RenderPipeline {
	static int disableCount;
	static int enableCount;
	static int checkFlagsCount;
	static int sendRequestCount;
	static int bindTextureCount;
	static int updateViewportCount;
	static int lastFlag = 13156520;
	static int countOccurrencesCalls;
	static int configureCount;
	static OutgoingPacket outgoingPacket = new OutgoingPacket(83, 1);
	static int resetDelay;
	static int isActiveCount;
	static int clearSlotCount;
	static int bindLayerCount;

	@Override
	final void enable(boolean flag, int i) {
		if (i <= 37) {
			resetDelay = -9;
		}
		enableCount++;
	}

	static final void updateViewport(int flag) {
		// With fog off, -1 is passed; with fog on, (256 + drawOffset) << 2 is passed, so a
		// drawOffset of 0 gives 1024.
		ComponentDrawer.renderContext.X(SceneOffsets.sceneOffsetX, (!PreferencesHolder.preferences.fogEnabled ? -1 : (256 + DrawSettings.drawOffset) << 2), 0);
		if (flag != -5788) {
			outgoingPacket = null;
		}
		updateViewportCount++;
	}

	InactivePipeline(AcceleratedToolkit context) {
		super(context);
	}

	@Override
	final void bindTexture(int index, int mode, TextureHandle binding) {
		// For mode 8 this is 8 ^ 0xfffffff6 = -2, the same slot the other stages pass.
		display.bindResource(binding, mode ^ 0xfffffff6);
		bindTextureCount++;
		display.setLayerState(index, 1);
		if (mode != 8) {
			lastFlag = -77;
		}
	}

	@Override
	final void disable(int i) {
		disableCount++;
		if (i <= 32) {
			isActive((byte) 115);
		}
	}

	/**
	 * The count starts from i, not from zero, so callers can add to a running total; "a,b,c" with
	 * ',' and i = 0 returns 2, and an empty string returns i.
	 */
	static final int countOccurrences(String s, int i, char c) {
		countOccurrencesCalls++;
		int count = i;
		int length = s.length();
		for (int j = 0; length > j; j++) {
			if (s.charAt(j) == c) {
				count++;
			}
		}
		return count;
	}

	@Override
	final boolean isActive(byte b) {
		isActiveCount++;
		if (b != 75) {
			updateViewport(-4);
		}
		return false;
	}

	@Override
	final void configure(boolean flag, int code) {
		if (code != -18) {
			checkCombinedFlags(-122, 80, 71);
		}
		configureCount++;
	}

	public static void resetOutgoingOpcode(byte b) {
		outgoingPacket = null;
		if (b > -48) {
			outgoingPacket = null;
		}
	}

	@Override
	final void bindLayer(int code, int layer, int slot) {
		if (code == -16595) {
			bindLayerCount++;
		}
	}

	static final boolean checkCombinedFlags(int mask, int x, int y) {
		checkFlagsCount++;
		// False whenever hasFlag800 fails; otherwise the non-short-circuit | and & run every inner
		// check, then the first group or the masked x test decides.
		return (Texture2D.hasFlag800(x, y, (byte) 95) ? ((TileStateCheck.checkState((byte) 103, y, x) | mask != ~(y & 0xb000) | GlResourceHandle.testBit8(x, y, (byte) -56)) || ((0x37 & x) == 0 & (GridCollision.matchesMask(x, y, true) | PairCheckerB.checkPair(true, y, x)))) : false);
	}

	static final void clearTaskArray(int i) {
		if (i == 0) {
			LightLevel.chatStateArray = null;
			clearSlotCount++;
		}
	}

	static final void sendRequest(int id, int check) {
		sendRequestCount++;
		if (check != 55) {
			checkCombinedFlags(122, -90, -105);
		}
		// Fetches entry id from the cube texture cache and queues it with priority 10, whatever
		// check is.
		CubeTexture.getCachedEntry(1248116640, id, 5).queue(10);
	}
}
