/**
 * Reads and writes packet bytes through a key stream: writes add the next key and reads subtract
 * it, so both ends must draw keys in the same order. Opcodes take one byte below 128 and two bytes
 * otherwise. initBitAccess and finishBitAccess bracket raw, unciphered bit reads that are tracked
 * by bitOffset. Static counters tally calls, and drawTileDecorations merges the normals of each
 * scene tile's walls, entities and ground decoration with their neighbours.
 */
final class PacketStreamBuffer extends StreamBuffer {

   /**
    * Set by initCipher; every ciphered read or write uses it, so it must be set before them.
    */
   private KeyStream keyStream;
   /**
    * Absolute bit index into buffer for bit reads: the byte index times eight plus the bit within
    * that byte.
    */
   private int bitOffset;
   static int byteWriteCount;
   static int bufferCount;
   static int byteReadCount;
   static int bitAdjustCount;
   static int frameCount;
   static int flagCheckCount;
   static int cipherSetCount;
   static int opcodeReadCount;
   static int bitReadCount;

   PacketStreamBuffer(int size) {
      super(size);
   }

   final boolean peekSignedFlag(boolean check) {
      if(!check) {
         return false;
      } else {
         flagCheckCount++;
         // The byte is deciphered with peekKey and position is not advanced; a result of 128 or
         // more means its top bit is set.
         return ((this.buffer[this.position] - this.keyStream.peekKey(false)) & 255) >= 128;
      }
   }

   final void initBitAccess() {
      this.bitOffset = this.position * 8;
   }

   final void readBytes(byte check, byte[] dest, int offset, int length) {
      for(int index = 0; index < length; ++index) {
         dest[offset + index] = (byte)(this.buffer[this.position++] - this.keyStream.nextKey((byte)-2));
      }

      if(check < 16) {
         this.initBitAccess();
      }

      byteReadCount++;
   }

   final int bitsAvailable(int check, int length) {
      if(check != 8) {
         this.bitOffset = -28;
      }

      bitAdjustCount++;
      return length * 8 - this.bitOffset;
   }

   final int readOpcode(byte check) {
      if(check > -6) {
         this.readBits(-119);
      }

      opcodeReadCount++;
      // Example: deciphered bytes 130 and then 5 give ((130 - 128) << 8) + 5 = 517; a first byte
      // under 128 is the whole opcode, and only one key is used.
      int opcode = 255 & this.buffer[this.position++] - this.keyStream.nextKey((byte)-2);
      // opcodes of 128 and above take a second byte
      return opcode < 128?opcode:(opcode - 128 << 8) - -(255 & this.buffer[this.position++] + -this.keyStream.nextKey((byte)-2));
   }

   final void writeByte(int check, int value) {
      if(check != -2079959225) {
         this.peekSignedFlag(true);
      }

      this.buffer[this.position++] = (byte)(value + this.keyStream.nextKey((byte)-2));
      byteWriteCount++;
   }

   // Opcodes of 128 and above take two bytes, as readOpcode reads them; each byte is ciphered.
   final void writeOpcode(int check, int opcode) {
      if(opcode >= 128) {
         // For 517 this writes (517 >> 8) + 128 = 130 and then 517 & 255 = 5, the pair that
         // readOpcode turns back into 517.
         this.writeByte(-2079959225, (opcode >> 8) + 128);
      }

      this.writeByte(-2079959225, opcode & 255);
   }

   final void initCipher(int[] seeds, byte check) {
      if(check >= 33) {
         this.keyStream = new KeyStream(seeds);
         cipherSetCount++;
      }
   }

   final void finishBitAccess() {
      // Rounds up to a whole byte: a bitOffset of 13 gives (7 + 13) / 8 = 2, so a partly read byte
      // is skipped.
      this.position = (7 + this.bitOffset) / 8;
   }

   final int readBits(int count) {
      bitReadCount++;
      // Bits are taken most significant first; bitsLeft is how many unread bits remain in the
      // current byte.
      int byteIndex = this.bitOffset >> 3;
      int bitsLeft = 8 - (this.bitOffset & 7);
      int value = 0;
      this.bitOffset += count;

      // Each pass takes the rest of the current byte and shifts it above the bits still to read.
      // Example: bitOffset 5 and count 6 take 3 bits of byte 0 shifted left 3, then the top 3 bits
      // of byte 1.
      for(; count > bitsLeft; bitsLeft = 8) {
         int part = BitMaskTable.bitMasks[bitsLeft] & this.buffer[byteIndex++];
         part <<= count - bitsLeft;
         value += part;
         count -= bitsLeft;
      }

      int last;
      // When the remaining count fills the byte exactly, no shift is needed; otherwise the wanted
      // bits are shifted down from the top of the byte.
      if(bitsLeft == count) {
         last = (BitMaskTable.bitMasks[bitsLeft] & this.buffer[byteIndex]);
      } else {
         last = (this.buffer[byteIndex] >> (bitsLeft - count) & BitMaskTable.bitMasks[count]);
      }

      value += last;
      return value;
   }

   static final void drawTileDecorations(DisplayTarget toolkit) {
      for(int plane = AnchoredTarget.lastValue; plane < PlaneCountHolder.planeCount; ++plane) {
         for(int x = 0; x < SceneWidthHolder.sceneWidth; ++x) {
            for(int y = 0; y < SceneLengthHolder.sceneLength; ++y) {
               SceneTile tile = SceneTileGrid.tiles[plane][x][y];
               if(tile != null) {
                  TileRenderTarget primaryWall = tile.wallObject;
                  TileRenderTarget secondaryWall = tile.wallObjectAlt;
                  if(primaryWall != null && primaryWall.isReady(0)) {
                     EntityNormalMerger.mergeWithNeighbours(toolkit, primaryWall, plane, x, y, 1, 1);
                     if(secondaryWall != null && secondaryWall.isReady(0)) {
                        EntityNormalMerger.mergeWithNeighbours(toolkit, secondaryWall, plane, x, y, 1, 1);
                        // The ready secondary wall is merged, then passed to drawTo with the
                        // primary, and is reset before the primary is.
                        secondaryWall.drawTo(primaryWall, 0, toolkit, 0, -8763, 0, false);
                        secondaryWall.resetState(125);
                     }

                     primaryWall.resetState(126);
                  }

                  for(ViewState node = tile.viewStates; node != null; node = node.next) {
                     SceneEntity entity = node.entity;
                     if(entity != null && entity.needsNormalMerge(0)) {
                        // The footprint comes from the entity's bounds: minX 2 and maxX 3 give a
                        // width of 2.
                        EntityNormalMerger.mergeWithNeighbours(toolkit, entity, plane, x, y, entity.maxX - entity.minX + 1, entity.maxY - entity.minY + 1);
                        entity.markNormalsMerged(122);
                     }
                  }

                  AnchoredTarget decoration = tile.groundDecor;
                  if(decoration != null && decoration.isReady(0)) {
                     DecorationNormalMerger.mergeDecorationWithNeighbours(toolkit, decoration, plane, x, y);
                     decoration.resetState(124);
                  }
               }
            }
         }
      }
   }
}
