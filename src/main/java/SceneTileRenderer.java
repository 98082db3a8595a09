/*
 * Keeps a one-byte-per-pixel buffer over the ground surface with a one-pixel border, and splits
 * the surface into square tiles that draw ground triangles. Sprites are clipped to the buffer's
 * inner area and handed to a block add or subtract routine, and each write flags the overlapped
 * tiles as dirty. renderVisibleTiles draws, for each tile, the cells inside a square window around
 * a centre that the visibility grid allows; in masked mode it only updates tiles that have a
 * visible cell. Dirty marking does nothing until buildTiles has created the tile grid.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

final class SceneTileRenderer {
   static int textLengthCalls;
   /**
    * Indexed [x][y]; a null slot is a tile with no triangles, which both drawing and dirty marking
    * skip.
    */
   private FallbackApplet[][] tiles;
   static int drawMaskedCalls;
   private int tileCountX;
   private int tileCountY;
   private AcceleratedToolkit context;
   private int tileShift;
   int stride;
   private int bufferHeight;
   static int markDirtyCalls;
   /**
    * Stored row by row with stride bytes per row; rows 0 and bufferHeight - 1 and columns 0 and
    * stride - 1 are the border that sprite writes clip away from.
    */
   byte[] pixelBuffer;
   static int[] scratchInts = new int[8];
   static int drawSpriteCalls;
   static IncomingPacket incomingPacket = new IncomingPacket(45, 2);
   static int pendingCount = 0;
   static int findCalls;
   static int renderCalls;
   static int buildCalls;
   private GroundSurface map;
   static int clipCalls;

   final void drawSprite(int x, ConsoleBuffer target, int y, byte seed) {
      drawSpriteCalls++;
      ByteConsoleBuffer sprite = (ByteConsoleBuffer)target;
      // Despite the names, left is the destination row and top the column, since index = top +
      // left * stride; each includes 1 for the border.
      int left = x + (sprite.originY + 1);
      int top = y + (sprite.originX + 1);
      int index = top - -(left * this.stride);
      int srcOffset = 0;
      int height = sprite.heightDelta;
      int width = sprite.rowStride;
      int dstSkip = this.stride - width;
      // Rows above row 1 are dropped. For example, left -2 gives gap 3: drawing starts at row 1,
      // three rows further into both buffers, and covers 3 fewer rows.
      if(left <= 0) {
         int gap = -left + 1;
         left = 1;
         index += this.stride * gap;
         srcOffset += gap * width;
         height -= gap;
      }

      int srcSkip = 0;
      // Clamps the last row to bufferHeight - 2 so the bottom border stays untouched; height
      // becomes bufferHeight - 1 - left.
      if(this.bufferHeight <= left - -height) {
         height -= -this.bufferHeight + (1 + left + height);
      }

      // Clipping the leading columns moves source and destination by the same amount and adds that
      // amount to both row skips, so every row still starts in step.
      if(top <= 0) {
         int pad = 1 - top;
         index += pad;
         dstSkip += pad;
         srcSkip += pad;
         width -= pad;
         srcOffset += pad;
         top = 1;
      }

      // Clamps the last column to stride - 2, so width becomes stride - 1 - top.
      if(width + top >= this.stride) {
         int pad = width + top + (1 - this.stride);
         dstSkip += pad;
         width -= pad;
         srcSkip += pad;
      }

      if(width > 0 && height > 0) {
         ShadowAddition.addBlock(this.pixelBuffer, height, sprite.pixels, index, srcOffset, srcSkip, width, (byte)-26, dstSkip);
         // The column goes first here because markTilesDirty's first coordinate is the tiles' x
         // index.
         this.markTilesDirty(top, width, false, left, height);
         int pad = 48 / ((-49 - seed) / 55);
      }

   }

   final boolean testSpriteClip(ConsoleBuffer target, int x, int y, int limit) {
      clipCalls++;
      ByteConsoleBuffer sprite = (ByteConsoleBuffer)target;
      // Uses the same clipping as drawSprite, but tracks only the destination, because the area is
      // tested rather than copied.
      int left = x + (sprite.originY + 1);
      int top = y + (sprite.originX - -1);
      int index = left * this.stride + top;
      int height = sprite.heightDelta;
      int width = sprite.rowStride;
      if(left <= 0) {
         int pad = 1 - left;
         left = 1;
         height -= pad;
         index += pad * this.stride;
      }

      int dstSkip = -width + this.stride;
      if(this.bufferHeight <= left + height) {
         height -= 1 + (height + left) - this.bufferHeight;
      }

      if(top <= 0) {
         int pad = 1 - top;
         top = 1;
         width -= pad;
         dstSkip += pad;
         index += pad;
      }

      if(this.stride <= width + top) {
         int pad = -this.stride + 1 + (top + width);
         width -= pad;
         dstSkip += pad;
      }

      // A clipped width not above limit, or no rows left, returns false without testing.
      if(width > limit && height > 0) {
         int pad = 8;
         return MaskTester.isBlockedArea(width, dstSkip + (-1 + pad) * this.stride, pad, index, 1, height, this.pixelBuffer);
      } else {
         return false;
      }
   }

   public static void clearStatics(int dummy) {
      if(dummy != 1) {
         scratchInts = null;
      }

      scratchInts = null;
      SceneTileRenderer.incomingPacket = null;
   }

   final void drawSpriteMasked(ConsoleBuffer target, int dx, int dy, int x) {
      SceneTileRenderer.drawMaskedCalls++;
      ByteConsoleBuffer sprite = (ByteConsoleBuffer)target;
      // In this method top is the row and left the column, and the column adds dx with no extra 1.
      int top = dy + (1 + sprite.originY);
      int left = x + (sprite.originX + dx);
      int index = top * this.stride + left;
      int srcOffset = 0;
      int height = sprite.heightDelta;
      int width = sprite.rowStride;
      int dstSkip = -width + this.stride;
      if(top <= 0) {
         int gap = -top + 1;
         height -= gap;
         srcOffset += width * gap;
         index += gap * this.stride;
         top = 1;
      }

      int srcSkip = 0;
      if(top - -height >= this.bufferHeight) {
         // Height becomes bufferHeight - 1 - top, as in drawSprite.
         height -= height + (top + 1 - this.bufferHeight);
      }

      if(left <= 0) {
         int extra = -left + 1;
         width -= extra;
         index += extra;
         srcOffset += extra;
         srcSkip += extra;
         dstSkip += extra;
         left = 1;
      }

      if(this.stride <= left - -width) {
         int extra = width + left + (1 + -this.stride);
         dstSkip += extra;
         srcSkip += extra;
         width -= extra;
      }

      if(width > 0 && height > 0) {
         TextureCache.subtractBlock(18, width, sprite.pixels, this.pixelBuffer, height, dstSkip, srcSkip, srcOffset, index);
         this.markTilesDirty(left, width, false, top, height);
      }

   }

   final void renderVisibleTiles(int cx, int cy, int radius, byte mode, boolean masked, boolean[][] visible) {
      // Depth writes, alpha testing, blending and texture state are set once for all tiles and
      // handed back through restoreRenderState at the end.
      this.context.setDepthWrite(false, 0);
      SceneTileRenderer.renderCalls++;
      this.context.setAlphaTest(-32, false);
      this.context.setBlendMode(mode ^ 0xffffffaa, 1);
      this.context.setTextureCombine(1, 1);
      this.context.bindTexture((byte)124, -2, false, false);
      // For example, textureScale 2 gives 1/256, which is applied to the first and third axes of
      // the texture matrix with 1.0 on the second.
      float scale = 1.0F / (float)(this.context.textureScale * 128);
      int colStart;
      int tileY;
      int rowStart;
      int rowEnd;
      int tileX;
      if(!masked) {
         for(tileY = 0; tileY < this.tileCountY; ++tileY) {
            rowStart = tileY << this.tileShift;
            rowEnd = 1 + tileY << this.tileShift;

            for(tileX = 0; tileX < this.tileCountX; ++tileX) {
               FallbackApplet tile = this.tiles[tileX][tileY];
               if(tile != null) {
                  // The index buffer is sized for all of the tile's triangles at three indices
                  // each, so even a fully visible tile fits.
                  IndexBuffer indexBuffer = this.context.getIndexBuffer(tile.triangleCount * 3, (byte)124);
                  Buffer mesh = indexBuffer.map(true, (byte)67);
                  if(mesh != null) {
                     Stream stream = this.context.createStream((byte)90, mesh);
                     int indexCount = 0;
                     colStart = tileX << this.tileShift;
                     int colEnd = 1 + tileX << this.tileShift;

                     for(int py = rowStart; py < rowEnd; ++py) {
                        if(-radius <= py + -cy && radius >= -cy + py) {
                           int cell = colStart + this.map.width * py;

                           for(int col = colStart; colEnd > col; ++col) {
                              // The visible array is indexed from the window's corner, as [col -
                              // cx + radius][py - cy + radius]. With radius 10 and cx 50, col 40
                              // maps to 0 and col 60 to 20, so the array needs at least 2 * radius
                              // + 1 entries per side.
                              if(-radius <= -cx + col && -cx + col <= radius && visible[col + (-cx - -radius)][radius + (-cy + py)]) {
                                 short[] indices = this.map.tileIndices[cell];
                                 if(indices != null) {
                                    // Either write path receives the index masked with 0xffff, so
                                    // shorts above 32767 arrive as positive values up to 65535.
                                    if(Stream.a()) {
                                       for(int k = 0; k < indices.length; ++k) {
                                          ++indexCount;
                                          stream.f(65535 & indices[k]);
                                       }
                                    } else {
                                       for(int k = 0; k < indices.length; ++k) {
                                          ++indexCount;
                                          stream.b(indices[k] & '\uffff');
                                       }
                                    }
                                 }
                              }

                              // Cell advances for skipped columns too, which keeps it equal to py
                              // * map.width + col.
                              ++cell;
                           }
                        }
                     }

                     stream.c();
                     // A tile is drawn only when flush succeeds and at least one cell added
                     // indices; indexCount / 3 is the number of triangles drawn.
                     if(indexBuffer.flush(true) && indexCount > 0) {
                        TransformMatrix transform = this.context.getTextureMatrix((byte)-26);
                        transform.setScale(scale, 1.0F, (byte)123, scale);
                        transform.G(-tileX, -tileY, 0);
                        this.context.setTextureTransform(TextureTransform.PROJECTED, (byte)-6);
                        tile.drawGround(indexCount / 3, indexBuffer, (byte)112);
                     }
                  }
               }
            }
         }
      } else {
         // Masked mode draws nothing itself: each tile with at least one visible cell gets its
         // texture matrix set and updateIfDue called.
         for(tileY = 0; tileY < this.tileCountY; ++tileY) {
            rowStart = tileY << this.tileShift;
            rowEnd = 1 + tileY << this.tileShift;

            for(tileX = 0; this.tileCountX > tileX; ++tileX) {
               if(this.tiles[tileX][tileY] != null) {
                  colStart = tileX << this.tileShift;
                  int colEnd = tileX - -1 << this.tileShift;

                  label269:
                  for(int col = colStart; col < colEnd; ++col) {
                     if(-cx + col >= -radius && radius >= -cx + col) {
                        for(int py = rowStart; py < rowEnd; ++py) {
                           if(-cy + py >= -radius && radius >= py - cy && visible[-cx + col + radius][-cy + (py + radius)]) {
                              TransformMatrix matrix = this.context.getTextureMatrix((byte)-26);
                              matrix.setScale(scale, 1.0F, (byte)123, scale);
                              matrix.G(-tileX, -tileY, 0);
                              this.context.setTextureTransform(TextureTransform.PROJECTED, (byte)-6);
                              this.tiles[tileX][tileY].updateIfDue((byte)-116);
                              // Leaving the labelled loop after the first visible cell means a
                              // tile is updated at most once per call.
                              break label269;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      this.context.restoreRenderState(mode ^ 0x249f);
      if(mode != -45) {
         this.tileCountX = -111;
      }

   }

   /**
    * Counts the UTF-8 bytes of s one char at a time and adds them to base: 1 byte up to 127, 2 up
    * to 2047, otherwise 3. For example, base 0 and "aé€" give 6.
    */
   static final int measureUtf8Length(int base, String s) {
      textLengthCalls++;
      int length = s.length();
      int total = base;

      for(int index = 0; index < length; ++index) {
         char c = s.charAt(index);
         if(c > 127) {
            if(c <= 2047) {
               total += 2;
            } else {
               total += 3;
            }
         } else {
            ++total;
         }
      }

      return total;
   }

   final void buildTiles(int check) {
      SceneTileRenderer.buildCalls++;
      int guard = 123 / ((-17 - check) / 56);
      // Replaces every tile. Each tile gets the pixel origin 1 + 128 * x, 1 + 128 * y, past the
      // border, and tiles with no triangles are stored as null.
      this.tiles = new FallbackApplet[this.tileCountX][this.tileCountY];

      for(int y = 0; this.tileCountY > y; ++y) {
         for(int x = 0; this.tileCountX > x; ++x) {
            this.tiles[x][y] = new FallbackApplet(this.context, this, this.map, x, y, this.tileShift, 1 + 128 * x, 128 * y + 1);
            if(this.tiles[x][y].triangleCount == 0) {
               this.tiles[x][y] = null;
            }
         }
      }

   }

   /**
    * Returns the first entry, in the registry's cursor order, whose element model exists, is
    * selectable and is ready against the varp cache. It returns null when there is no active area
    * or entry list, when mode isn't 0, or when no entry qualifies.
    */
   static final OverlayState findSelectedEntry(int mode) {
      findCalls++;
      if(WorldMapManager.activeArea == null || ComponentRegistry2.entries == null) {
         return null;
      } else if(mode != 0) {
         return null;
      } else {
         for(OverlayState entry = (OverlayState)ComponentRegistry2.entries.cursorFirst((byte)-112); entry != null; entry = (OverlayState)ComponentRegistry2.entries.cursorNext(-20740)) {
            WorldMapElementDefinition model = ActionHolder.actionQueues.getModel(entry.elementId, (byte)13);
            if(model != null && model.selectable && model.isReady((byte)112, SlotHolderG.varpCache)) {
               return entry;
            }
         }

         return null;
      }
   }

   SceneTileRenderer(AcceleratedToolkit context, GroundSurface map) {
      this.context = context;
      this.map = map;
      // The +2 adds the two border columns. For example, a 64-cell width with tileSize 512 and
      // scaleShift 4 gives 32 pixels per cell and a stride of 2050.
      this.stride = 2 - -(this.map.width * this.map.tileSize >> this.context.scaleShift);
      this.bufferHeight = 2 + (this.map.length * this.map.tileSize >> this.context.scaleShift);
      this.pixelBuffer = new byte[this.bufferHeight * this.stride];
      // With tileSizeShift 9 and scaleShift 4 this is 2, so each tile holds four cells (128
      // pixels) and 64 cells give 16 tiles; cells left over after the last whole tile are dropped
      // by the shift.
      this.tileShift = -this.map.tileSizeShift + (this.context.scaleShift + 7);
      this.tileCountX = this.map.width >> this.tileShift;
      this.tileCountY = this.map.length >> this.tileShift;
   }

   // Flags every tile touched by the given pixel rectangle (128 pixels per tile) as dirty.
   private final void markTilesDirty(int top, int rows, boolean rebuild, int left, int cols) {
      SceneTileRenderer.markDirtyCalls++;
      if(this.tiles != null) {
         // Subtracting 1 removes the border before the division by 128. Top and rows run along the
         // tiles' first index, left and cols along the second; for example, top 1 with rows 200
         // reaches tiles 0 and 1.
         int tileTop = top - 1 >> 7;
         int tileBottom = -1 + top - (1 - rows) >> 7;
         int tileLeft = -1 + left >> 7;
         int tileRight = -1 + left + cols - 1 >> 7;

         for(int ty = tileTop; ty <= tileBottom; ++ty) {
            FallbackApplet[] row = this.tiles[ty];

            for(int tx = tileLeft; tx <= tileRight; ++tx) {
               if(row[tx] != null) {
                  row[tx].dirty = true;
               }
            }
         }

         if(rebuild) {
            // A rebuild recreates the whole grid through buildTiles.
            this.buildTiles(127);
         }
      }

   }
}
