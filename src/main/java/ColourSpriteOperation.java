/**
 * Unpacks rows of a loaded sprite into three 12-bit colour channels for the texture pipeline. It
 * also holds two static helpers: one writes a packet opcode to the shared outgoing stream, and one
 * draws an item icon in a projected inventory grid and registers a hover area for it. getColourRow
 * refills a cached row only when the cache reports a change and the sprite has loaded, so repeat
 * calls for the same row reuse the stored arrays.
 */
final class ColourSpriteOperation extends SpriteSourceOperation {
    static boolean ready = false;
    static int sampleCalls;
    static int drawItemCalls;
    static int createPacketCalls;

    static final void createPacket(byte key, OutgoingPacket packet) {
        if (key != 118) {
            createPacket((byte) 118, null);
        }
        createPacketCalls++;
        MapBaseX.outgoing.writeOpcode(key ^ 0x84065731, packet.getOpcode());
    }

    public ColourSpriteOperation() {
    }

    static final void drawInventoryItem(SceneEntity widget, int x, int y, int layer, int marker, SceneEntity other, int slotIndex, int baseX, int baseY, int baseZ) {
        drawItemCalls++;
        int id = widget.getIconId(false);
        // an id of -1 draws nothing
        if (~id != 0) {
            Object o = null;
            // Icons are cached by id; on a miss the first frame read from idx8 is converted and
            // stored, so later draws of that id skip the load.
            Sprite sprite = (Sprite) IconCache.sprites.get(id, -113);
            if (sprite == null) {
                IndexedSprite[] sprites = IndexedSprite.loadSpritesFromFile(IndexHost.idx8, id, 0);
                if (sprites == null) {
                    return;
                }
                sprite = ComponentDrawer.renderContext.createFontBuffer(sprites[0], true);
                IconCache.sprites.put(id, true, sprite);
            }
            Projection.project(other.getModelHeight(3891) * 256, marker, 0, x, other.z, other.worldX, y >> 1, layer >> 1, other.worldZ, (byte) 73);
            // Slots fill columns of four: slotIndex 5 gives column 1 and row 1, which moves the
            // cell 18 right and 18 down from the projected point.
            int cellX = -18 + ProjectionResult.coords[0] + baseY + 18 * (slotIndex / 4);
            int cellY = baseZ - -ProjectionResult.coords[1] - 70 + slotIndex % 4 * 18;
            sprite.draw(cellX, cellY);
            if (other == widget) {
                ComponentDrawer.renderContext.drawRect(18, baseX - 24446, -1 + cellY, -256, -1 + cellX, 18);
            }
            // The hover rectangle covers the same 16 by 16 area that the icon was drawn in.
            HoverArea area = HoverAreaPool.obtain(true);
            area.endY = cellY - -16;
            if (baseX != 24442) {
                ready = false;
            }
            area.entity = widget;
            area.startY = cellY;
            area.endX = cellX + 16;
            area.startX = cellX;
            HoverAreas.list.addLast(area, 4);
        }
    }

    @Override
    final int[][] getColourRow(int index, byte seed) {
        int check = 80 / ((-32 - seed) / 47);
        sampleCalls++;
        int[][] channels = colourCache.getSlotImage(true, index);
        if (colourCache.changed && ensureLoaded(-117)) {
            int[] channel0 = channels[0];
            int[] channel1 = channels[1];
            int[] channel2 = channels[2];
            // Rows wrap on spriteHeight and columns on spriteWidth, so a small sprite tiles across
            // the full texture width.
            int base = index % spriteHeight * spriteWidth;
            for (int x = 0; x < TextureColumns.width; x++) {
                int pixel = pixels[x % spriteWidth + base];
                // Each byte of the packed pixel is moved to bits 4 to 11: pixel 0xFF8000 gives
                // channel0 4080, channel1 2048 and channel2 0.
                channel2[x] = BitMath.bitAnd(pixel << 4, 4080);
                channel1[x] = BitMath.bitAnd(65280, pixel) >> 4;
                channel0[x] = BitMath.bitAnd(pixel >> 12, 4080);
            }
        }
        return channels;
    }
}
