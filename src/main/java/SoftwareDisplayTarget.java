/*
 * Rasterises 2D primitives and projects 3D points on the CPU into the int pixel array, indexed x +
 * y × width; triangles, spans, models, threading and canvas binding are left to subclasses. Each
 * drawing primitive clips against the half-open rectangle clipLeft..clipRight ×
 * clipTop..clipBottom. Where a blend mode is taken, 0 overwrites, 1 mixes by the colour's top byte
 * (an alpha of 255 takes the overwrite path) and 2 adds each channel with saturation; other modes
 * throw IllegalArgumentException. Projection takes the camera's fixed-point rows (shifted right by
 * 14), divides by depth and scales by focalX or focalY, culling against nearClip and farClip.
 * Model pixel data is built on demand into modelCache, marked dirty on each fetch and advanced by
 * setFlag, which also trims both caches. Finished frames reach the screen through the canvas
 * painter in commit and updateRegions, which throw IllegalStateException when no canvas or painter
 * is attached.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Rectangle;

abstract class SoftwareDisplayTarget extends DisplayTarget {
  /**
   * Smallest accepted camera depth; FA, na and setSceneState drop points nearer than this.
   */
  int nearClip;
  /**
   * Largest depth FA and na accept; sa changes it and recomputes farLimit and projectionFar from
   * it.
   */
  private int farClip;
  /**
   * Horizontal projection scale: a camera-space x of cx at depth d lands at focalX * cx / d, so
   * 512 at depth 512 maps x unchanged.
   */
  int focalX;
  /**
   * Left bound of projected x tested by FA and na; na reports x relative to it.
   */
  int viewportX;
  int viewportY;
  /**
   * Set together with colour by LA and AA.
   */
  int originX;
  int originY;
  /**
   * Added to projected particle positions in setSceneState before they are tested against the clip
   * rectangle.
   */
  int offsetX;
  int offsetY;
  /**
   * Particle depth limit, kept at farClip - 255 by the constructor and sa.
   */
  int farLimit;
  /**
   * Per-model-id entries, created by getModelPixels or getModelPixelsCached and shared by both
   * under a lock on this object.
   */
  private KeyedCache modelCache;
  KeyedCache textureCache;
  /**
   * One raster context per thread; setThread binds an index to the calling thread.
   */
  RasterContext[] threads;
  int threadCount;
  /**
   * Canvas painters keyed by the canvas hashCode, filled by reattachCanvas and unlinked by
   * detachCanvas; null after markDirty.
   */
  HashTable canvasSurfaces;
  int focalY;
  int viewportRight;
  int viewportBottom;
  /**
   * True from LA until k restores the saved colour.
   */
  boolean stateSaved;
  /**
   * Clip rectangle: left and top are inclusive, right and bottom exclusive, as the fill loops stop
   * at x < clipRight and y < clipBottom.
   */
  int clipLeft;
  int clipTop;
  int clipRight;
  int clipBottom;
  /**
   * Camera whose fixed-point rows FA, na and setSceneState use; setBuffer replaces it.
   */
  CameraMatrix camera;
  Canvas canvas;
  CanvasPainter canvasPainter;
  /**
   * X stores a 24-bit colour whose channels are each at least 2; LA and AA store their argument
   * unchanged.
   */
  int colour;
  /**
   * Copy taken by LA and put back by k.
   */
  private int savedColour;
  int height;
  int width;
  /**
   * Row-major ARGB frame buffer; pixel (x, y) sits at x + y * width, and the drawing code assumes
   * width * height entries.
   */
  int[] pixels;
  int lastTextureId;
  /**
   * Time value from the previous setFlag call, used to compute the elapsed interval.
   */
  private int lastTime;
  boolean lightEnabled;
  /**
   * Set once construction finishes so markDirty releases the templates at most once.
   */
  private boolean templatesLoaded;
  /**
   * projectionScale and projectionOffset come from ka; a scale of zero makes updateFarPlane fall
   * back to farClip.
   */
  private float projectionScale;
  private float projectionOffset;
  int projectionFar;
  /**
   * Set by setVisible; makes new model entries 64 wide instead of 128 and makes isModelUsable
   * answer true.
   */
  private boolean lowDetail;
  /**
   * Set by markDirty and read back by isDisposed.
   */
  private boolean disposed = false;
  /**
   * Counters read and reset to zero by SA and aa.
   */
  private int pendingFlagA;
  private int pendingFlagB;
  /**
   * Lighting and fog strengths scaled so that 65535 stands for 1.0, as YA and ha set them.
   */
  int ambientIntensity;
  int lightIntensity;
  int fogIntensity;
  /**
   * Light direction normalised by YA to length 65535.
   */
  int lightX;
  int lightY;
  int lightZ;
  Sprite boundSprite;
  Sprite pendingSprite;

  /**
   * Sets defaults and builds the caches and camera; the public constructor chains here and then
   * attaches its canvas.
   */
  private SoftwareDisplayTarget(MeshSource var1) {
    super(var1);
    templatesLoaded = false;
    this.canvasSurfaces = new HashTable(4);
    this.clipRight = 0;
    this.pendingFlagB = 0;
    this.colour = 0;
    this.savedColour = 0;
    this.clipTop = 0;
    this.farClip = 3500;
    this.ambientIntensity = 78642;
    this.nearClip = 50;
    this.lowDetail = false;
    this.stateSaved = false;
    this.clipLeft = 0;
    this.clipBottom = 0;
    this.pendingFlagA = 0;
    // Until ka supplies a nonzero scale, the projected far plane is the far clip itself.
    this.projectionFar = this.farClip;
    this.originX = 0;
    this.focalX = 512;
    this.farLimit = this.farClip - 255;
    this.focalY = 512;
    this.originY = 0;
    this.lightIntensity = 45823;
    this.fogIntensity = 75518;
    this.textureCache = new KeyedCache(16);
    this.lastTextureId = -1;
    this.modelCache = new KeyedCache(256);
    this.camera = new CameraMatrix();
    // setThread(0) indexes threads[0], so the subclass must have set up the contexts by the time
    // setThreadCount returns.
    this.setThreadCount(1);
    this.setThread(0);
    BufferPoolNode.flushPending(false, -116, true);
    // Marks templates as held so that markDirty releases them.
    this.templatesLoaded = true;
  }

  @Override
  final void setFlag(int var1) {
    // Elapsed time since the previous call; on the first call lastTime is 0, so this is the full
    // time value.
    int var2 = var1 - this.lastTime;

    Object var3;
    // Walks every cached model entry; only entries fetched since the previous call are dirty.
    for(var3 = this.modelCache.first(-13652); var3 != null; var3 = this.modelCache.next(111)) {
      ModelCacheEntry var4 = (ModelCacheEntry)var3;
      if(var4.dirty) {
        // Ticks accumulate across calls; every whole 20 ticks triggers a move scaled by the full
        // elapsed interval. Example: elapsed 45 from 0 ticks gives 45, two whole steps, a move of
        // scaleX * 45 * 50 / 1000 (2 when scaleX is 1), and 5 ticks carried over.
        var4.pendingTicks += var2;
        int var5 = var4.pendingTicks / 20;
        if(var5 > 0) {
          TerrainTile var6 = this.owner.getTile(-120, var4.modelId);
          var4.move(var6.scaleX * var2 * 50 / 1000, var6.scaleY * var2 * 50 / 1000);
          // Removes only the whole 20-tick steps, keeping the remainder for the next call.
          var4.pendingTicks -= var5 * 20;
        }

        // Clearing the flag means an entry not fetched again before the next call does not move
        // then.
        var4.dirty = false;
      }
    }

    // Stored after the loop so the next call measures from this time.
    this.lastTime = var1;
    this.textureCache.trim(5, 14583);
    this.modelCache.trim(5, 14583);
  }

  @Override
  final boolean FA(int var1, int var2, int var3, int var4, int var5, int var6) {
    // Depth of the first endpoint; clamping to 1 keeps the divisions below from dividing by zero
    // or flipping sign.
    int var7 = (this.camera.depthX * var1 + this.camera.depthY * var2 + this.camera.depthZ * var3 >> 14) + this.camera.depthOffset;
    if(var7 < 1) {
      var7 = 1;
    }

    int var8 = (this.camera.depthX * var4 + this.camera.depthY * var5 + this.camera.depthZ * var6 >> 14) + this.camera.depthOffset;
    if(var8 < 1) {
      var8 = 1;
    }

    // The segment is rejected only when both ends lie nearer than nearClip or both lie beyond
    // farClip; one end in range keeps it.
    if((var7 >= this.nearClip || var8 >= this.nearClip) && (var7 <= this.farClip || var8 <= this.farClip)) {
      // Projected x of each end: focalX times the camera x row (fixed point, shifted by 14)
      // divided by depth.
      int var9 = this.focalX * ((this.camera.screenXX * var1 + this.camera.screenXY * var2 + this.camera.screenXZ * var3 >> 14) + this.camera.screenXOffset) / var7;
      int var10 = this.focalX * ((this.camera.screenXX * var4 + this.camera.screenXY * var5 + this.camera.screenXZ * var6 >> 14) + this.camera.screenXOffset) / var8;
      // Same both-ends rule horizontally: rejected only if both ends lie left of viewportX or both
      // right of viewportRight.
      if((var9 >= this.viewportX || var10 >= this.viewportX) && (var9 <= this.viewportRight || var10 <= this.viewportRight)) {
        int var11 = this.focalY * ((this.camera.screenYX * var1 + this.camera.screenYY * var2 + this.camera.screenYZ * var3 >> 14) + this.camera.screenYOffset) / var7;
        int var12 = this.focalY * ((this.camera.screenYX * var4 + this.camera.screenYY * var5 + this.camera.screenYZ * var6 >> 14) + this.camera.screenYOffset) / var8;
        // Final vertical test with the same rule; true means the segment may touch the viewport,
        // not that it surely does.
        return (var11 >= this.viewportY || var12 >= this.viewportY) && (var11 <= this.viewportBottom || var12 <= this.viewportBottom);
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  void setVsync(boolean var1) {
  }

  @Override
  final void X(int var1, int var2, int var3) {
    // Drops the alpha byte, then raises each channel to at least 2. Example: 0xFF000105 becomes
    // 0x000105 and then 0x020205.
    this.colour = var1 & 16777215;
    int var4 = this.colour >>> 16 & 255;
    if(var4 < 2) {
      var4 = 2;
    }

    int var5 = this.colour >> 8 & 255;
    if(var5 < 2) {
      var5 = 2;
    }

    int var6 = this.colour & 255;
    if(var6 < 2) {
      var6 = 2;
    }

    this.colour = var4 << 16 | var5 << 8 | var6;
    // A negative second argument turns lighting off; zero or above turns it on.
    if(var2 < 0) {
      this.lightEnabled = false;
    } else {
      this.lightEnabled = true;
    }
  }

  @Override
  void setThread(int var1) {
    // Binds the context at this index to the calling thread; the index must be below the length of
    // threads.
    this.threads[var1].bind(Thread.currentThread(), true);
  }

  private final void updateFarPlane() {
    if(this.projectionScale != 0.0F) {
      float var1 = (float)this.farClip;
      float var2 = (float)this.nearClip;
      // var3 is the perspective depth term -2nf / (f - n) built from nearClip and farClip.
      float var3 = -2.0F * var2 * var1 / (var1 - var2);
      // var4 is the offset's share of scale plus offset; var6 scales the depth term by (1 - var4)
      // squared over the scale.
      float var4 = this.projectionOffset / (this.projectionScale + this.projectionOffset);
      float var5 = var4 * var4;
      float var6 = -var3 * (1.0F - var4) * (1.0F - var4) / this.projectionScale;
      // Rounds to the nearest int by adding 0.5 before truncation; the result replaces farClip as
      // the projected far plane.
      this.projectionFar = (int)(0.5F + ((float)this.farClip - var3 * var5) / ((var1 + var2) / (var1 - var2) - var6));
    } else {
      this.projectionFar = this.farClip;
    }

  }

  @Override
  final void setColor(float var1, float var2, float var3) {
  }

  @Override
  final void setVisible(boolean var1) {
    // Entry size depends on lowDetail (64 or 128), so existing entries are dropped to be rebuilt
    // at the new size.
    this.lowDetail = var1;
    this.modelCache.clear(false);
  }

  /**
   * Called after every change to the clip rectangle or the focal and offset values (ca, m, Q, F).
   */
  abstract void updateClip();

  @Override
  final void LA(int var1, int var2, int var3, int var4) {
    // Saves the current colour first so that k can restore it after this temporary override.
    this.savedColour = this.colour;
    this.originX = var1;
    this.colour = var2;
    this.originY = var3;
    this.stateSaved = true;
  }

  /**
   * Reports whether markDirty has run.
   */
  final boolean isDisposed() {
    return this.disposed;
  }

  @Override
  final void AA(int var1, int var2, int var3, int var4) {
    // Like LA but without saving the colour, so a later k restores whatever LA saved before.
    this.originX = var1;
    this.colour = var2;
    this.originY = var3;
  }

  @Override
  final int IA() {
    return this.farClip;
  }

  @Override
  final ToolkitInfo getInfo() {
    return new ToolkitInfo(0, "Pure Java", 1, "CPU", 0L);
  }

  @Override
  final int[] KA(int var1, int var2, int var3, int var4) {
    // Copies a var3 × var4 block whose top-left is (var1, var2) row by row; there is no clipping,
    // so the block must lie inside the buffer or the array access throws.
    int[] var5 = new int[var3 * var4];
    int var6 = 0;

    for(int var7 = 0; var7 < var4; ++var7) {
      // Start of source row var7 in the buffer; the destination is packed with no row padding.
      int var8 = (var2 + var7) * this.width + var1;

      for(int var9 = 0; var9 < var3; ++var9) {
        var5[var6++] = this.pixels[var8 + var9];
      }
    }

    return var5;
  }

  @Override
  final boolean isReady() {
    return true;
  }

  @Override
  abstract SceneRenderer createTerrain(int var1, int var2, int[][] var3, int[][] var4, int var5, int var6, int var7);

  @Override
  final void YA(int var1, float var2, float var3, float var4, float var5, float var6) {
    // Intensities are scaled so 1.0 becomes 65535.
    this.lightIntensity = (int)(var2 * 65535.0F);
    this.ambientIntensity = (int)(var3 * 65535.0F);
    // Normalises the direction so each stored component is a fraction of 65535; a zero vector
    // gives 0 / 0, which is NaN, and the int cast turns that into 0.
    float var7 = (float)Math.sqrt((double)(var4 * var4 + var5 * var5 + var6 * var6));
    this.lightX = (int)(65535.0F * var4 / var7);
    this.lightY = (int)(65535.0F * var5 / var7);
    this.lightZ = (int)(65535.0F * var6 / var7);
  }

  @Override
  final void ca(int var1, int var2, int var3, int var4) {
    // Clamps the requested rectangle to the buffer before storing it; left and top may exceed
    // right and bottom, which makes later fills draw nothing.
    if(var1 < 0) {
      var1 = 0;
    }

    if(var2 < 0) {
      var2 = 0;
    }

    if(var3 > this.width) {
      var3 = this.width;
    }

    if(var4 > this.height) {
      var4 = this.height;
    }

    this.clipLeft = var1;
    this.clipRight = var3;
    this.clipTop = var2;
    this.clipBottom = var4;
    // Lets the subclass react to the new clip rectangle.
    this.updateClip();
  }

  @Override
  final boolean isActive() {
    return false;
  }

  @Override
  final void L(int var1, CacheBase var2, int var3, int var4) {
    // Fills the shape described by a span mask: row i covers var7[i] pixels starting at x = var3 +
    // var6[i], with the mask's first row at y = var4, in colour var1.
    SoftwareSpanMask var5 = (SoftwareSpanMask)var2;
    int[] var6 = var5.offsets;
    int[] var7 = var5.lengths;
    int var8;
    // var8 is the exclusive last mask row, cut so that no row at or below clipBottom is drawn.
    if(this.clipBottom < var6.length + var4) {
      var8 = this.clipBottom - var4;
    } else {
      var8 = var6.length;
    }

    int var9;
    // Skips mask rows above clipTop and moves the start row down to it. Example: clipTop 10 and
    // var4 6 skip rows 0 to 3 and start drawing at y = 10.
    if(this.clipTop > var4) {
      var9 = this.clipTop - var4;
      var4 = this.clipTop;
    } else {
      var9 = 0;
    }

    if(var8 - var9 > 0) {
      // Offset of the first drawn row in the pixel array; it advances by one row per mask row.
      int var10 = var4 * this.width;

      for(int var11 = var9; var11 < var8; ++var11) {
        int var12 = var3 + var6[var11];
        int var13 = var7[var11];
        // A span starting left of the clip is shortened by the overhang; a length that drops to
        // zero or below makes the fill loop skip the row.
        if(this.clipLeft > var12) {
          var13 -= this.clipLeft - var12;
          var12 = this.clipLeft;
        }

        if(this.clipRight < var12 + var13) {
          var13 = this.clipRight - var12;
        }

        int var14 = var12 + var10;

        // Counts up from -length to 0, writing exactly var13 pixels.
        for(int var15 = -var13; var15 < 0; ++var15) {
          this.pixels[var14++] = var1;
        }

        var10 += this.width;
      }
    }

  }

  final boolean isModelUsable(int var1) {
    // True when low detail is on or the tile is unscaled; false only for scaled tiles at full
    // detail.
    if(!this.lowDetail && !this.owner.getTile(-124, var1).unscaled) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  final void markDirty() {
    // Releases templates only on the first call after construction.
    if(this.templatesLoaded) {
      ModelTemplate.releaseAll(-3, true, false);
      this.templatesLoaded = false;
    }

    // After this the canvas and painter are gone, so commit and updateRegions throw
    // IllegalStateException, and with canvasSurfaces null reattachCanvas and detachCanvas can no
    // longer look painters up.
    this.canvasPainter = null;
    this.canvas = null;
    this.canvasSurfaces = null;
    this.disposed = true;
  }

  @Override
  final int getPixel(int var1, int var2) {
    return var1 | var2;
  }

  @Override
  final boolean isTransparent() {
    return true;
  }

  @Override
  final boolean isBusy() {
    return false;
  }

  @Override
  final void A(int[] var1) {
    // Writes left, top, right, bottom into the first four slots; the array needs at least four
    // entries.
    var1[0] = this.clipLeft;
    var1[1] = this.clipTop;
    var1[2] = this.clipRight;
    var1[3] = this.clipBottom;
  }

  @Override
  final void ma(int var1, int var2, int var3, int var4, int var5, int var6, byte[] var7, int var8, int var9) {
    // Scales a byte mask, var8 bytes wide and var7.length / var8 rows tall, onto a var3 × var4
    // area at (var1, var2); nonzero mask bytes take colour var6, zero bytes colour var5. Zero or
    // negative sizes draw nothing.
    if(var3 > 0 && var4 > 0) {
      int var10 = 0;
      int var11 = 0;
      // Source steps per destination pixel in 16.16 fixed point. Example: a mask 8 wide drawn 16
      // wide gives var13 = (8 << 16) / 16 = 32768, half a source column per pixel.
      int var12 = (var7.length / var8 << 16) / var4;
      int var13 = (var8 << 16) / var3;
      // var14 is the destination index and var15 the skip from one row's end to the next row's
      // start.
      int var14 = var1 + var2 * this.width;
      int var15 = this.width - var3;
      // Bottom clip trims rows only; the source position is unaffected.
      if(var2 + var4 > this.clipBottom) {
        var4 -= var2 + var4 - this.clipBottom;
      }

      // Top clip skips rows in the destination and advances the source row accumulator by the same
      // number of steps so the image stays aligned.
      if(var2 < this.clipTop) {
        int var16 = this.clipTop - var2;
        var4 -= var16;
        var14 += var16 * this.width;
        var11 += var12 * var16;
      }

      // Right clip narrows each row and widens the skip so every row still starts in the right
      // column.
      if(var1 + var3 > this.clipRight) {
        int var18 = var1 + var3 - this.clipRight;
        var3 -= var18;
        var15 += var18;
      }

      // Left clip moves the start right, advances the source column by the skipped pixels, and
      // widens the skip to match the narrower row.
      if(var1 < this.clipLeft) {
        int var17 = this.clipLeft - var1;
        var3 -= var17;
        var14 += var17;
        var10 += var13 * var17;
        var15 += var17;
      }

      // Overwrite path is taken for mode 0, or for mode 1 when both colours are fully opaque.
      if(var9 != 0 && (var9 != 1 || var5 >>> 24 != 255 || var6 >>> 24 != 255)) {
        int var31;
        int var32;
        if(var9 != 1) {
          if(var9 != 2) {
            throw new IllegalArgumentException();
          }

          // Source column restarts at this value for every row, since var10 is advanced across the
          // row.
          var31 = var10;

          for(var32 = -var4; var32 < 0; ++var32) {
            // Byte offset of the current source row; var11 >> 16 is the integer source row.
            int var21 = (var11 >> 16) * var8;

            for(int var22 = -var3; var22 < 0; ++var22) {
              int var23 = var5;
              if(var7[(var10 >> 16) + var21] != 0) {
                var23 = var6;
              }

              // An additive colour of zero would change nothing, so the pixel is skipped.
              if(var23 != 0) {
                int var24 = this.pixels[var14];
                // Saturating per-channel add: var26 sums red and blue apart so their carries land
                // in bits 24 and 8, var27 collects those carries plus green's carry at bit 16,
                // subtracting var27 removes them and var27 - (var27 >>> 8) turns each carry into
                // 0xFF for its channel. Example: red 0xC0 + 0x80 carries into bit 24 and red ends
                // as 0xFF.
                int var25 = var23 + var24;
                int var26 = (var23 & 16711935) + (var24 & 16711935);
                int var27 = (var26 & 16777472) + (var25 - var26 & 65536);
                this.pixels[var14++] = var25 - var27 | var27 - (var27 >>> 8);
              } else {
                ++var14;
              }

              var10 += var13;
            }

            var11 += var12;
            var10 = var31;
            var14 += var15;
          }
        } else {
          var31 = var10;

          for(var32 = -var4; var32 < 0; ++var32) {
            int var33 = (var11 >> 16) * var8;

            for(int var34 = -var3; var34 < 0; ++var34) {
              int var35 = var5;
              if(var7[(var10 >> 16) + var33] != 0) {
                var35 = var6;
              }

              // Blends each pixel by the alpha of whichever colour the mask picks; red and blue
              // share one multiply, green uses another, and the shift by 8 divides by 256.
              int var36 = var35 >>> 24;
              int var28 = 255 - var36;
              int var29 = this.pixels[var14];
              this.pixels[var14++] = (((var35 & 16711935) * var36 + (var29 & 16711935) * var28 & -16711936) + ((var35 & '\uff00') * var36 + (var29 & '\uff00') * var28 & 16711680)) >> 8;
              var10 += var13;
            }

            var11 += var12;
            var10 = var31;
            var14 += var15;
          }
        }
      } else {
        int var31 = var10;

        for(int var32 = -var4; var32 < 0; ++var32) {
          int var33 = (var11 >> 16) * var8;

          for(int var34 = -var3; var34 < 0; ++var34) {
            if(var7[(var10 >> 16) + var33] != 0) {
              this.pixels[var14++] = var6;
            } else {
              this.pixels[var14++] = var5;
            }

            var10 += var13;
          }

          var11 += var12;
          var10 = var31;
          var14 += var15;
        }
      }
    }

  }

  @Override
  final void setCenter(ConfigKeyTableC var1) {
  }

  @Override
  final Sprite createBitmap(int[] var1, int var2, int var3, int var4, int var5) {
    // Scans var5 rows of var4 entries from var2, rows var3 apart. Any alpha other than 0 or 255
    // needs a full ARGB sprite; otherwise a colour-keyed one is enough. The scan stops at the
    // first partial alpha.
    boolean var6 = false;
    int var7 = var2;

    search:
    for(int var8 = 0; var8 < var5; ++var8) {
      for(int var9 = 0; var9 < var4; ++var9) {
        int var10 = var1[var7++] >>> 24;
        if(var10 != 0 && var10 != 255) {
          var6 = true;
          break search;
        }
      }
      // Jumps from the end of this row to the start of the next. Example: stride 10 and width 6
      // skip 4 entries.
      var7 += var3 - var4;
    }

    if(var6) {
      return new ArgbSprite(this, var1, var2, var3, var4, var5);
    } else {
      return new ColourKeySprite(this, var1, var2, var3, var4, var5);
    }
  }

  @Override
  final boolean isClipped() {
    return true;
  }

  @Override
  final void commit() throws ToolkitException {
    // Presents the whole buffer through the painter; any exception during painting falls back to
    // asking the canvas to repaint itself.
    if(this.canvas != null && this.canvasPainter != null) {
      try {
        Graphics var1 = this.canvas.getGraphics();
        this.canvasPainter.paint((byte)83, 0, var1, 0);
      } catch (Exception var2) {
        this.canvas.repaint();
      }
    } else {
      throw new IllegalStateException("off");
    }
  }

  @Override
  final void C(int var1, int var2, int var3, int var4, int var5, int var6) {
    // Clips the rectangle by moving its origin and shrinking its size; a rectangle wholly outside
    // ends with a width or height of zero or less.
    if(var1 < this.clipLeft) {
      var3 -= this.clipLeft - var1;
      var1 = this.clipLeft;
    }

    if(var2 < this.clipTop) {
      var4 -= this.clipTop - var2;
      var2 = this.clipTop;
    }

    if(var1 + var3 > this.clipRight) {
      var3 = this.clipRight - var1;
    }

    if(var2 + var4 > this.clipBottom) {
      var4 = this.clipBottom - var2;
    }

    if(var3 > 0 && var4 > 0 && var1 <= this.clipRight && var2 <= this.clipBottom) {
      int var7 = this.width - var3;
      int var8 = var1 + var2 * this.width;
      int var9 = var5 >>> 24;
      // Overwrite path for mode 0 or an opaque mode-1 colour: each row is written eight pixels at
      // a time, then the remainder. Example: width 19 gives two blocks of eight and three single
      // pixels.
      if(var6 == 0 || var6 == 1 && var9 == 255) {
        int var24 = var3 >> 3;
        int var25 = var3 & 7;
        // Starts one before the first pixel because every write pre-increments the index.
        int var26 = var8 - 1;

        for(int var27 = -var4; var27 < 0; ++var27) {
          int var28;
          if(var24 > 0) {
            var28 = var24;

            do {
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
              this.pixels[++var26] = var5;
            } while(--var28 > 0);
          }

          if(var25 > 0) {
            var28 = var25;

            do {
              this.pixels[++var26] = var5;
            } while(--var28 > 0);
          }

          // Row skip: after var3 writes the index sits at the row's last pixel, and adding width -
          // var3 puts it one before the next row's first pixel.
          var26 += var7;
        }
      } else {
        int var10;
        int var11;
        int var12;
        int var14;
        int var15;
        if(var6 == 1) {
          // Premultiplies the colour by its alpha once; each pixel then keeps 256 - alpha of its
          // old value and adds this.
          var10 = ((var5 & 16711935) * var9 >> 8 & 16711935) + (((var5 & -16711936) >>> 8) * var9 & -16711936);
          var11 = 256 - var9;

          for(var12 = 0; var12 < var4; ++var12) {
            for(int var13 = 0; var13 < var3; ++var13) {
              var14 = var8 + var13;
              var15 = this.pixels[var14];
              this.pixels[var14] = var10 + (((var15 & 16711935) * var11 >> 8 & 16711935) + (((var15 & -16711936) >>> 8) * var11 & -16711936));
            }

            var8 += this.width;
          }
        } else {
          if(var6 != 2) {
            throw new IllegalArgumentException();
          }

          for(var10 = 0; var10 < var4; ++var10) {
            for(var11 = 0; var11 < var3; ++var11) {
              var12 = var8 + var11;
              var14 = this.pixels[var12];
              // Same saturating per-channel add as the mask drawing above.
              var15 = var5 + var14;
              int var16 = (var5 & 16711935) + (var14 & 16711935);
              int var17 = (var16 & 16777472) + (var15 - var16 & 65536);
              this.pixels[var12] = var15 - var17 | var17 - (var17 >>> 8);
            }

            var8 += this.width;
          }
        }
      }
    }

  }

  @Override
  final Sprite createImageBuffer(int var1, int var2, int var3, int var4, boolean var5) {
    // Copies a var3 × var4 region at (var1, var2) out of the buffer without clipping; var5 picks a
    // sprite that keeps alpha or a colour-keyed one.
    int[] var6 = new int[var3 * var4];
    int var7 = var2 * this.width + var1;
    int var8 = this.width - var3;

    for(int var9 = 0; var9 < var4; ++var9) {
      int var10 = var9 * var3;

      for(int var11 = 0; var11 < var3; ++var11) {
        var6[var10 + var11] = this.pixels[var7++];
      }

      var7 += var8;
    }

    if(var5) {
      return new ArgbSprite(this, var6, var3, var4);
    } else {
      return new ColourKeySprite(this, var6, var3, var4);
    }
  }

  @Override
  final CacheBase createTexture(int var1, int var2, int[] var3, int[] var4) {
    // L and drawTexturedQuad cast the returned object back to SoftwareSpanMask, so masks passed to
    // them must come from here.
    return new SoftwareSpanMask(var1, var2, var3, var4);
  }

  @Override
  final boolean isFlipped() {
    return false;
  }

  final void shutdownThreads() {
    // Stops every context below threadCount, then resets the clip rectangle to the whole buffer.
    for(int var1 = 0; var1 < this.threadCount; ++var1) {
      this.threads[var1].stop(-124);
    }

    this.F();
  }

  @Override
  final void drawRect(int var1, int var2, int var3, int var4, int var5, int var6) {
    // Top and bottom edges span the full width; the side edges cover only the rows between, so no
    // corner is drawn twice, which matters for the blending modes. Example: 5 × 4 at (10, 20)
    // draws rows 20 and 23 across x 10..14 and columns 10 and 14 on rows 21..22.
    this.e(var1, var2, var3, var5, var6);
    this.e(var1, var2 + var4 - 1, var3, var5, var6);
    this.ya(var1, var2 + 1, var4 - 2, var5, var6);
    this.ya(var1 + var3 - 1, var2 + 1, var4 - 2, var5, var6);
  }

  final boolean isTranslucent(int var1) {
    return this.owner.getTile(-104, var1).translucent;
  }

  @Override
  final int v() {
    return 0;
  }

  @Override
  final void setBuffer(RenderSurface var1) {
    // Replaces the camera used by projection; the argument must be a CameraMatrix, such as one
    // from createSurface, or the cast throws.
    this.camera = (CameraMatrix)var1;
  }

  @Override
  final void m(int var1, int var2, int var3, int var4) {
    // Sets the particle offset and focal lengths, then lets the subclass refresh clip-dependent
    // state.
    this.offsetX = var1;
    this.offsetY = var2;
    this.focalX = var3;
    this.focalY = var4;
    this.updateClip();
  }

  @Override
  final RenderSurface getBuffer() {
    // Returns the camera of the calling thread's raster context, not this.camera; a Thread is
    // passed because it is a Runnable.
    CameraMatrix var1 = this.startThread(Thread.currentThread()).camera;
    return var1;
  }

  @Override
  final void reattachCanvas(Canvas var1) {
    // Looks up the painter by the canvas hashCode and creates one on a miss; this.canvas itself is
    // not changed here.
    CanvasPainter var2 = (CanvasPainter)this.canvasSurfaces.get(64, var1.hashCode());
    if(var2 == null) {
      var2 = CanvasRendererFactory.createRenderer(var1, true);
      this.canvasSurfaces.put(var1.hashCode(), 115, var2);
    }

  }

  @Override
  final int U() {
    return this.nearClip;
  }

  @Override
  final void D(int var1) {
  }

  @Override
  final void k() {
    // Restores the colour saved by the last LA; without a prior LA that is the initial 0.
    this.colour = this.savedColour;
    this.stateSaved = false;
  }

  @Override
  final boolean hasSupport() {
    return true;
  }

  final boolean isModelLoaded(int var1) {
    // Delegates the bounds check for a model id to the owner.
    return this.owner.isInBounds(var1, 57);
  }

  @Override
  final void ha(float var1) {
    // Fog strength scaled so 1.0 becomes 65535.
    this.fogIntensity = (int)(var1 * 65535.0F);
  }

  @Override
  final void setLights(int var1, Light[] var2) {
  }

  final int[] getModelPixels(int var1) {
    ModelCacheEntry var2 = null;
    // Lookup and insertion happen under one lock so two threads cannot both build an entry for the
    // same id.
    synchronized(this.modelCache) {
      var2 = (ModelCacheEntry)this.modelCache.get(var1, -27);
      if(var2 == null) {
        // Ids the owner reports as out of bounds yield null and nothing is cached.
        if(!this.owner.isInBounds(var1, 84)) {
          return null;
        }

        TerrainTile var4 = this.owner.getTile(-114, var1);
        // Unscaled tiles and low detail get 64-pixel entries, others 128.
        int var5 = var4.unscaled || this.lowDetail?64:128;
        var2 = new ModelCacheEntry(var1, var5, this.owner.createVertexData(true, 0.7F, 26409, var5, var5, var1), var4.filtered);
        this.modelCache.put(var1, true, var2);
      }
    }

    // Set outside the lock; marks the entry as used so the next setFlag advances it.
    var2.dirty = true;
    return var2.getPixels();
  }

  @Override
  final void na(int var1, int var2, int var3, int[] var4) {
    // Projects one point and writes x, y relative to the viewport origin plus depth into
    // var4[0..2]; all three become -1 when the depth is outside nearClip..farClip or the point
    // falls outside the viewport.
    int var5 = (this.camera.depthX * var1 + this.camera.depthY * var2 + this.camera.depthZ * var3 >> 14) + this.camera.depthOffset;
    if(var5 >= this.nearClip && var5 <= this.farClip) {
      int var6 = this.focalX * ((this.camera.screenXX * var1 + this.camera.screenXY * var2 + this.camera.screenXZ * var3 >> 14) + this.camera.screenXOffset) / var5;
      int var7 = this.focalY * ((this.camera.screenYX * var1 + this.camera.screenYY * var2 + this.camera.screenYZ * var3 >> 14) + this.camera.screenYOffset) / var5;
      if(var6 >= this.viewportX && var6 <= this.viewportRight && var7 >= this.viewportY && var7 <= this.viewportBottom) {
        // Example: a projected x of viewportX + 5 is reported as 5.
        var4[0] = var6 - this.viewportX;
        var4[1] = var7 - this.viewportY;
        var4[2] = var5;
      } else {
        var4[0] = var4[1] = var4[2] = -1;
      }
    } else {
      var4[0] = var4[1] = var4[2] = -1;
    }

  }

  @Override
  final void h(int var1, int var2, int var3, int var4, int var5) {
    // Draws a filled circle of radius |var3| centred on (var1, var2) in blend mode var5; rows from
    // var6 up to but not including var7 are clamped to the clip.
    if(var3 < 0) {
      var3 = -var3;
    }

    int var6 = var2 - var3;
    if(var6 < this.clipTop) {
      var6 = this.clipTop;
    }

    int var7 = var2 + var3 + 1;
    if(var7 > this.clipBottom) {
      var7 = this.clipBottom;
    }

    int var8 = var6;
    // var9 is the squared radius; var11 is the distance from the current row to the centre, with
    // var12 and var13 squared-distance terms kept current by additions only.
    int var9 = var3 * var3;
    int var10 = 0;
    int var11 = var2 - var8;
    int var12 = var11 * var11;
    int var13 = var12 - var11;
    // The centre row is capped at the clip bottom so the upper-half loop never passes it.
    if(var2 > var7) {
      var2 = var7;
    }

    int var14 = var4 >>> 24;
    if(var5 != 0 && (var5 != 1 || var14 != 255)) {
      if(var5 == 1) {
        // Source premultiplied by its alpha, with the alpha kept in the top byte; each pixel keeps
        // 256 - alpha of its old value.
        int var15 = ((var4 & 16711935) * var14 >> 8 & 16711935) + ((var4 & '\uff00') * var14 >> 8 & '\uff00') + (var14 << 24);
        int var16 = 256 - var14;

        // upper half: widen the span row by row
        while(var8 < var2) {
          // Widens the half-width var10 while either distance term still lies inside the squared
          // radius, adding 2v or 2v + 1 per step instead of squaring.
          for(; var13 <= var9 || var12 <= var9; var12 += var10 + var10, var13 += var10++ + var10) {
          }

          // Upper-half spans run from var1 - var10 + 1 up to, but not including, var1 + var10,
          // clamped to the clip.
          int var17 = var1 - var10 + 1;
          if(var17 < this.clipLeft) {
            var17 = this.clipLeft;
          }

          int var18 = var1 + var10;
          if(var18 > this.clipRight) {
            var18 = this.clipRight;
          }

          int var19 = var17 + var8 * this.width;

          for(int var20 = var17; var20 < var18; ++var20) {
            int var21 = this.pixels[var19];
            this.pixels[var19++] = var15 + (((var21 & 16711935) * var16 >> 8 & 16711935) + ((var21 & '\uff00') * var16 >> 8 & '\uff00'));
          }

          ++var8;
          // Moving one row closer to the centre shrinks var11 by one and lowers both squared terms
          // by the matching odd amounts.
          var12 -= var11-- + var11;
          var13 -= var11 + var11;
        }

        // lower half: narrow the span row by row
        int var17 = var3;
        // Lower half starts from the full radius and narrows; var18 counts rows below the centre.
        int var18 = -var11;
        int var19 = var18 * var18 + var9;
        int var20 = var19 - var17;
        int var21 = var19 - var18;

        while(var8 < var7) {
          // Narrows the half-width var17 while both distance terms lie outside the squared radius.
          for(; var21 > var9 && var20 > var9; var21 -= var17-- + var17, var20 -= var17 + var17) {
          }

          int var22 = var1 - var17;
          if(var22 < this.clipLeft) {
            var22 = this.clipLeft;
          }

          int var23 = var1 + var17;
          // Lower-half spans are inclusive at both ends, so the right end is clamped to clipRight
          // - 1.
          if(var23 > this.clipRight - 1) {
            var23 = this.clipRight - 1;
          }

          int var24 = var22 + var8 * this.width;

          for(int var25 = var22; var25 <= var23; ++var25) {
            int var26 = this.pixels[var24];
            this.pixels[var24++] = var15 + (((var26 & 16711935) * var16 >> 8 & 16711935) + ((var26 & '\uff00') * var16 >> 8 & '\uff00'));
          }

          ++var8;
          var21 += var18 + var18;
          var20 += var18++ + var18;
        }
      } else {
        // Only mode 2 remains; other values throw.
        if(var5 != 2) {
          throw new IllegalArgumentException();
        }

        while(var8 < var2) {
          for(; var13 <= var9 || var12 <= var9; var12 += var10 + var10, var13 += var10++ + var10) {
          }

          int var15 = var1 - var10 + 1;
          if(var15 < this.clipLeft) {
            var15 = this.clipLeft;
          }

          int var16 = var1 + var10;
          if(var16 > this.clipRight) {
            var16 = this.clipRight;
          }

          int var17 = var15 + var8 * this.width;

          for(int var18 = var15; var18 < var16; ++var18) {
            int var19 = this.pixels[var17];
            int var20 = var4 + var19;
            int var21 = (var4 & 16711935) + (var19 & 16711935);
            int var22 = (var21 & 16777472) + (var20 - var21 & 65536);
            this.pixels[var17++] = var20 - var22 | var22 - (var22 >>> 8);
          }

          ++var8;
          var12 -= var11-- + var11;
          var13 -= var11 + var11;
        }

        int var15 = var3;
        int var16 = -var11;
        int var17 = var16 * var16 + var9;
        int var18 = var17 - var15;
        int var19 = var17 - var16;

        while(var8 < var7) {
          for(; var19 > var9 && var18 > var9; var19 -= var15-- + var15, var18 -= var15 + var15) {
          }

          int var20 = var1 - var15;
          if(var20 < this.clipLeft) {
            var20 = this.clipLeft;
          }

          int var21 = var1 + var15;
          if(var21 > this.clipRight - 1) {
            var21 = this.clipRight - 1;
          }

          int var22 = var20 + var8 * this.width;

          for(int var23 = var20; var23 <= var21; ++var23) {
            int var24 = this.pixels[var22];
            int var25 = var4 + var24;
            int var26 = (var4 & 16711935) + (var24 & 16711935);
            int var27 = (var26 & 16777472) + (var25 - var26 & 65536);
            this.pixels[var22++] = var25 - var27 | var27 - (var27 >>> 8);
          }

          ++var8;
          var19 += var16 + var16;
          var18 += var16++ + var16;
        }
      }
    } else {
      while(var8 < var2) {
        for(; var13 <= var9 || var12 <= var9; var12 += var10 + var10, var13 += var10++ + var10) {
        }

        int var15 = var1 - var10 + 1;
        if(var15 < this.clipLeft) {
          var15 = this.clipLeft;
        }

        int var16 = var1 + var10;
        if(var16 > this.clipRight) {
          var16 = this.clipRight;
        }

        int var17 = var15 + var8 * this.width;

        for(int var18 = var15; var18 < var16; ++var18) {
          this.pixels[var17++] = var4;
        }

        ++var8;
        var12 -= var11-- + var11;
        var13 -= var11 + var11;
      }

      int var15 = var3;
      // In the overwrite path the lower-half row distance is taken from the current row and the
      // (capped) centre row.
      int var16 = var8 - var2;
      int var17 = var16 * var16 + var9;
      int var18 = var17 - var15;
      int var19 = var17 - var16;

      while(var8 < var7) {
        for(; var19 > var9 && var18 > var9; var19 -= var15-- + var15, var18 -= var15 + var15) {
        }

        int var20 = var1 - var15;
        if(var20 < this.clipLeft) {
          var20 = this.clipLeft;
        }

        int var21 = var1 + var15;
        if(var21 > this.clipRight - 1) {
          var21 = this.clipRight - 1;
        }

        int var22 = var20 + var8 * this.width;

        for(int var23 = var20; var23 <= var21; ++var23) {
          this.pixels[var22++] = var4;
        }

        ++var8;
        var19 += var16 + var16;
        var18 += var16++ + var16;
      }
    }

  }

  @Override
  final void fillRect(int var1, int var2, int var3, int var4) {
  }

  final int[] getModelPixelsCached(int var1) {
    // Same lookup and build as getModelPixels, but the entry data comes from createIndexBuffer;
    // both share the cache and its keys, so whichever call first builds an id decides what that
    // entry holds.
    ModelCacheEntry var2 = null;
    synchronized(this.modelCache) {
      var2 = (ModelCacheEntry)this.modelCache.get(var1, -93);
      if(var2 == null) {
        if(!this.owner.isInBounds(var1, 126)) {
          return null;
        }

        TerrainTile var4 = this.owner.getTile(-94, var1);
        int var5 = var4.unscaled || this.lowDetail?64:128;
        var2 = new ModelCacheEntry(var1, var5, this.owner.createIndexBuffer(true, var5, 0.7F, var5, var1, true), var4.filtered);
        this.modelCache.put(var1, true, var2);
      }
    }

    var2.dirty = true;
    return var2.getPixels();
  }

  @Override
  final boolean isDirty() {
    return false;
  }

  @Override
  final void endFrame() {
  }

  @Override
  void clear() {
  }

  @Override
  final void release() {
    // Empties both caches; later fetches rebuild entries on demand.
    this.modelCache.clear(false);
    this.textureCache.clear(false);
  }

  @Override
  final Light createLight(int var1, int var2, int var3, int var4, int var5, float var6) {
    return null;
  }

  @Override
  final boolean hasAlpha() {
    return false;
  }

  @Override
  final boolean isHardware() {
    return false;
  }

  abstract void drawTriangle(int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9, int var10);

  @Override
  final boolean isInitialised() {
    return false;
  }

  @Override
  final boolean hasStencil() {
    return false;
  }

  @Override
  final void e(int var1, int var2, int var3, int var4, int var5) {
    // Horizontal line on row var2 from x = var1 for var3 pixels; a row outside the clip draws
    // nothing, and a length clipped to zero or less writes nothing.
    if(var2 >= this.clipTop && var2 < this.clipBottom) {
      if(var1 < this.clipLeft) {
        var3 -= this.clipLeft - var1;
        var1 = this.clipLeft;
      }

      if(var1 + var3 > this.clipRight) {
        var3 = this.clipRight - var1;
      }

      int var6 = var1 + var2 * this.width;
      int var7 = var4 >>> 24;
      int var10;
      if(var5 == 0 || var5 == 1 && var7 == 255) {
        for(int var13 = 0; var13 < var3; ++var13) {
          this.pixels[var6 + var13] = var4;
        }
      } else {
        int var8;
        int var9;
        int var12;
        if(var5 == 1) {
          // Premultiplied source and inverse alpha as in the rectangle fill, applied along the
          // row.
          var8 = ((var4 & 16711935) * var7 >> 8 & 16711935) + ((var4 & '\uff00') * var7 >> 8 & '\uff00') + (var7 << 24);
          var9 = 256 - var7;

          for(var10 = 0; var10 < var3; ++var10) {
            int var11 = this.pixels[var6 + var10];
            this.pixels[var6 + var10] = var8 + (((var11 & 16711935) * var9 >> 8 & 16711935) + ((var11 & '\uff00') * var9 >> 8 & '\uff00'));
          }
        } else {
          if(var5 != 2) {
            throw new IllegalArgumentException();
          }

          for(var8 = 0; var8 < var3; ++var8) {
            var9 = this.pixels[var6 + var8];
            var10 = var4 + var9;
            int var11 = (var4 & 16711935) + (var9 & 16711935);
            var12 = (var11 & 16777472) + (var10 - var11 & 65536);
            this.pixels[var6 + var8] = var10 - var12 | var12 - (var12 >>> 8);
          }
        }
      }

    }
  }

  @Override
  final void setDithering(boolean var1) {
  }

  @Override
  final int getSample(int var1, int var2) {
    // Since & binds tighter than ^, this equals var2 with every bit that is set in var1 or in
    // 133120 cleared.
    return (var1 | 133120) & var2 ^ var2;
  }

  @Override
  final void F() {
    // Resets the clip to the whole buffer and notifies the subclass.
    this.clipLeft = 0;
    this.clipTop = 0;
    this.clipRight = this.width;
    this.clipBottom = this.height;
    this.updateClip();
  }

  @Override
  final boolean isOpaque() {
    return false;
  }

  @Override
  final void setSceneState(ClientSceneFlags var1) {
    // Walks the circular particle list, stopping when it returns to the head node; each node must
    // be a ModelParticle.
    NodeList var2 = var1.particles;
    LinkableNode var3 = var2.head;
    LinkableNode var4 = var3.next;

    while(var4 != var3) {
      ModelParticle var5 = (ModelParticle)var4;
      // Coordinates are held with 12 fractional bits, so shifting by 12 gives whole units before
      // projection.
      int var6 = var5.pixelX >> 12;
      int var7 = var5.sizeIndex >> 12;
      int var8 = var5.pixelY >> 12;
      int var9 = (this.camera.depthX * var6 + this.camera.depthY * var7 + this.camera.depthZ * var8 >> 14) + this.camera.depthOffset;
      // Particles nearer than nearClip or beyond farLimit are skipped.
      if(var9 < this.nearClip || var9 > this.farLimit) {
        var4 = var4.next;
        continue;
      }

      int var10 = this.offsetX + this.focalX * ((this.camera.screenXX * var6 + this.camera.screenXY * var7 + this.camera.screenXZ * var8 >> 14) + this.camera.screenXOffset) / var9;
      int var11 = this.offsetY + this.focalY * ((this.camera.screenYX * var6 + this.camera.screenYY * var7 + this.camera.screenYZ * var8 >> 14) + this.camera.screenYOffset) / var9;
      // Particles projecting outside the clip rectangle are skipped; this test is inclusive of
      // clipRight and clipBottom.
      if(var10 < this.clipLeft || var10 > this.clipRight || var11 < this.clipTop || var11 > this.clipBottom) {
        var4 = var4.next;
        continue;
      }

      if(var9 == 0) {
        var9 = 1;
      }

      // On-screen size: pixelHeight (12 fractional bits) times focalX, divided by depth. Example:
      // 8192 with focalX 512 at depth 256 gives 8192 * 512 >> 12 = 1024, then 4 pixels.
      int var12 = (var5.pixelHeight * this.focalX >> 12) / var9;
      this.drawSpan(var5, var10, var11, var9, var12);
      var4 = var4.next;
    }

  }

  @Override
  final void JA(int var1) {
  }

  @Override
  final void ka(float var1, float var2) {
    // Stores the projection parameters and recomputes projectionFar from them.
    this.projectionOffset = var1;
    this.projectionScale = var2;
    this.updateFarPlane();
  }

  @Override
  abstract void drawTextured(Model[] var1, RenderSurface var2, LightingState[] var3, int var4);

  @Override
  final boolean isEnabled() {
    return false;
  }

  @Override
  final void updateRegions(Rectangle[] var1, int var2) throws ToolkitException {
    // Paints only the first var2 rectangles that overlap the buffer; an exception falls back to a
    // full canvas repaint and skips the remaining rectangles.
    if(this.canvas != null && this.canvasPainter != null) {
      try {
        Graphics var3 = this.canvas.getGraphics();

        for(int var4 = 0; var4 < var2; ++var4) {
          Rectangle var5 = var1[var4];
          if(var5.x <= this.width && var5.y <= this.height && var5.x + var5.width > 0 && var5.y + var5.height > 0) {
            this.canvasPainter.paintRegion(var3, var5.x, -118, var5.width, var5.height, var5.y);
          }
        }
      } catch (Exception var6) {
        this.canvas.repaint();
      }

    } else {
      throw new IllegalStateException("off");
    }
  }

  @Override
  abstract Model createModel(ModelTemplate var1, int var2, int var3, int var4, int var5);

  @Override
  final void begin() {
  }

  @Override
  final void setLayer(int var1) {
    // Fills the buffer with var1 by overwriting; since C clips, only the current clip rectangle is
    // filled.
    this.C(0, 0, this.width, this.height, var1, 0);
  }

  @Override
  final Sprite createFontBuffer(IndexedSprite var1, boolean var2) {
    int[] var3 = var1.palette;
    byte[] var4 = var1.pixels;
    int var5 = var1.width;
    int var6 = var1.height;
    SpriteImage var7;
    int var8;
    // With var2 set and no alpha plane, keeps the sprite indexed: pixels and palette are copied so
    // the new sprite does not share arrays with the source.
    if(var2 && var1.alphaPixels == null) {
      int[] var13 = new int[var3.length];
      byte[] var14 = new byte[var5 * var6];

      for(int var10 = 0; var10 < var6; ++var10) {
        int var11 = var10 * var5;

        for(int var12 = 0; var12 < var5; ++var12) {
          var14[var11 + var12] = var4[var11 + var12];
        }
      }

      for(var8 = 0; var8 < var3.length; ++var8) {
        var13[var8] = var3[var8];
      }

      var7 = new PaletteSprite(this, var14, var13, var5, var6);
    } else {
      int[] var9 = new int[var5 * var6];
      byte[] var15 = var1.alphaPixels;
      int var16;
      if(var15 != null) {
        for(var16 = 0; var16 < var6; ++var16) {
          var8 = var16 * var5;

          for(int var10 = 0; var10 < var5; ++var10) {
            // & 255 reads the index as 0..255; shifting the alpha byte by 24 drops its
            // sign-extension bits, so bytes above 127 still give alphas 0x80..0xFF.
            var9[var8 + var10] = var3[var4[var8 + var10] & 255] | var15[var8 + var10] << 24;
          }
        }

        var7 = new ArgbSprite(this, var9, var5, var6);
      } else {
        for(var16 = 0; var16 < var6; ++var16) {
          var8 = var16 * var5;

          for(int var10 = 0; var10 < var5; ++var10) {
            int var17 = var3[var4[var8 + var10] & 255];
            // Palette colour 0 becomes fully transparent; every other colour is forced opaque.
            var9[var8 + var10] = var17 != 0?-16777216 | var17:0;
          }
        }

        var7 = new ColourKeySprite(this, var9, var5, var6);
      }
    }

    // Copies the source sprite's offsets and padding onto the new sprite.
    var7.EA(var1.offsetX, var1.offsetY, var1.paddingRight, var1.paddingBottom);
    return var7;
  }

  @Override
  final ConfigKeyTableC transformVertex(ConfigKeyTableC var1, ConfigKeyTableC var2, float var3, ConfigKeyTableC var4) {
    return null;
  }

  @Override
  final void Q(int var1, int var2, int var3, int var4) {
    // Intersects the clip with the given rectangle, so it can only shrink; the values are not
    // clamped to the buffer here.
    if(this.clipLeft < var1) {
      this.clipLeft = var1;
    }

    if(this.clipTop < var2) {
      this.clipTop = var2;
    }

    if(this.clipRight > var3) {
      this.clipRight = var3;
    }

    if(this.clipBottom > var4) {
      this.clipBottom = var4;
    }

    this.updateClip();
  }

  SoftwareDisplayTarget(Canvas var1, MeshSource var2) {
    // Registers a painter for the canvas before making it current, so setCanvas can find one.
    this(var2);
    this.reattachCanvas(var1);
    this.setCanvas(var1);
  }

  @Override
  final RenderSurface createSurface() {
    return new CameraMatrix();
  }

  @Override
  abstract void drawPixelLine(int var1, int var2, int var3, int var4, int var5, int var6, int var7);

  @Override
  abstract void setCanvas(Canvas var1);

  abstract void drawSpan(ModelParticle var1, int var2, int var3, int var4, int var5);

  @Override
  abstract void setThreadCount(int var1);

  @Override
  final void drawTexturedQuad(int var1, int var2, int var3, int var4, int var5, int var6, CacheBase var7, int var8, int var9) {
    SoftwareSpanMask var10 = (SoftwareSpanMask)var7;
    int[] var11 = var10.offsets;
    int[] var12 = var10.lengths;
    int var13;
    // var13..var14 is the row range covered both by the mask and by the clip.
    if(this.clipTop > var9) {
      var13 = this.clipTop;
    } else {
      var13 = var9;
    }

    int var14;
    if(this.clipBottom < var11.length + var9) {
      var14 = this.clipBottom;
    } else {
      var14 = var11.length + var9;
    }

    int var15 = var3 - var1;
    int var16 = var4 - var2;
    // Swaps the ends when dx + dy is negative, which leaves the major-axis delta positive; only
    // the minor delta may stay negative.
    if(var15 + var16 < 0) {
      var1 += var15;
      var15 = -var15;
      var2 += var16;
      var16 = -var16;
    }

    int var17;
    int var18;
    int var19;
    int var20;
    int var24;
    int var25;
    int var26;
    int var27;
    if(var15 > var16) {
      // Minor coordinate in 16.16 fixed point plus one half so the shift rounds; var18 is the
      // rounded slope. Example: (0,0) to (4,2) steps y by 0.5 and plots rows 0, 1, 1, 2, 2.
      var17 = (var2 << 16) + 32768;
      var18 = (int)Math.floor((double)(var16 << 16) / (double)var15 + 0.5D);
      var19 = var1 + var15;
      // Clipping the start column advances y by the skipped columns so the line keeps its slope.
      if(var1 < this.clipLeft) {
        var17 += var18 * (this.clipLeft - var1);
        var1 = this.clipLeft;
      }

      if(var19 >= this.clipRight) {
        var19 = this.clipRight - 1;
      }

      if(var6 == 0 || var6 == 1 && var5 >>> 24 == 255) {
        while(var1 <= var19) {
          var20 = var17 >> 16;
          int var21 = var20 - var9;
          // Rows are checked per pixel here, since x drives the loop; the pixel must also fall
          // inside that row's span.
          if(var20 >= var13 && var20 < var14) {
            int var22 = var8 + var11[var21];
            if(var1 >= var22 && var1 < var22 + var12[var21]) {
              this.pixels[var1 + var20 * this.width] = var5;
            }
          }

          var17 += var18;
          ++var1;
        }
      } else {
        if(var6 == 1) {
          var20 = var5 >>> 24;
          var27 = ((var5 & 16711935) * var20 >> 8 & 16711935) + ((var5 & '\uff00') * var20 >> 8 & '\uff00') + (var20 << 24);
          int var28 = 256 - var20;

          while(var1 <= var19) {
            var24 = var17 >> 16;
            var25 = var24 - var9;
            if(var24 >= var13 && var24 < var14) {
              var26 = var8 + var11[var25];
              if(var1 >= var26 && var1 < var26 + var12[var25]) {
                var25 = var1 + var24 * this.width;
                int var23 = this.pixels[var25];
                this.pixels[var25] = var27 + (((var23 & 16711935) * var28 >> 8 & 16711935) + ((var23 & '\uff00') * var28 >> 8 & '\uff00'));
              }
            }

            var17 += var18;
            ++var1;
          }
        } else {
          if(var6 != 2) {
            throw new IllegalArgumentException();
          }

          while(var1 <= var19) {
            var20 = var17 >> 16;
            var27 = var20 - var9;
            if(var20 >= var13 && var20 < var14) {
              var24 = var8 + var11[var27];
              if(var1 >= var24 && var1 < var24 + var12[var27]) {
                var25 = var1 + var20 * this.width;
                var26 = this.pixels[var25];
                int var29 = var5 + var26;
                int var30 = (var5 & 16711935) + (var26 & 16711935);
                int var31 = (var30 & 16777472) + (var29 - var30 & 65536);
                this.pixels[var25] = var29 - var31 | var31 - (var31 >>> 8);
              }
            }

            var17 += var18;
            ++var1;
          }
        }
      }
    } else {
      var17 = (var1 << 16) + 32768;
      var18 = (int)Math.floor((double)(var15 << 16) / (double)var16 + 0.5D);
      var19 = var2 + var16;
      // In the y-major case rows are clipped up front to the mask and clip range, so var2 - var9
      // is always a valid mask row.
      if(var2 < var13) {
        var17 += var18 * (var13 - var2);
        var2 = var13;
      }

      if(var19 >= var14) {
        var19 = var14 - 1;
      }

      if(var6 == 0 || var6 == 1 && var5 >>> 24 == 255) {
        while(var2 <= var19) {
          var20 = var17 >> 16;
          var27 = var2 - var9;
          var24 = var8 + var11[var27];
          // Columns are checked per pixel against the clip and the row's span.
          if(var20 >= this.clipLeft && var20 < this.clipRight && var20 >= var24 && var20 < var24 + var12[var27]) {
            this.pixels[var20 + var2 * this.width] = var5;
          }

          var17 += var18;
          ++var2;
        }
      } else if(var6 == 1) {
        var20 = var5 >>> 24;
        var27 = ((var5 & 16711935) * var20 >> 8 & 16711935) + ((var5 & '\uff00') * var20 >> 8 & '\uff00') + (var20 << 24);
        int var40 = 256 - var20;

        while(var2 <= var19) {
          var24 = var17 >> 16;
          var25 = var2 - var9;
          var26 = var8 + var11[var25];
          if(var24 >= this.clipLeft && var24 < this.clipRight && var24 >= var26 && var24 < var26 + var12[var25]) {
            var25 = var24 + var2 * this.width;
            int var39 = this.pixels[var25];
            this.pixels[var24 + var2 * this.width] = var27 + (((var39 & 16711935) * var40 >> 8 & 16711935) + ((var39 & '\uff00') * var40 >> 8 & '\uff00'));
          }

          var17 += var18;
          ++var2;
        }
      } else {
        if(var6 != 2) {
          throw new IllegalArgumentException();
        }

        while(var2 <= var19) {
          var20 = var17 >> 16;
          var27 = var2 - var9;
          var24 = var8 + var11[var27];
          if(var20 >= this.clipLeft && var20 < this.clipRight && var20 >= var24 && var20 < var24 + var12[var27]) {
            var25 = var20 + var2 * this.width;
            var26 = this.pixels[var25];
            int var41 = var5 + var26;
            int var42 = (var5 & 16711935) + (var26 & 16711935);
            int var43 = (var42 & 16777472) + (var41 - var42 & 65536);
            this.pixels[var25] = var41 - var43 | var43 - (var43 >>> 8);
          }

          var17 += var18;
          ++var2;
        }
      }
    }

  }

  // Returns the counter and resets it to zero.
  @Override
  final int SA() {
    int var1 = this.pendingFlagA;
    this.pendingFlagA = 0;
    return var1;
  }

  // Returns the counter and resets it to zero.
  @Override
  final int aa() {
    int var1 = this.pendingFlagB;
    this.pendingFlagB = 0;
    return var1;
  }

  /**
   * Returns the raster context tied to the given runnable; getBuffer passes the calling thread.
   */
  abstract RasterContext startThread(Runnable var1);

  @Override
  final TextRenderer createScene(CameraMap var1, IndexedSprite[] var2, boolean var3) {
    // Collects each glyph's size and notes whether any glyph carries an alpha plane.
    int[] var4 = new int[var2.length];
    int[] var5 = new int[var2.length];
    boolean var6 = false;

    for(int var7 = 0; var7 < var2.length; ++var7) {
      var4[var7] = var2[var7].width;
      var5[var7] = var2[var7].height;
      if(var2[var7].alphaPixels != null) {
        var6 = true;
      }
    }

    // With var3 set, glyphs with alpha get an alpha-aware font and others a palette font; without
    // var3, alpha glyphs are rejected.
    if(var3) {
      if(var6) {
        return new AlphaGlyphFont(this, var1, var2, var4, var5);
      }

      return new PaletteGlyphFont(this, var1, var2, var4, var5);
    }

    if(var6) {
      throw new IllegalArgumentException("");
    }

    return new ColourKeyGlyphFont(this, var1, var2, var4, var5);
  }

  @Override
  abstract void setMipLevel(int var1);

  @Override
  final ConfigKeyTableAA createCamera(int var1) {
    return null;
  }

  @Override
  final void sa(int var1, int var2) {
    // Changes the depth range, then keeps farLimit and projectionFar consistent with it.
    this.nearClip = var1;
    this.farClip = var2;
    this.farLimit = this.farClip - 255;
    this.updateFarPlane();
  }

  @Override
  final void resetState() {
  }

  @Override
  abstract void attachCanvas(Canvas var1);

  @Override
  final void detachCanvas(Canvas var1) {
    // Detaching the current canvas clears it, after which commit throws until another canvas is
    // set.
    if(this.canvas == var1) {
      this.setCanvas(null);
    }

    // Painters are found by the canvas hashCode, so canvases sharing a hash share an entry.
    CanvasPainter var2 = (CanvasPainter)this.canvasSurfaces.get(117, var1.hashCode());
    if(var2 != null) {
      var2.unlink(30604);
    }

  }

  @Override
  final int getWidth() {
    return 0;
  }

  abstract void drawPolygon(int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8, int var9, int var10);

  @Override
  abstract void drawSprites(Model[] var1, ClientSceneFlags var2, RenderSurface var3, LightingState[] var4, int var5);

  @Override
  abstract boolean isLoaded();

  @Override
  final ConfigKeyTableC createPolygon(int var1, int var2, int var3, int var4, int var5, int var6) {
    return null;
  }

  @Override
  final void drawModel(Model var1, ClientSceneFlags var2, RenderSurface var3, LightingState var4, int var5) {
    ((SoftwareModel)var1).render(var3, var4, var2, var5);
  }

  @Override
  final void setCameraState(ConfigKeyTableAA var1) {
  }

  /** Ground drawing lowers fogged tile corners by their blend level (FullTileRenderer) while this is on. */
  boolean heightFogEnabled;

  /** The depth test switch that setVsync sets; only the depth-buffered toolkit has one. */
  final boolean depthTestEnabled() {
    return this instanceof ThreadedSoftwareTarget && ((ThreadedSoftwareTarget) this).vsync;
  }

  final int getTileColour(int var1) {
    // Returns only the low 16 bits of the tile's average colour.
    return this.owner.getTile(-101, var1).averageColour & 65535;
  }

  @Override
  final void ya(int var1, int var2, int var3, int var4, int var5) {
    // Vertical line in column var1 from row var2 for var3 pixels; a column outside the clip draws
    // nothing.
    if(var1 >= this.clipLeft && var1 < this.clipRight) {
      if(var2 < this.clipTop) {
        var3 -= this.clipTop - var2;
        var2 = this.clipTop;
      }

      if(var2 + var3 > this.clipBottom) {
        var3 = this.clipBottom - var2;
      }

      int var6 = var1 + var2 * this.width;
      int var7 = var4 >>> 24;
      if(var5 != 0 && (var5 != 1 || var7 != 255)) {
        if(var5 == 1) {
          int var8 = ((var4 & 16711935) * var7 >> 8 & 16711935) + ((var4 & '\uff00') * var7 >> 8 & '\uff00') + (var7 << 24);
          int var9 = 256 - var7;

          for(int var10 = 0; var10 < var3; ++var10) {
            int var11 = var6 + var10 * this.width;
            int var12 = this.pixels[var11];
            this.pixels[var11] = var8 + (((var12 & 16711935) * var9 >> 8 & 16711935) + ((var12 & '\uff00') * var9 >> 8 & '\uff00'));
          }
        } else {
          if(var5 != 2) {
            throw new IllegalArgumentException();
          }

          for(int var8 = 0; var8 < var3; ++var8) {
            int var9 = var6 + var8 * this.width;
            int var10 = this.pixels[var9];
            int var11 = var4 + var10;
            int var12 = (var4 & 16711935) + (var10 & 16711935);
            int var13 = (var12 & 16777472) + (var11 - var12 & 65536);
            this.pixels[var9] = var11 - var13 | var13 - (var13 >>> 8);
          }
        }
      } else {
        for(int var8 = 0; var8 < var3; ++var8) {
          this.pixels[var6 + var8 * this.width] = var4;
        }
      }
    }

  }

  @Override
  final void flush() {
  }

  @Override
  final void drawQuad(int var1, int var2, int var3, int var4, int var5, int var6) {
    // Draws a line between two points inclusive of both ends; horizontal and vertical cases go to
    // e and ya. Example: (5,3) to (2,3) becomes e(2, 3, 4, ...).
    int var7 = var3 - var1;
    int var8 = var4 - var2;
    if(var8 == 0) {
      if(var7 >= 0) {
        this.e(var1, var2, var7 + 1, var5, var6);
      } else {
        this.e(var1 + var7, var2, -var7 + 1, var5, var6);
      }
    } else if(var7 == 0) {
      if(var8 >= 0) {
        this.ya(var1, var2, var8 + 1, var5, var6);
      } else {
        this.ya(var1, var2 + var8, -var8 + 1, var5, var6);
      }
    } else {
      // Same end swap, fixed-point stepping and clipping as drawTexturedQuad, without a mask.
      if(var7 + var8 < 0) {
        var1 += var7;
        var7 = -var7;
        var2 += var8;
        var8 = -var8;
      }

      if(var7 > var8) {
        int var9 = (var2 << 16) + 32768;
        int var10 = (int)Math.floor((double)(var8 << 16) / (double)var7 + 0.5D);
        int var11 = var7 + var1;
        if(var1 < this.clipLeft) {
          var9 += var10 * (this.clipLeft - var1);
          var1 = this.clipLeft;
        }

        if(var11 >= this.clipRight) {
          var11 = this.clipRight - 1;
        }

        int var12 = var5 >>> 24;
        if(var6 != 0 && (var6 != 1 || var12 != 255)) {
          if(var6 == 1) {
            int var13 = ((var5 & 16711935) * var12 >> 8 & 16711935) + ((var5 & '\uff00') * var12 >> 8 & '\uff00') + (var12 << 24);
            int var14 = 256 - var12;

            for(; var1 <= var11; ++var1) {
              int var15 = var9 >> 16;
              if(var15 >= this.clipTop && var15 < this.clipBottom) {
                int var16 = var1 + var15 * this.width;
                int var17 = this.pixels[var16];
                this.pixels[var16] = var13 + (((var17 & 16711935) * var14 >> 8 & 16711935) + ((var17 & '\uff00') * var14 >> 8 & '\uff00'));
              }

              var9 += var10;
            }

            return;
          }

          if(var6 == 2) {
            for(; var1 <= var11; ++var1) {
              int var13 = var9 >> 16;
              if(var13 >= this.clipTop && var13 < this.clipBottom) {
                int var14 = var1 + var13 * this.width;
                int var15 = this.pixels[var14];
                int var16 = var5 + var15;
                int var17 = (var5 & 16711935) + (var15 & 16711935);
                int var18 = (var17 & 16777472) + (var16 - var17 & 65536);
                this.pixels[var14] = var16 - var18 | var18 - (var18 >>> 8);
              }

              var9 += var10;
            }

            return;
          }

          throw new IllegalArgumentException();
        }

        for(; var1 <= var11; ++var1) {
          int var13 = var9 >> 16;
          if(var13 >= this.clipTop && var13 < this.clipBottom) {
            this.pixels[var1 + var13 * this.width] = var5;
          }

          var9 += var10;
        }

        return;
      }

      int var9 = (var1 << 16) + 32768;
      int var10 = (int)Math.floor((double)(var7 << 16) / (double)var8 + 0.5D);
      int var11 = var8 + var2;
      if(var2 < this.clipTop) {
        var9 += var10 * (this.clipTop - var2);
        var2 = this.clipTop;
      }

      if(var11 >= this.clipBottom) {
        var11 = this.clipBottom - 1;
      }

      int var12 = var5 >>> 24;
      if(var6 != 0 && (var6 != 1 || var12 != 255)) {
        if(var6 == 1) {
          int var13 = ((var5 & 16711935) * var12 >> 8 & 16711935) + ((var5 & '\uff00') * var12 >> 8 & '\uff00') + (var12 << 24);
          int var14 = 256 - var12;

          for(; var2 <= var11; ++var2) {
            int var15 = var9 >> 16;
            if(var15 >= this.clipLeft && var15 < this.clipRight) {
              int var16 = var15 + var2 * this.width;
              int var17 = this.pixels[var16];
              this.pixels[var15 + var2 * this.width] = var13 + (((var17 & 16711935) * var14 >> 8 & 16711935) + ((var17 & '\uff00') * var14 >> 8 & '\uff00'));
            }

            var9 += var10;
          }
        } else {
          if(var6 != 2) {
            throw new IllegalArgumentException();
          }

          for(; var2 <= var11; ++var2) {
            int var13 = var9 >> 16;
            if(var13 >= this.clipLeft && var13 < this.clipRight) {
              int var14 = var13 + var2 * this.width;
              int var15 = this.pixels[var14];
              int var16 = var5 + var15;
              int var17 = (var5 & 16711935) + (var15 & 16711935);
              int var18 = (var17 & 16777472) + (var16 - var17 & 65536);
              this.pixels[var14] = var16 - var18 | var18 - (var18 >>> 8);
            }

            var9 += var10;
          }
        }
      } else {
        for(; var2 <= var11; ++var2) {
          int var13 = var9 >> 16;
          if(var13 >= this.clipLeft && var13 < this.clipRight) {
            this.pixels[var13 + var2 * this.width] = var5;
          }

          var9 += var10;
        }
      }
    }

  }

  /**
   * Painter seen by the previous hasChanged call; starts null.
   */
  private CanvasPainter lastPainter;

  @Override
  final boolean hasChanged() {
    // True when the painter differs from the one seen last time, then remembers the current one;
    // the first call is true exactly when a painter is set.
    boolean changed = this.canvasPainter != this.lastPainter;
    this.lastPainter = this.canvasPainter;
    return changed;
  }
}
