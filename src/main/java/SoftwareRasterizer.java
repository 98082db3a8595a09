/*
 * Renders through a native software library. The constructor loads the library, builds one
 * per-thread state and a default render surface, and binds the calling thread. After that, drawing
 * goes either straight to native methods or through the thread state that currentThreadState
 * finds. Model and sprite draws first copy scene particles into static arrays through
 * fillModelBuffers, and copy any hit result from a shared six-int array back into a LightingState.
 * Canvases are kept in a map keyed by hash code, and one of them is current for commit and
 * updateRegions. Cameras are pooled so setFlag and markDirty can visit them; markDirty tears
 * everything down once.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Method;

/**
 * Software implementation of the toolkit's drawing calls. Each instance holds its own canvas
 * contexts and thread states, while the particle, light and hit buffers are static and shared by
 * every instance.
 */
final class SoftwareRasterizer extends DisplayTarget implements Rasterizer {

	@Override
	final void setCenter(ConfigKeyTableC transform) {

	}

   /**
    * Setup order matters. The native library must load before any native call. setThreadCount must
    * run before setThread(0) indexes the new array. attachCanvas must register a canvas before
    * setCanvas looks it up. Any failure, including the library not loading, surfaces as a
    * RuntimeException.
    */
   public SoftwareRasterizer(Canvas canvas, MeshSource owner) {
      super(owner);
      this.threadBufferSize = 4096;
      this.canvasContexts = new HashTable(4);
      this.initialised = false;

      try {
         if(!TileMinX.loadLibrary("sw3d", 0)) {
            throw new RuntimeException("");
         }

         CallbackQueue.retain(-118);
         this.PA(this.owner, 0, 0);
         BufferPoolNode.flushPending(true, 126, false);
         // initialised becomes true only after the native setup calls return, so markDirty
         // releases templates only for an instance that got this far.
         this.initialised = true;
         // getBuffer returns defaultState; a second, separate NativeState becomes the current
         // buffer.
         this.defaultState = new NativeState();
         this.setBuffer(new NativeState());
         this.setThreadCount(1);
         this.setThread(0);
         if(canvas != null) {
            attachCanvas(canvas);
            this.setCanvas(canvas);
         }
      } catch (Throwable e) {
         throw new RuntimeException();
      }
   }

   @Override
   final native boolean FA(int x1, int y1, int z1, int x2, int y2, int z2);

   @Override
   final native int v();

   @Override
   final void setLights(int count, Light[] vertices) {
		// Each light takes five consecutive ints (x, y, z, radius, colour) and one float at its
		// own index, so light 2 fills ints 10 to 14 and float 2. vertexFloats has 20 entries, so
		// count may not exceed 20.
		int index = 0;

		for(int i = 0; i < count; ++i) {
			vertexInts[index++] = vertices[i].getX(0);
			vertexInts[index++] = vertices[i].getY((byte)-63);
			vertexInts[index++] = vertices[i].getZ((byte)-114);
			vertexInts[index++] = vertices[i].getRadius(true);
			vertexFloats[i] = vertices[i].getIntensity((byte)55);
			vertexInts[index++] = vertices[i].getColor(14463);
		}

		// Both arrays are static, so entries past count still hold values from earlier calls.
		this.f(count, vertexInts, vertexFloats);
	}

	@Override
	final void setSceneState(ClientSceneFlags scene) {
		// Particles are copied without alpha here, so alphaBytes keeps whatever the last alpha
		// fill left; the alpha array is not passed below.
		this.fillModelBuffers(scene, false);
		this.currentThreadState().WA(this, pixelPositions, pixelWidths, pixelHeights, sizeOffsets, scene.particles.size((byte)96));
	}

	@Override
	final void drawTextured(Model[] models, RenderSurface surface, LightingState[] coordinates, int extraFlags) {
	   // With no coordinates the native draw gets null instead of the hit buffer; otherwise only
	   // coordinates[0] receives the result and later entries are ignored.
	   if(coordinates == null) {
          this.currentThreadState().n(this, models, surface, null, -1, extraFlags);
	   } else {
          LightingState hit       = coordinates[0];
          // Clearing slot 5 first means hit stays false unless the native draw writes a nonzero
          // flag there; slots 0 to 4 are copied back as they are.
          hitResults[5] = 0;
          this.currentThreadState().n(this, models, surface, hitResults, -1, extraFlags);
          hit.startX = hitResults[0];
          hit.startY = hitResults[1];
          hit.endX = hitResults[2];
          hit.endY = hitResults[3];
          hit.radius = hitResults[4];
          hit.hit = hitResults[5] != 0;
	   }
	}

	@Override
	final void drawSprites(Model[] models, ClientSceneFlags scene, RenderSurface surface, LightingState[] coordinates, int extraFlags) {
		// Unlike setSceneState, particle alpha is copied because alphaBytes goes to the native
		// draw.
		this.fillModelBuffers(scene, true);
		if(coordinates == null) {
			this.currentThreadState().v(this, models, surface, null, extraFlags, pixelPositions, pixelWidths, pixelHeights, sizeOffsets, alphaBytes, scene.particles.size((byte)120), scratchInts);
		} else {
			LightingState hit = coordinates[0];
			hitResults[5] = 0;
			this.currentThreadState().v(this, models, surface, hitResults, extraFlags, pixelPositions, pixelWidths, pixelHeights, sizeOffsets, alphaBytes, scene.particles.size((byte)84), scratchInts);
			hit.startX = hitResults[0];
			hit.startY = hitResults[1];
			hit.endX = hitResults[2];
			hit.endY = hitResults[3];
			hit.radius = hitResults[4];
			hit.hit = hitResults[5] != 0;
		}

		// every model passed here must be a NativeModel
		for(int i = 0; i < models.length; ++i) {
			if(models[i] != null) {
				NativeModel model = (NativeModel)models[i];
			}
		}

	}

	@Override
	final void drawModel(Model model, ClientSceneFlags scene, RenderSurface surface, LightingState coordinates, int extraFlags) {
		// Same flow as drawSprites for one model, except that the given LightingState itself
		// receives the hit result.
		this.fillModelBuffers(scene, true);
		if(coordinates == null) {
			this.currentThreadState().m(this, model, surface, null, extraFlags, pixelPositions, pixelWidths, pixelHeights, sizeOffsets, alphaBytes, scene.particles.size((byte)83), scratchInts);
		} else {
			LightingState hit = coordinates;
			hitResults[5] = 0;
			this.currentThreadState().m(this, model, surface, hitResults, extraFlags, pixelPositions, pixelWidths, pixelHeights, sizeOffsets, alphaBytes, scene.particles.size((byte)100), scratchInts);
			hit.startX = hitResults[0];
			hit.startY = hitResults[1];
			hit.endX = hitResults[2];
			hit.endY = hitResults[3];
			hit.radius = hitResults[4];
			hit.hit = hitResults[5] != 0;
		}

	}

   @Override
   public final native void H(boolean wireframe);

   @Override
   final void begin() {
   }

	   @Override
	   final void setFlag(int frameBufferWidth) {
	      // Pending queue work is drained before the native call, then each pooled TextureSource
	      // gets P() in list order.
	      CallbackQueue.drain(false);
	      this.c(frameBufferWidth);
	      // The cast assumes bufferPool holds only TextureSource entries; createCamera is the only
	      // method in this class that adds to it.
	      TextureSource cameraHook = (TextureSource)this.bufferPool.cursorFirst((byte) 103);

	      while(cameraHook != null) {
	         cameraHook.P();
	         cameraHook = (TextureSource)this.bufferPool.cursorNext(-20740);
	      }

	   }

	   @Override
	   final void endFrame() {
	   }

	   @Override
	   final native void k();

   @Override
   final native int[] KA(int x, int y, int width, int height);

   @Override
   final void drawQuad(int x, int y, int width, int height, int color, int alpha) {
      this.BA(x, y, width, height, color, alpha);
   }

   private final native void BA(int x, int y, int width, int height, int color, int alpha);

   @Override
   final native void e(int x, int y, int width, int color, int alpha);

   @Override
   final native void ya(int x, int y, int height, int color, int alpha);

   @Override
   final native void C(int x, int y, int width, int height, int color, int alpha);

   @Override
   final native void ma(int startX, int TileY, int TileMinX, int TileMaxX, int textureID, int unused, byte[] data, int dataOffset, int dataStride);

   @Override
   final void drawRect(int x, int y, int width, int height, int color, int alpha) {
      // Top and bottom edges span the full width; the side edges start one row down and are height
      // - 1 tall. For x=10, y=20, width=5, height=4: rows 20 and 23 cover x 10 to 14, and columns
      // 10 and 14 cover rows 21 to 23.
      this.e(x, y, width, color, alpha);
      this.e(x, y + height - 1, width, color, alpha);
      this.ya(x, y + 1, height - 1, color, alpha);
      this.ya(x + width - 1, y + 1, height - 1, color, alpha);
   }

   @Override
   final void drawTexturedQuad(int x, int y, int width, int height, int page, int uvmin, CacheBase texture, int alpha, int flag) {
      this.ra(x, y, width, height, page, uvmin, texture, alpha, flag);
   }

   private final native void ra(int x, int y, int width, int height, int page, int uvmin, CacheBase texture, int alpha, int flag);

	   @Override
	   final void drawPixelLine(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
	      // Goes through the calling thread's state, so the caller must have been bound with
	      // setThread.
	      this.currentThreadState().IA(this, x1, y1, x2, y2, x3, y3, color);
	   }

	   @Override
	   final void drawPolygon(int x1, int y1, int x2, int y2, int x3, int y3, int colour1, int colour2, int colour3, int flags) {
	      // Every call fails with IllegalStateException.
	      throw new IllegalStateException();
	   }

	   @Override
	   final native void L(int page, CacheBase texture, int light, int depth);

   @Override
   final native void Q(int x, int y, int width, int height);

   @Override
   final native void m(int x, int y, int width, int height);

   @Override
   final void setColor(float r, float g, float b) {
   }

	   @Override
	   final native void YA(int page, float r, float g, float b, float depth, float alpha);

	   @Override
	   final native void X(int alpha, int inv, int flags);

   @Override
   final native void D(int flag);

   @Override
   final native void ca(int x, int y, int width, int height);

   @Override
   final void attachCanvas(Canvas canvas) {
      // Contexts are keyed by canvas.hashCode(), so attaching the same canvas again reuses its
      // existing context and does nothing more.
      v canvasRenderer = (v) this.canvasContexts.get(117, canvas.hashCode());
      if(canvasRenderer == null) {
         try {
            // setIgnoreRepaint is called by reflection and any exception is swallowed, so
            // attachment goes on even when the flag could not be set.
            Class canvasError = Class.forName("java.awt.Canvas");
            Method setIgnoreRepaint = canvasError.getMethod("setIgnoreRepaint", new Class[] {Boolean.TYPE});
            setIgnoreRepaint.invoke(canvas, new Object[] {Boolean.TRUE});
         } catch (Exception e) {
            ;
         }

         // The new context is stored but not made current; setCanvas does that.
         canvasRenderer = new v(this, canvas);
         this.canvasContexts.put(canvas.hashCode(), -102, canvasRenderer);
      }

   }

   @Override
   final void detachCanvas(Canvas canvas) {
      // If the canvas being detached is current, the native side is unbound through
      // setCanvas(null) before its context is disposed.
      if(this.canvasContext != null && this.canvasContext.canvas == canvas) {
         this.setCanvas(null);
      }

	      v canvasRenderer = (v) this.canvasContexts.get(117, canvas.hashCode());
      if(canvasRenderer != null) {
         canvasRenderer.unlink(30604);
         canvasRenderer.dispose();
      }

   }

   @Override
   final void reattachCanvas(Canvas canvas) {
      // The canvas must already be attached, since the looked-up context is used without a null
      // check. The context is resized to the canvas's current size and, if this canvas is current,
      // rebound through setCanvas.
      v canvasRenderer = (v) this.canvasContexts.get(121, canvas.hashCode());
      Dimension size = canvas.getSize();
      canvasRenderer.D(canvas, size.width, size.height);
      if(canvas != null && this.canvasContext != null && canvas == this.canvasContext.canvas) {
         this.setCanvas(canvas);
      }

   }

   @Override
   final void commit() throws ToolkitException {
      // Requires a current canvas set through setCanvas; presenting is left to its context.
      if(this.canvasContext == null) {
         throw new IllegalStateException("off");
      } else {
         this.canvasContext.present();
      }
   }

   @Override
   final void updateRegions(Rectangle[] rectArray, int surfaceIdx) throws ToolkitException {
      if(this.canvasContext == null) {
         throw new IllegalStateException("off");
      } else {
         // surfaceIdx is handed to the context together with the dirty rectangles.
         this.canvasContext.paintDirtyRectangles(rectArray, surfaceIdx);
      }
   }

	   @Override
	   final native void A(int[] buffer);

	   @Override
   final boolean isDirty() {
      return true;
   }

   @Override
   final boolean isFlipped() {
      return false;
   }

	   @Override
	   final void markDirty() {
	      // Guarded by disposed, so teardown runs once and later calls return at once.
	      if(!this.disposed) {
	         // Java-side references are dropped first; then each pooled camera surface gets ZA()
	         // before the pool is emptied.
	         this.threads = null;
	         this.canvasContext = null;
	         this.surface = null;
	         this.defaultState = null;
	         this.canvasContexts.clear(-1);
	         TextureSource textureStore = (TextureSource)this.bufferPool.cursorFirst((byte) 80);

	         while(textureStore != null) {
	            textureStore.ZA();
	            textureStore = (TextureSource)this.bufferPool.cursorNext(-20740);
	         }

	         this.bufferPool.clear(-1);
	         // The native teardown fa runs only after every pooled surface has been visited and
	         // the pool cleared.
	         this.fa();
	         // Templates are released only if the constructor finished its native setup.
	         if(this.initialised) {
	            ModelTemplate.releaseAll(-3, false, true);
	            this.initialised = false;
	         }

	         // Collection, finalization and a queue drain all run before CallbackQueue.release, so
	         // finalizers triggered here can still submit to the queue.
	         this.collectGarbage();
	         CallbackQueue.release(0);
	         this.disposed = true;
	      }

	   }

	   @Override
   protected final synchronized void finalize() {
		// Synchronized on this, like loadTexture; the object is queued on CallbackQueue only when
		// nativeid is nonzero.
		this.releaseSlot(false);
		if (this.nativeid != 0L) {
			CallbackQueue.submit((byte)89, this);
		}

	}

   private final native void fa();

   /**
    * Finalization must follow gc so finalizers of objects just collected run, and the drain
    * afterwards takes in whatever they submitted.
    */
   private final void collectGarbage() {
      System.gc();
      System.runFinalization();
      CallbackQueue.drain(false);
   }

   private final Object createPeer() {
      return new pa(this);
   }

   @Override
   final RenderSurface getBuffer() {
      return this.defaultState;
   }

   @Override
   final boolean hasStencil() {
      return false;
   }

   @Override
   final boolean isTransparent() {
      return false;
   }

	   @Override
	   final ConfigKeyTableAA createCamera(int width) {
		// Each camera surface is pooled so setFlag and markDirty can reach it; in this class only
		// markDirty empties the pool.
		TextureSource worldRef = new TextureSource(this, width);
		this.bufferPool.addLast(worldRef, 31316);
		return worldRef;
	}

	   @Override
	   final boolean hasAlpha() {
	      return true;
	   }

	   @Override
	   final ConfigKeyTableC createPolygon(int x1, int y1, int x2, int y2, int x3, int y3) {
	      return null;
	   }

	   @Override
	   final RenderSurface createSurface() {
	      return new NativeState();
	   }

	   @Override
	   final Sprite createFontBuffer(IndexedSprite sprite, boolean transparent) {
		Sprite nativeTexture;
		// Three outcomes. A transparent sprite without an alpha plane keeps its palette indices in
		// a NativeLineBatch. A sprite with an alpha plane is expanded to ARGB for a
		// NativeAlphaBatch. Any other sprite is expanded and goes to NativeQuadBatch when every
		// colour used is fully opaque, else to NativeAlphaBatch.
		if (transparent && sprite.alphaPixels == null) {
			nativeTexture = new NativeLineBatch(this, this.surface, sprite.palette, sprite.pixels, 0, sprite.width, sprite.width, sprite.height);
		} else {
			int[] outPut = new int[sprite.width * sprite.height];
			int[] palette = sprite.palette;
			byte[] indices = sprite.pixels;
			int width = sprite.width;
			int height = sprite.height;
			if (sprite.alphaPixels != null) {
				byte[] alpha = sprite.alphaPixels;

				for (int y = 0; y < height; ++y) {
					int index = y * width;

					for (int x = 0; x < width; ++x) {
						// & 255 turns the byte into an unsigned palette index. Shifting the alpha
						// byte left by 24 discards its sign-extended bits, so alpha byte -1 gives
						// 0xFF000000.
						outPut[index + x] = palette[indices[index + x] & 255] | alpha[index + x] << 24;
					}
				}

				nativeTexture = new NativeAlphaBatch(this, this.surface, outPut, 0, width, width, height);
			} else {
				boolean isTransparent = false;

				// The loop does not stop at the first translucent pixel, because it also fills
				// outPut.
				for (int i = 0; i < outPut.length; ++i) {
					int pixel = sprite.palette[indices[i] & 255];
					// Any top byte other than 255, including 0, marks the image as needing alpha;
					// 0x80FFFFFF does, 0xFFFFFFFF does not.
					if (pixel >>> 24 != 255) {
						isTransparent = true;
					}

					outPut[i] = pixel;
				}

				if (!isTransparent) {
					nativeTexture = new NativeQuadBatch(this, this.surface, outPut, 0, sprite.width, sprite.width, sprite.height);
				} else {
					nativeTexture = new NativeAlphaBatch(this, this.surface, outPut, 0, sprite.width, sprite.width, sprite.height);
				}
			}
		}

		// Offsets and padding are applied on every path once the batch type is chosen.
		nativeTexture.EA(sprite.offsetX, sprite.offsetY, sprite.paddingRight, sprite.paddingBottom);
		return nativeTexture;
	}

   @Override
   final CacheBase createTexture(int width, int height, int[] starts, int[] lengths) {
      return new f(this, this.surface, width, height, starts, lengths);
   }

	   @Override
	   final SceneRenderer createTerrain(int width, int height, int[][] indices, int[][] rgb, int palette, int bpp, int maxMips) {
	      return new NativeRaster(this, this.surface, width, height, indices, rgb, palette, bpp, maxMips);
	   }

	   @Override
	   final TextRenderer createScene(CameraMap charset, IndexedSprite[] source, boolean minify) {
		// A glyph with an alpha plane is rejected on both paths; minify only chooses between
		// NativeFontBatch and NativeGlyphBatch.
		boolean hasAlpha = false;
		int height = source.length;
		int[] widths = new int[height];
		int[] heights = new int[height];

		for (int offsets = 0; offsets < height; ++offsets) {
			widths[offsets] = source[offsets].width;
			heights[offsets] = source[offsets].height;
			if (source[offsets].alphaPixels != null) {
				hasAlpha = true;
			}
		}

		if (minify) {
			if (hasAlpha) {
				throw new IllegalArgumentException("Cannot specify alpha with non-mono font unless someone writes it");
			} else {
				return new NativeFontBatch(this, this.surface, charset, source, null);
			}
		} else if (hasAlpha) {
			throw new IllegalArgumentException("Cannot specify alpha with non-mono font unless someone writes it");
		} else {
			return new NativeGlyphBatch(this, this.surface, charset, source, null);
		}
	}

   @Override
   final void setCameraState(ConfigKeyTableAA target) {
      // target must be a TextureSource or the cast throws; surface is then the one that new
      // sprites, textures, models and terrain are created against.
      this.surface = (TextureSource)target;
      this.a(target);
   }

   private final native void a(ConfigKeyTableAA target);

   @Override
   final native void na(int colourCount, int bpp, int offset, int[] palette);

	   @Override
	   final Light createLight(int x, int y, int z, int alpha, int indexCount, float width) {
	      return new VertexDataImpl(x, y, z, alpha, indexCount, width);
	   }

   private final native void f(int count, int[] vertices, float[] weights);

   @Override
   final boolean hasSupport() {
      return true;
   }

   private final native void PA(MeshSource source, int height, int reserved);

   @Override
   final native void F();

   private final native void c(int frameBufferWidth);

   private final boolean loadTexture(short id) {
      synchronized(this) {
         // Locks this, whereas loadTextureData locks owner. Returns false when owner has no tile
         // for id; otherwise it passes the tile's fields to native b.
         TerrainTile texture = this.owner.getTile(-114, id);
         if(texture == null) {
            return false;
         } else {
            this.b(id, texture.minFilter, texture.magFilter, texture.clampU, texture.clampV, texture.mipmapped != 0, texture.wrapS, texture.wrapT, texture.anisotropy, texture.lodBias, texture.maxLevel, texture.sharp, texture.linear);
            return true;
         }
      }
   }

   private final native void b(short id, byte mipmapSelect, byte interpolationMode, boolean fixed, boolean external, boolean interpolated, byte clampS, byte clampT, byte anisotropyMode, int lodBias, int detailLevel, boolean readOnly, boolean writeDrip);

   @Override
   final void fillRect(int x, int y, int width, int height) {
   }

   @Override
   final void resetState() {
   }

	   @Override
	   final void setBuffer(RenderSurface state) {
	      // The Java-side current state is recorded before the native side is switched. getBuffer
	      // still returns defaultState, not this state.
	      this.currentState = state;
	      this.o(state);
	   }

   private final native void o(RenderSurface state);

   private final boolean loadTextureData(short id) {
      synchronized(this.owner) {
         // Fails first for ids owner reports out of bounds, then for missing tiles.
         if(!this.owner.isInBounds(id, 57)) {
            return false;
         } else {
            TerrainTile texture = this.owner.getTile(-100, id);
            if(texture == null) {
               return false;
            } else {
               int[] rgba = null;
               // Packed and unpacked tiles use different owner methods to build the int array
               // passed as rgba.
               if(!texture.packed) {
                  rgba = this.owner.createVertexData(true, 0.7F, 26409, 128, 128, id);
               } else {
                  rgba = this.owner.createIndexBuffer(true, 128, 0.7F, 128, id, true);
               }

               this.J(id, texture.minFilter, texture.magFilter, texture.clampU, texture.clampV, texture.mipmapped != 0, texture.wrapS, texture.wrapT, texture.anisotropy, texture.lodBias, texture.maxLevel, texture.sharp, texture.linear, rgba);
               return true;
            }
         }
      }
   }

	   @Override
   final boolean isClipped() {
      return true;
   }

	   @Override
	   final native void sa(int width, int height);

   private final native void J(short id, byte mipmapSelect, byte interpolationMode, boolean fixed, boolean external, boolean interpolated, byte clampS, byte clampT, byte anisotropyMode, int lodBias, int detailLevel, boolean readOnly, boolean writeDrip, int[] rgba);

   @Override
   final boolean isReady() {
      return true;
   }

   @Override
   final native void JA(int alpha);

   @Override
   final void setCanvas(Canvas canvas) {
      if(canvas != null) {
	         // Only canvases registered through attachCanvas have a context to find here; the
	         // looked-up context is handed to native P.
	         this.canvasContext = (v) this.canvasContexts.get(42, canvas.hashCode());
         this.P(this.canvasContext);
      } else {
         this.canvasContext = null;
         this.P(null);
      }

   }

   private final native void P(v canvasRenderer);

   @Override
   final native void ka(float near, float far);

   @Override
   final native void ha(float gamma);

	   @Override
	   final int getPixel(int r, int g) {
		// Bitwise OR of both inputs, e.g. r=0x0F00 and g=0x00F0 give 0x0FF0.
		return r | g;
	}

	   @Override
	   final int getSample(int r, int g) {
		// & binds tighter than ^, so the result is (n12 & n13) ^ n13: the bits among g's low 20
		// that are clear in r. For r=0b1100 and g=0b1010 that is 0b1000 ^ 0b1010 = 0b0010.
		int n12 = r & 1048575;
		int n13 = g & 1048575;
		return n12 & n13 ^ n13;
	}

	   @Override
	   final void setDithering(boolean enabled) {
	   }

	   @Override
	   final int getWidth() {
	      return 4;
	   }

	   @Override
	   final native int IA();

	   @Override
	   final native int U();

	   @Override
	   final native int SA();

	   @Override
	   final native int aa();

	   @Override
	   final native void LA(int x, int y, int width, int height);

	   @Override
	   final native void AA(int x, int y, int width, int height);

	   @Override
	   final native void h(int x, int y, int size, int color, int alpha);

	   @Override
	   final boolean isOpaque() {
	      return false;
	   }

	   @Override
	   final void setVsync(boolean enabled) {
	   }

	   final t currentThreadState() {
		// Linear search by bound thread. It returns null for a thread never bound through
		// setThread, or unbound by setMipLevel, and the draw methods here use the result directly,
		// so drawing from such a thread throws NullPointerException.
		for (int i = 0; i < this.threadCount; ++i) {
			if (this.threads[i].boundThread == Thread.currentThread()) {
				return this.threads[i];
			}
		}

		return null;
	}

	   @Override
	   final boolean isActive() {
	      return false;
	   }

	   @Override
	   final boolean isHardware() {
	      return false;
	   }

	   @Override
	   final boolean isInitialised() {
	      return true;
	   }

	   @Override
	   final void setVisible(boolean visible) {
	   }

	   @Override
	   final void setThreadCount(int count) {
	      // Replaces the whole array, so earlier states are dropped and setThread must be called
	      // again before drawing.
	      this.threadCount = count;
	      this.threads = new t[this.threadCount];

	      for(int i = 0; i < this.threadCount; ++i) {
	         // Each state gets threadBufferSize (4096, set in the constructor) and threadStackSize
	         // (4096).
	         this.threads[i] = new t(this, this.threadBufferSize, this.threadStackSize);
	      }
	   }

   @Override
   final void setThread(int count) {
      // count is an index into threads and must be below threadCount; the state there is bound so
      // currentThreadState can find it for the calling thread.
      this.threads[count].bindThread();
   }

   @Override
   final void setMipLevel(int slot) {
      this.threads[slot].unbindThread();
   }

	   @Override
	   final Sprite createImageBuffer(int x, int y, int width, int height, boolean depth) {
	      // depth chooses the alpha-capable batch type.
	      if(depth) {
	         return new NativeAlphaBatch(this, this.surface, x, y, width, height);
	      } else {
	         return new NativeQuadBatch(this, this.surface, x, y, width, height);
	      }
	   }

	   @Override
	   final Sprite createBitmap(int[] rgba, int offset, int stride, int width, int height) {
	      // Pixels whose alpha is exactly 0 or 255 suit NativeQuadBatch; any other alpha sends the
	      // image to NativeAlphaBatch, and the scan stops at the first such pixel.
	      boolean hascomplex = false;
	      int offremain = offset;

			label44: for(int i = 0; i < height; ++i) {
				for(int j = 0; j < width; ++j) {
					int argb = rgba[offremain++];
					int alpha = argb >>> 24;
					if (alpha != 0 && alpha != 255) {
						hascomplex = true;
						break label44;
					}
				}
				// stride - width skips the unused tail of each row; with stride 10 and width 8,
				// two entries are skipped after every row.
				offremain += stride - width;
			}

	      if(hascomplex) {
	         return new NativeAlphaBatch(this, this.surface, rgba, offset, stride, width, height);
	      } else {
	         return new NativeQuadBatch(this, this.surface, rgba, offset, stride, width, height);
	      }
	   }

	   @Override
	   final boolean isLoaded() {
	      return true;
	   }

		@Override
		final boolean isEnabled() {
			return true;
		}

		@Override
		final boolean isBusy() {
			return false;
		}

	   @Override
	   final void release() {
	   }

	   @Override
	   final void flush() {
	   }

	   @Override
	   final void clear() {
	   }

	   @Override
	   final void setLayer(int color) {
	      throw new IllegalStateException();
	   }

	   @Override
	   final ToolkitInfo getInfo() {
	      return new ToolkitInfo(0, "SSE", 1, "CPU", 0L);
	   }

	   private final void fillModelBuffers(ClientSceneFlags scene, boolean alpha) {
		// Walks the particle list in order. Each particle writes three ints into pixelPositions
		// (x, size index, y) and one entry into each of the other arrays, plus alpha only when
		// asked. The arrays hold 8191 particles (24573 = 3 × 8191 ints), so the list must not be
		// longer. The count is not returned; callers pass scene.particles.size instead.
		int count = 0;
		int idx3 = 0;
		int idx6 = 0;
		int idx2 = 0;
		int idx1 = 0;
		ModelParticle slot = (ModelParticle)scene.particles.getHead(-113);

		while(slot != null) {
			pixelPositions[count++] = slot.pixelX;
			pixelPositions[count++] = slot.sizeIndex;
			pixelPositions[count++] = slot.pixelY;
			pixelWidths[idx3++] = slot.pixelWidth;
			sizeOffsets[idx6++] = (short)slot.sizeOffset;
			pixelHeights[idx2++] = slot.pixelHeight;
			if(alpha) {
				alphaBytes[idx1++] = slot.alpha;
			}

			slot = (ModelParticle)scene.particles.getNext(4096);
		}

	}

	@Override
	 final Model createModel(ModelTemplate metrics, int translucent, int indexCount, int alpha, int model_cluster) {
		return new NativeModel(this, this.surface, metrics, translucent, indexCount, alpha, model_cluster);
	}

	   @Override
	   final ConfigKeyTableC transformVertex(ConfigKeyTableC first, ConfigKeyTableC second, float factor, ConfigKeyTableC result) {
	      return null;
	   }

	   /**
	    * The camera surface chosen by setCameraState; factory methods bind new objects to it.
	    */
	   private TextureSource surface;
	   /**
	    * Not assigned in the Java code of this class; finalize queues the object only when it is
	    * nonzero.
	    */
	   long nativeid = 0L;
   private boolean disposed = false;
   /**
    * Holds the TextureSource surfaces from createCamera.
    */
   private BufferPool bufferPool = new BufferPool();
   private RenderSurface currentState;
   private RenderSurface defaultState;
   private int threadBufferSize;
   private int threadStackSize = 4096;
	   /**
	    * Context of the current canvas, or null when none is set; commit and updateRegions require
	    * it.
	    */
	   private v canvasContext;
   /**
    * Canvas contexts keyed by canvas.hashCode(), filled by attachCanvas.
    */
   private HashTable canvasContexts;
   private boolean initialised;
   private int threadCount;
	   private t[] threads;
   /**
    * Math.max here gives 24573, three ints for each of 8191 particles.
    */
   private static int[] sharedInts = new int[Math.max(Math.max(104, 20), 24573)];
   private static float[] sharedFloats = new float[20];
   private static int[] pixelWidths;
	   private static short[] sizeOffsets;
   private static int[] pixelPositions;
   private static byte[] alphaBytes = new byte[8191];
   private static int[] vertexInts;
   static int[] scratchInts;
   static int[] hitResults;
   private static float[] vertexFloats;
   private static int[] pixelHeights;

	static {
		// pixelPositions, scratchInts and vertexInts all alias sharedInts, and vertexFloats
		// aliases sharedFloats. A light upload, a particle fill and a draw's scratch use therefore
		// overwrite one another, so each fill must be consumed before the next one that uses the
		// array.
		sizeOffsets = new short[8191];
		pixelPositions = sharedInts;
		pixelWidths = new int[8191];
		vertexFloats = sharedFloats;
		hitResults = new int[6];
		pixelHeights = new int[8191];
		scratchInts = sharedInts;
		vertexInts = sharedInts;
	}

}
