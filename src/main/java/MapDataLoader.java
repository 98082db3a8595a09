/**
 * Holds a folder, file name and label. Static methods decode an opcode stream of map settings into
 * static fields of other classes, test whether a tile is clear, and blend two packed RGB colours
 * by an alpha.
 */
final class MapDataLoader {
    String label;
    String fileName;
    String folder;
    static float blendFactor;
    static Sprite sprite;

    /**
     * For any i above -64 it returns 60 without blending. Otherwise red and blue are scaled
     * together in one multiply and green alone, then shifted down 8. For example, A = 0xFF0000, B
     * = 0x0000FF, alpha 128: red is 0xFF * 128 = 0x7F80, masked to 0x7F; blue is 0xFF * 127 =
     * 0x7E81, masked to 0x7E; the result is 0x7F007E.
     */
    static final int blendColour(int colourB, int i, int colourA, int alpha) {
        if (i > -64) {
            return 60;
        }
        blendCalls++;
        int blended = (0xff0000 & (colourA & 0xff00) * alpha | ~0xff00ff & alpha * (colourA & 0xff00ff)) >>> 8;
        int inverse = 255 + -alpha;
        return blended + ((~0xff00ff & (colourB & 0xff00ff) * inverse | inverse * (colourB & 0xff00) & 0xff0000) >>> 8);
    }

    /**
     * Bit 2 on plane 0 makes the tile clear for every plane. Otherwise bit 16 on the given plane
     * blocks it, and if neither bit is set the tile is clear only when its collision equals
     * expectedCollision.
     */
    static final boolean isTileClear(int plane, int x, int y, int expectedCollision, int check) {
        walkableCheckCalls++;
        if ((TileSettings.tileFlags[0][x][y] & 2) != 0) return true;
        if ((TileSettings.tileFlags[plane][x][y] & 16) != 0) return false;
        if (expectedCollision == CollisionHelper.getTileCollision(-100,plane, x, y)) return true;
        if (check != -16623) clearData(73);
        return false;
    }

    /**
     * Reads opcodes until 0. Opcode 1 is six unsigned shorts of bounds, and opcodes 4 and 5 are
     * count-prefixed id lists. Any other opcode is consumed as one byte with no payload.
     */
    static final void parseMapData(byte[] data, byte expectedVersion) {
        parseCalls++;
        if (expectedVersion != 1) {
            MapDataLoader.isTileClear(122, 80, 99, -37, -97);
        }
        StreamBuffer buffer = new StreamBuffer(data);
        while (true) {
            int opcode = buffer.readUnsignedByte();
            if (opcode == 0) break;
            if (opcode == 1) {
                int[] bounds = MapRegionBounds.bounds = new int[6];
                bounds[0] = buffer.readUnsignedShort();
                bounds[1] = buffer.readUnsignedShort();
                bounds[2] = buffer.readUnsignedShort();
                bounds[3] = buffer.readUnsignedShort();
                bounds[4] = buffer.readUnsignedShort();
                bounds[5] = buffer.readUnsignedShort();
                continue;
            }
            if (opcode == 4) {
                int count = buffer.readUnsignedByte();
                MapSpriteTable.mapSpriteIds = new int[count];
                for (int i = 0; i < count; i++) {
                    MapSpriteTable.mapSpriteIds[i] = buffer.readUnsignedShort();
                    // 65535 is stored as -1, so the list cannot hold id 65535.
                    if (MapSpriteTable.mapSpriteIds[i] == 65535) MapSpriteTable.mapSpriteIds[i] = -1;
                }
                continue;
            }
            if (opcode == 5) {
                int count = buffer.readUnsignedByte();
                ExtraMapSprites.extraSpriteIds = new int[count];
                for (int i = 0; count > i; i++) {
                    ExtraMapSprites.extraSpriteIds[i] = buffer.readUnsignedShort();
                    if (ExtraMapSprites.extraSpriteIds[i] == 65535) ExtraMapSprites.extraSpriteIds[i] = -1;
                }
            }
        }
    }

    static IncomingPacket incomingOpcode;
    static boolean unusedFlag;

    static int parseCalls;
    static int walkableCheckCalls;
    static int blendCalls;
    /**
     * Any i below 76 recurses once with 112, which clears the same two fields and stops.
     */
    public static void clearData(int i) {
        MapDataLoader.incomingOpcode = null;
        MapDataLoader.sprite = null;
        if (i < 76) {
            MapDataLoader.clearData(112);
        }
    }

    MapDataLoader(String folder, String fileName, String label) {
        this.fileName = fileName;
        this.label = label;
        this.folder = folder;
    }

    static {
        MapDataLoader.unusedFlag = false;
        MapDataLoader.incomingOpcode = new IncomingPacket(66, -1);
    }
}
