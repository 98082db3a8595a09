/*
 * Collects selected ground-surface faces for one texture and draws them. setFlag marks faces per
 * grid cell in a bitmask. allocateBuffer, writeColor and writeVertexCount fill a native heap
 * buffer through a Stream at 4 bytes per entry. bindBuffer copies that buffer into a vertex buffer
 * and then releases the heap copy and the writer, so the writes must happen before it.
 * uploadTriangles writes the marked faces' vertex indices into an index buffer and issues one
 * indexed triangle draw.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

final class MeshBufferSlot extends LinkedNode {

   /**
    * Number of faces marked by setFlag; uploadTriangles asks for an index buffer of entryCount*3
    * indices, and a face marked twice is counted twice.
    */
   int entryCount = 0;
   private NativeHeapBuffer nativeBuffer;
   int textureId;
   private VertexBuffer gpuBuffer;
   int firstVertex;
   float scale;
   int lastVertex;
   static int allocationCount;
   static int setFlagCount;
   private GroundSurface sourceSet;
   static float defaultScale;
   static int poolAcquireCount;
   static int colorWriteCount;
   int extraFlags;
   static int bindCount;
   private Stream writer;
   static int writeCount;
   /**
    * One face mask per surface cell, indexed bit + width*index; bit n selects the n-th index
    * triple in that cell's tileIndices.
    */
   private int[] setFlags;
   static int spareCounter;
   static int labelCount;
   private AcceleratedToolkit renderer;
   static int sourceSetCount;
   static boolean colorWritten = false;
   static int uploadCount;
   static int[] sharedIds = new int[2];

   public static void clearSharedIds(int check) {
      if(check == 255) {
         sharedIds = null;
      }

   }

   /**
    * Writes three vertex indices for each face whose bit is set in the cells named by indices, and
    * tracks the lowest and highest vertex so the draw covers only that range; nothing is drawn if
    * mapping fails, the flush fails or no face was written.
    */
   final void uploadTriangles(boolean rebind, int count, int[] indices) {
      ++uploadCount;
      IndexBuffer handle = this.renderer.getIndexBuffer(this.entryCount * 3, (byte)124);
      Buffer buffer = handle.map(true, (byte)67);
      if(buffer != null) {
         if(rebind) {
            setCachedSource((HuffmanCoder)null, -12392);
         }

         Stream stream = this.renderer.createStream((byte)124, buffer);
         int triangleCount = 0;
         // The minimum starts at 32767 and the maximum at -32768, so the first vertex written
         // replaces both.
         int minVertex = '\u7fff';
         int maxVertex = -32768;
         // Both branches write the same indices; they differ only in the stream's write call.
         if(!Stream.a()) {
            for(int k = 0; count > k; ++k) {
               int index = indices[k];
               int mask = this.setFlags[index];
               short[] faces = this.sourceSet.tileIndices[index];
               if(mask != 0 && faces != null) {
                  int bit = 0;
                  int pos = 0;

                  while(faces.length > pos) {
                     // Bit b of the mask selects the face at positions 3b to 3b+2; for example
                     // mask 0b101 writes faces 0 and 2, and face 1 is skipped by advancing pos by
                     // 3.
                     if((1 << bit++ & mask) != 0) {
                        ++triangleCount;

                        for(int corner = 0; corner < 3; ++corner) {
                           // Masking with 0xffff reads the short as unsigned, so a stored index of
                           // 40000 stays 40000 instead of turning negative.
                           int vertex = faces[pos++] & '\uffff';
                           if(minVertex > vertex) {
                              minVertex = vertex;
                           }

                           stream.b(vertex);
                           if(maxVertex < vertex) {
                              maxVertex = vertex;
                           }
                        }
                     } else {
                        pos += 3;
                     }
                  }
               }
            }
         } else {
            for(int k = 0; count > k; ++k) {
               int index = indices[k];
               int mask = this.setFlags[index];
               short[] faces = this.sourceSet.tileIndices[index];
               if(mask != 0 && faces != null) {
                  int bit = 0;
                  int pos = 0;

                  while(faces.length > pos) {
                     if((mask & 1 << bit++) != 0) {
                        for(int corner = 0; corner < 3; ++corner) {
                           int vertex = '\uffff' & faces[pos++];
                           if(vertex > maxVertex) {
                              maxVertex = vertex;
                           }

                           if(minVertex > vertex) {
                              minVertex = vertex;
                           }

                           stream.f(vertex);
                        }

                        ++triangleCount;
                     } else {
                        pos += 3;
                     }
                  }
               }
            }
         }

         stream.c();
         // Drawing needs both a successful flush and at least one written face.
         if(handle.flush(!rebind) && triangleCount > 0) {
            // Bits 0 to 2 and bit 3 of the surface flags become the two boolean options of the
            // texture bind.
            this.renderer.bindTexture((byte)122, this.textureId, (7 & this.sourceSet.flags) != 0, (8 & this.sourceSet.flags) != 0);
            if(this.renderer.extraStateEnabled) {
               this.renderer.LA(Integer.MAX_VALUE, this.firstVertex, this.lastVertex, this.extraFlags);
            }

            // The texture matrix is scaled by 1/scale on two axes, so a scale of 4 stretches the
            // texture over four units.
            this.renderer.getTextureMatrix((byte)-26).setScale(1.0F / this.scale, 1.0F, (byte)123, 1.0F / this.scale);
            this.renderer.setTextureTransform(TextureTransform.COUNT2, (byte)-6);
            this.renderer.setVertexStream(1, 1, this.gpuBuffer);
            this.renderer.setVertexLayout((byte)43, this.sourceSet.vertexLayout);
            // The vertex count is max-min+1; for example vertices 10 to 25 give 16 vertices
            // starting at 10.
            this.renderer.drawIndexed(minVertex, maxVertex + (-minVertex + 1), handle, triangleCount, -1, PrimitiveType.TRIANGLES, 0);
            this.renderer.clearTextureTransform(-9396);
         }
      }

   }

   /**
    * Copies index*4 bytes of the filled heap buffer into a new vertex buffer, then drops the heap
    * buffer and writer, so no further writes are possible until allocateBuffer runs again.
    */
   final void bindBuffer(int index, int negOne) {
      ++bindCount;
      this.writer.c();
      this.gpuBuffer = this.renderer.createVertexBuffer(false, (byte)-124);
      this.gpuBuffer.uploadSource(this.nativeBuffer, negOne, index * 4, 92);
      this.nativeBuffer = null;
      this.writer = null;
   }

   final void writeVertexCount(int index, int check) {
      // Seeks to the fourth byte of entry index, the byte writeColor leaves untouched, and writes
      // 0xFF there.
      this.writer.e(4 * index - -3);
      if(check >= -113) {
         this.textureId = 61;
      }

      ++writeCount;
      this.writer.c(-1);
   }

   /**
    * Returns the five strings "0: " to "4: ", each followed by ss[k] when ss and that entry are
    * non-null, or returns null unless the first argument is -20789; a non-null ss needs at least
    * five entries.
    */
   static final String[] buildLabels(int negTwentyThousand, String[] ss) {
      ++labelCount;
      String[] labels = new String[5];
      if(negTwentyThousand != -20789) {
         return null;
      } else {
         for(int k = 0; k < 5; ++k) {
            labels[k] = String.valueOf(k) + ": ";
            if(ss != null && ss[k] != null) {
               labels[k] = labels[k] + ss[k];
            }
         }

         return labels;
      }
   }

   /**
    * Sets bit flag in the mask of the cell given by bit and index and counts one more face for the
    * index buffer; with keepBuffer false the heap buffer reference is dropped.
    */
   final void setFlag(boolean keepBuffer, int index, int bit, int flag) {
      ++setFlagCount;
      if(!keepBuffer) {
         this.nativeBuffer = null;
      }

      // Cells are stored row by row with sourceSet.width cells per row; for example width 64,
      // index 2 and bit 5 give slot 133.
      this.setFlags[bit + this.sourceSet.width * index] = BitMath.bitwiseOr(this.setFlags[bit + this.sourceSet.width * index], 1 << flag);
      ++this.entryCount;
   }

   /**
    * Adjusts an RGB color by the tile's tint and brightness and then by factor, and writes its
    * three bytes into entry alpha of the heap buffer.
    */
   final void writeColor(int color, float factor, int alpha, byte check, int index) {
      ++colorWriteCount;
      if(check != 91) {
         colorWritten = true;
      }

      // ~textureId is 0 only when textureId is -1, so -1 skips the tile adjustments.
      if(~this.textureId != 0) {
         TerrainTile terrainTile = this.renderer.owner.getTile(check - 192, this.textureId);
         int blendFactor = terrainTile.tintAlpha & 255;
         // Mix the color with a grey derived from the index, weighted by the tile's tint alpha.
         if(blendFactor != 0 && terrainTile.tintMode != 4) {
            int tintColor;
            if(index >= 0) {
               if(index <= 127) {
                  // An index from 0 to 127 gives a grey, since 131586 is 0x020202 and each channel
                  // becomes 2*index; for example 64 gives 0x808080, above 127 gives white and
                  // below 0 gives black.
                  tintColor = index * 131586;
               } else {
                  tintColor = 16777215;
               }
            } else {
               tintColor = 0;
            }

            if(blendFactor != 256) {
               int inverseBlend = -blendFactor + 256;
               // Green is blended alone under mask 0xff00 and red and blue together under
               // 0xff00ff, each weighted blendFactor/256 toward the tint, and the sum is shifted
               // back by 8.
               color = (16711680 & blendFactor * (tintColor & '\uff00') + inverseBlend * (color & '\uff00')) + (blendFactor * (16711935 & tintColor) + (color & 16711935) * inverseBlend & -16711936) >> 8;
            } else {
               color = tintColor;
            }
         }

         int brightness = 255 & terrainTile.brightness;
         if(brightness != 0) {
            // Brightness b becomes the multiplier (256+b)/256, and each product is capped at
            // 0xffff so the channel stays at most 255; for example b=128 takes 200 to 76800, which
            // is capped and gives 255.
            brightness += 256;
            int red = (255 & color >> 16) * brightness;
            if(red > '\uffff') {
               red = '\uffff';
            }

            int green = ((color & '\uff00') >> 8) * brightness;
            if(green > '\uffff') {
               green = '\uffff';
            }

            int blue = (color & 255) * brightness;
            if(blue > '\uffff') {
               blue = '\uffff';
            }

            // The high byte of each 16-bit product becomes the new channel value.
            color = ((red << 8 & 16711680) + ('\uff00' & green) - -(blue >> 8));
         }
      }

      // A factor other than 1 scales each channel and clamps it to 0 to 255; for example factor
      // 1.5 turns 200 into 255 and 100 into 150.
      if(factor != 1.0F) {
         int red = color >> 16 & 255;
         int green = (color & '\uffcb') >> 8;
         int scaledRed = (int)((float)red * factor);
         int blue = 255 & color;
         if(scaledRed < 0) {
            scaledRed = 0;
         } else if(scaledRed > 255) {
            scaledRed = 255;
         }

         int scaledGreen = (int)(factor * (float)green);
         if(scaledGreen >= 0) {
            if(scaledGreen > 255) {
               scaledGreen = 255;
            }
         } else {
            scaledGreen = 0;
         }

         int scaledBlue = (int)((float)blue * factor);
         if(scaledBlue >= 0) {
            if(scaledBlue > 255) {
               scaledBlue = 255;
            }
         } else {
            scaledBlue = 0;
         }

         color = scaledBlue | (scaledRed << 16 | scaledGreen << 8);
      }

      // Entry alpha starts at byte alpha*4; the bytes go out as blue, green, red when colorOrder
      // is 0, otherwise as red, green, blue.
      this.writer.e(alpha * 4);
      if(this.renderer.colorOrder == 0) {
         this.writer.c((byte)color);
         this.writer.c((byte)(color >> 8));
         this.writer.c((byte)(color >> 16));
      } else {
         this.writer.c((byte)(color >> 16));
         this.writer.c((byte)(color >> 8));
         this.writer.c((byte)color);
      }
   }

   /**
    * Stores coder as Texture's shared Huffman coder; uploadTriangles passes null here when it is
    * asked to rebind.
    */
   static final void setCachedSource(HuffmanCoder coder, int check) {
      if(check != -12392) {
         setCachedSource((HuffmanCoder)null, -12392);
      }

      Texture.huffmanCoder = coder;
      ++sourceSetCount;
   }

   /**
    * Takes the first event of Occluder's pending queue if there is one. Otherwise it removes
    * waiting events in order and returns the first whose requestFile has the top bit set, dropping
    * the others. It stops with null at an empty queue or at an event requested after the synced
    * time. Every event taken is unlinked from both of its lists.
    */
   static final ClientEvent acquireFromPool(int check) {
      if(check != 65280) {
         return null;
      } else {
         ++poolAcquireCount;
         ClientEvent pending = (ClientEvent)Occluder.pendingQueue.nextFirst((byte)127);
         if(pending != null) {
            pending.unlink(30604);
            pending.unlinkCacheable(-29226);
            return pending;
         } else {
            ClientEvent waiting;
            do {
               waiting = (ClientEvent)ConfigKeyTableC.waitingQueue.cursorFirst((byte)125);
               if(waiting == null) {
                  return null;
               }

               // check ^ 65280 is 0 here, because this branch runs only when check equals 65280.
               if(waiting.getRequestTime(90) > SceneGridReset.getSyncedTime(check ^ 65280)) {
                  return null;
               }

               waiting.unlink(30604);
               waiting.unlinkCacheable(-29226);
            } while((Long.MIN_VALUE & waiting.requestFile) == 0L);

            return waiting;
         }
      }
   }

   /**
    * Allocates count*4 bytes of native heap, 4 per entry, and a Stream over the whole range for
    * writeColor and writeVertexCount.
    */
   final void allocateBuffer(int count, int len) {
      ++allocationCount;
      if(len != '\uffff') {
         this.sourceSet = null;
      }

      this.nativeBuffer = this.renderer.allocateHeapBuffer(true, count * 4, 1);
      this.writer = new Stream(this.nativeBuffer, 0, 4 * count);
   }

   MeshBufferSlot(GroundSurface set, int textureId, int scale, int firstVertex, int lastVertex, int extraFlags) {
      this.sourceSet = set;
      this.extraFlags = extraFlags;
      this.textureId = textureId;
      this.lastVertex = lastVertex;
      this.firstVertex = firstVertex;
      // One mask per cell of the surface's width*height grid, all clear until setFlag runs.
      this.setFlags = new int[this.sourceSet.width * this.sourceSet.height];
      this.renderer = this.sourceSet.toolkit;
      this.scale = (float)scale;
   }
}
