/**
 * Fixed-function pipeline stage that does almost no GPU work of its own: enable and disable switch
 * one display flag state on and off, and only mode-8 texture binds reach the display. Most
 * overrides and helpers bump a static call counter, and several clear the shared static renderTask
 * and locationRecords fields when given an unexpected code. The class also holds a helper that
 * fills part of a byte row with ones, and a routine that sends the pending chat input as a command
 * and then resets the input text, cursor and chat counter.
 */
final class BasicPipeline extends RenderPipeline {
	static int isActiveCount;
	static int bindTextureCount;
	static int configureCount;
	static int disableCount;
	static int enableCount;
	static int flushChatCount;
	static Occluder[] locationRecords;
	static int bindLayerCount;
	static RenderTask renderTask;
	static int fillCount;

	@Override
	final void bindTexture(int index, int mode, TextureHandle binding) {
		bindTextureCount++;
		// Only mode 8 binds anything, and the layer state it sets is then always 1 (8 - 7).
		if (mode == 8) {
			display.bindResource(binding, -2);
			display.setLayerState(index, mode - 7);
		}
	}

	@Override
	final void bindLayer(int code, int layer, int slot) {
		bindLayerCount++;
		if (code != -16595) {
			locationRecords = null;
		}
	}

	@Override
	final boolean isActive(byte b) {
		isActiveCount++;
		if (b != 75) {
			renderTask = null;
		}
		return true;
	}

	@Override
	final void disable(int i) {
		display.setFlagState(false, 13512);
		disableCount++;
		if (i < 32) {
			locationRecords = null;
		}
	}

	@Override
	final void configure(boolean flag, int code) {
		if (code == -18) {
			configureCount++;
		}
	}

	@Override
	final void enable(boolean flag, int i) {
		if (i <= 37) {
			clearCaches((byte) -16);
		}
		enableCount++;
		display.setFlagState(true, 13512);
	}

	/**
	 * Sets buffer[base + start] up to buffer[base + end - 1] to 1 and does nothing when start >=
	 * end; for example, start 2 and end 9 give one four-byte step and a remainder of 3, which is
	 * seven bytes.
	 */
	static final void fillRowWithOnes(int base, int end, byte[] buffer, int unusedInt, int start, byte b) {
		fillCount++;
		if (start < end) {
			if (b != 58) {
				locationRecords = null;
			}
			int index = base + start;
			// four bytes per step, then the remainder one by one
			int count4 = (-start + end) >> 2;
			while (--count4 >= 0) {
				buffer[index++] = (byte) 1;
				buffer[index++] = (byte) 1;
				buffer[index++] = (byte) 1;
				buffer[index++] = (byte) 1;
			}
			int remainder = (-start + end) & 3;
			while (--remainder >= 0) {
				buffer[index++] = (byte) 1;
			}
		}
	}

	static final void flushChatCommand(boolean flag, byte b) {
		flushChatCount++;
		// An empty input sends nothing and leaves the cursor and counter as they are.
		if (ChatState.inputText.length() != 0) {
			ConsoleBuffer.printConsoleMessage(("--> " + ChatState.inputText), 98);
			ConfigKeyTable.sendCommandPacket(false, ChatState.inputText, -73, flag);
			int guard = -41 / ((b - -67) / 59);
			// The input is cleared only after it has been echoed to the console and sent, because
			// both calls read it.
			ChatState.inputText = "";
			InterfaceLoader.cursorPosition = 0;
			ChatCounterAlt.chatCounter = 0;
		}
	}

	public static void clearCaches(byte b) {
		int guard = 28 % ((44 - b) / 54);
		renderTask = null;
		locationRecords = null;
	}

	BasicPipeline(AcceleratedToolkit context) {
		super(context);
	}
}
