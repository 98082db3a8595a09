/*
 * Builds a brick-pattern texture in 12-bit fixed point, where 4096 spans the whole tile.
 * initTables seeds a Random with the cell count and builds jittered brick-row boundaries, per-row
 * column boundaries and one brightness per brick. reset must run it before getMonochromeRow reads
 * those tables. Each requested row is wrapped into the tile and mapped to a brick row. It is then
 * shifted sideways by a scaled column step whose direction flips on alternate rows, and each pixel
 * gets its brick's value or 0 inside the mortar band around every boundary.
 */
import java.util.Random;

final class BricksTextureOperation extends TextureOperation {
    private int jitterX = 204;
    private int jitterY;
    static int initCount;
    private int cellCount = 8;
    static int matchCount;
    static int defaultLimit;
    private int[][] cellValues;
    private int columnCount;
    private int columnStep;
    private int offset;
    static int stateFlag;
    static int resetCount;
    private int[] cellBounds;
    static int readCount;
    static OpcodeCache opcodeCache;
    static int generateCount;
    private int edgeWidth;
    private int[][] rowBounds;
    private int rowStep;
    private int spanWidth;
    private int valueRange;
    static int keyCount;
    private int scale;

    @Override
    final void reset(byte check) {
	resetCount++;
	if (check >= -51)
	    getMonochromeRow((byte) -76, -116);
	// Rebuilds the tables from the current parameters but keeps the offset read from the stream;
	// passing false would overwrite it with 49.
	initTables(true);
    }

    @Override
    final int[] getMonochromeRow(byte check, int i) {
	generateCount++;
	int[] values = monoCache.getRow(i, (byte) 26);
	int dummy = -75 % ((check - 56) / 41);
	if (monoCache.dirty) {
	    int matchRow = 0;
	    int row;
	    // Wraps the offset y into 0..4096; exactly 4096 is kept and lands in the last brick row.
	    for (row = TextureColumns.yPositions[i] + offset; row < 0; row += 4096) {
		/* empty */
	    }
	    while (row > 4096)
		row -= 4096;
	    // cellBounds[0] is 0 and row is never negative, so matchRow ends at least 1 and cellRow
	    // and rowStart are valid indices.
	    while (matchRow < cellCount && row >= cellBounds[matchRow])
		matchRow++;
	    int cellRow = matchRow - 1;
	    boolean evenRow = (0x1 & matchRow) == 0;
	    int rowEnd = cellBounds[matchRow];
	    int rowStart = cellBounds[-1 + matchRow];
	    // Rows within edgeWidth of either edge of their brick row are mortar, so the whole output
	    // row is zeroed.
	    if (rowStart + edgeWidth >= row || row >= rowEnd - edgeWidth)
		ArrayUtils.fillInts(values, 0, TextureColumns.width, 0);
	    else {
		for (int x = 0; x < TextureColumns.width; x++) {
		    int column = 0;
		    // Even and odd brick rows shift in opposite directions: with 4 columns (columnStep
		    // 1024) and scale 1024 the shift is 1024*1024>>12 = 256, added on even matchRow and
		    // subtracted on odd.
		    int scaledX = evenRow ? scale : -scale;
		    int scaledY = TextureColumns.xPositions[x] - -(columnStep * scaledX >> 12);
		    while (scaledY < 0) {
			scaledY += 4096;
		    }
		    while (scaledY > 4096) {
			scaledY -= 4096;
		    }
		    while (column < columnCount && scaledY >= rowBounds[cellRow][column])
			column++;
		    int columnCell = column - 1;
		    int columnEnd = rowBounds[cellRow][column];
		    int columnStart = rowBounds[cellRow][columnCell];
		    if (columnStart + edgeWidth < scaledY && scaledY < -edgeWidth + columnEnd) {
			values[x] = cellValues[cellRow][columnCell];
		    } else
			values[x] = 0;
		}
	    }
	}
	return values;
    }

    static final boolean matchesFilter(int value, int other, int check) {
	matchCount++;
	if (check != 24926)
	    stateFlag = 8;
	if (!SceneGridReset.checkFlag(0, other, value)
		&& !SecondaryFilter.matches(value, (byte) -30, other))
	    return false;
	return true;
    }

    @Override
    final void readParameter(int check, int opcode, StreamBuffer buffer) {
	int code = opcode;
	// Opcodes 0 to 7 set columnCount, cellCount, jitterY, jitterX, scale, offset, spanWidth and
	// valueRange; other opcodes read nothing.
	if (code != 0) {
	    if (code != 1) {
		if (code != 2) {
		    if (code != 3) {
			if (code != 4) {
			    if (code != 5) {
				if (code != 6) {
				    if (code == 7)
					valueRange = buffer.readUnsignedShort();
				} else
				    spanWidth = buffer.readUnsignedShort();
			    } else
				offset = buffer.readUnsignedShort();
			} else
			    scale = buffer.readUnsignedShort();
		    } else
			jitterX = buffer.readUnsignedShort();
		} else
		    jitterY = buffer.readUnsignedShort();
	    } else
		cellCount = buffer.readUnsignedByte();
	} else
	    columnCount = buffer.readUnsignedByte();
	if (check != 4095)
	    stateFlag = 87;
	readCount++;
    }

    static final int defaultSize(byte large) {
	keyCount++;
	if (large < 56)
	    return 72;
	return 16;
    }

    private final void initTables(boolean keepOffset) {
	initCount++;
	// Seeding with cellCount makes the layout repeat for the same parameters; draws are taken as a
	// row boundary, then one or two per column, so reordering these steps changes every brick.
	Random random = new Random(cellCount);
	edgeWidth = spanWidth / 2;
	columnStep = 4096 / columnCount;
	if (!keepOffset)
	    offset = 49;
	rowStep = 4096 / cellCount;
	int maxColumnJitter = columnStep / 2;
	cellValues = new int[cellCount][columnCount];
	int halfRowStep = rowStep / 2;
	rowBounds = new int[cellCount][1 + columnCount];
	cellBounds = new int[cellCount + 1];
	cellBounds[0] = 0;
	for (int i = 0; i < cellCount; i++) {
	    if (i > 0) {
		// Row height is rowStep plus a centred draw scaled by jitterX and then by half a step;
		// with 8 rows (rowStep 512), jitterX 204 and a draw of 3072: 1024*204>>12 = 51, 51*256>>12
		// = 3, height 515.
		int maxCellJitter = rowStep
			+ (((RandomUtils.nextInt((byte) 122, 4096, random) - 2048)
				* jitterX >> 12)
				* halfRowStep >> 12);
		cellBounds[i] = maxCellJitter + cellBounds[i - 1];
	    }
	    rowBounds[i][0] = 0;
	    for (int j = 0; j < columnCount; j++) {
		if (j > 0) {
		    int randomJitter = (columnStep + (maxColumnJitter
			    * ((-2048 + RandomUtils.nextInt((byte) -43,
				    4096, random))
			    * jitterY >> 12) >> 12));
		    rowBounds[i][j] = randomJitter + rowBounds[i][j - 1];
		}
		cellValues[i][j] = (valueRange > 0
			? -RandomUtils.nextInt((byte) 127, valueRange, random) + 4096
			: 4096);
	    }
	    // The last boundary is pinned to 4096 so the final cell absorbs all accumulated jitter and
	    // the boundary scans always find an end.
	    rowBounds[i][columnCount] = 4096;
	}
	cellBounds[cellCount] = 4096;
    }

    public static void clearStatics(int i) {
	if (i != 409)
	    defaultLimit = 15;
	opcodeCache = null;
    }

    public BricksTextureOperation() {
	super(0, true);
	offset = 0;
	jitterY = 409;
	columnCount = 4;
	spanWidth = 81;
	valueRange = 1024;
	scale = 1024;
    }
}
