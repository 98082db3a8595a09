/** A constant monochrome value (opcode 0 sets it; default 4096, full intensity). */
final class DefaultTextureOperation extends TextureOperation {
	private int value;

	DefaultTextureOperation() {
		this(4096);
	}

	DefaultTextureOperation(int value) {
		super(0, true);
		this.value = value;
	}

	final void readParameter(int guard, int opcode, StreamBuffer buffer) {
		// Scales the byte 0..255 to 0..4096: 255 gives 4096, and 128 gives (128 << 12) / 255 =
		// 2056.
		if (opcode == 0)
			value = (buffer.readUnsignedByte() << 12) / 255;
	}

	final int[] getMonochromeRow(byte guard, int row) {
		int[] values = monoCache.getRow(row, (byte) 26);
		// Fills the row with the constant only when monoCache.dirty is set; otherwise the cached
		// row is returned as it stands.
		if (monoCache.dirty)
			java.util.Arrays.fill(values, 0, TextureColumns.width, value);
		return values;
	}
}
