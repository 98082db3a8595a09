/**
 * A node of a procedural texture graph. A monochrome operation outputs one channel per row, a
 * colour one three (red, green, blue); values are 12-bit fixed point (4096 = 1.0). Rows are cached
 * per operation between prepare and release, and recomputed only when their cache row is dirty.
 */
abstract class TextureOperation {
	TextureOperation[] inputs;
	boolean monochrome;
	int opMode;
	RowCache monoCache;
	ImageCache colourCache;

	TextureOperation(int inputCount, boolean monochrome) {
		inputs = new TextureOperation[inputCount];
		this.monochrome = monochrome;
	}

	/**
	 * Reads one operation: its type id, then (opcode, value) parameter pairs up to opcode 255.
	 */
	static TextureOperation decodeOperation(boolean unused, StreamBuffer buffer) {
		// An unknown type id gives a DefaultTextureOperation.
		TextureOperation operation = create(buffer.readUnsignedByte());
		// Opcode 255 ends the list. readParameter must consume exactly its opcode's value bytes,
		// or the next opcode is read from the wrong place.
		for (int opcode = buffer.readUnsignedByte(); opcode != 255; opcode = buffer.readUnsignedByte())
			operation.readParameter(4095, opcode, buffer);
		// Runs once, after every parameter is in.
		operation.reset((byte) -73);
		return operation;
	}

	/** The operation factory by type id. */
	static TextureOperation create(int type) {
		switch (type) {
		case 1:
			return new SpriteSourceOperation();
		case 2:
			return new ColourSpriteOperation();
		case 3:
			return new GrayscaleOperation();
		case 4:
			return new HslAdjustOperation();
		case 5:
			return new TextureCombiner();
		case 6:
			return new TextureSampler();
		case 7:
			return new BrickPatternOperation();
		case 8:
			return new BricksTextureOperation();
		case 9:
			return new CurveLinesOperation();
		case 10:
			return new LinesTextureOperation();
		case 11:
			return new PerlinNoiseTextureOperation();
		default:
			return new DefaultTextureOperation();
		}
	}

	void readParameter(int guard, int opcode, StreamBuffer buffer) {
	}

	/** Called once the parameters are read. */
	void reset(byte guard) {
	}

	/** Id of another texture this operation samples, or -1 (GradientEffect asks the texture source for it). */
	int getSourceId(int guard) {
		return -1;
	}

	/** Id of a sprite this operation samples, or -1 (GradientEffect checks the sprite archive for it). */
	int getCacheId(int guard) {
		return -1;
	}

	/** Sets up the row cache for a texture of rows by columns. */
	void prepare(int rows, int guard, int columns) {
		// Only the cache matching monochrome is made. Until release, only the matching
		// getMonochromeRow or getColourRow works.
		if (monochrome)
			monoCache = new RowCache(rows, columns);
		else
			colourCache = new ImageCache(rows, rows, columns);
	}

	void release(int guard) {
		// After release, the caches must be prepared again before any row is asked for.
		monoCache = null;
		if (colourCache != null) {
			colourCache.release(-9195);
			colourCache = null;
		}
	}

	/** Default: passes input 0 through (or a zero row without inputs). */
	int[] getMonochromeRow(byte guard, int row) {
		int[] values = monoCache.getRow(row, (byte) 26);
		// The row is computed only on its first request; later requests get the cached row.
		// Without inputs it stays zeros.
		if (monoCache.dirty && inputs.length > 0)
			System.arraycopy(getMonochromeInput(0, 0, row), 0, values, 0, TextureColumns.width);
		return values;
	}

	/** Default: passes input 0 through (or zero rows without inputs). */
	int[][] getColourRow(int row, byte guard) {
		int[][] values = colourCache.getSlotImage(true, row);
		if (colourCache.changed && inputs.length > 0) {
			int[][] source = getColourInput(0, 0, row);
			for (int channel = 0; channel < 3; channel++)
				System.arraycopy(source[channel], 0, values[channel], 0, TextureColumns.width);
		}
		return values;
	}

	/** Input index as one channel: a colour input gives its red channel. */
	final int[] getMonochromeInput(int index, int guard, int row) {
		TextureOperation input = inputs[index];
		if (input.monochrome)
			return input.getMonochromeRow((byte) -86, row);
		// A colour input gives only its red channel.
		return input.getColourRow(row, (byte) 26)[0];
	}

	/** Input index as three channels: a monochrome input is repeated in each. */
	final int[][] getColourInput(int index, int guard, int row) {
		TextureOperation input = inputs[index];
		if (input.monochrome) {
			int[] values = input.getMonochromeRow((byte) -86, row);
			// One array sits in all three slots. Writing one channel writes them all, and the
			// input's cached row too.
			return new int[][] { values, values, values };
		}
		return input.getColourRow(row, (byte) 26);
	}

	/** One int row per texture row; a row is dirty the first time it is asked for. */
	static final class RowCache {
		private final int[][] rows;
		private final boolean[] filled;
		boolean dirty;

		RowCache(int rowCount, int columns) {
			rows = new int[rowCount][columns];
			filled = new boolean[rowCount];
		}

		int[] getRow(int row, byte guard) {
			// dirty describes only the latest getRow; read it before asking for another row.
			dirty = !filled[row];
			filled[row] = true;
			return rows[row];
		}

		/** Every row, for operations that draw the whole texture at once; all rows count as filled. */
		int[][] getRows(int guard) {
			// dirty is left as it is.
			for (int row = 0; row < filled.length; row++)
				filled[row] = true;
			return rows;
		}
	}
}
