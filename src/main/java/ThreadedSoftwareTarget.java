/*
 * Renders into a software pixel buffer with a matching per-pixel depth buffer, and keeps a fixed
 * array of per-thread raster contexts. setCanvas and attachCanvas adopt a canvas painter's pixel
 * array and size, and reallocate depthBuffer only when that size changes. updateClip then pushes
 * the clip size, the origin and the row start offsets into every context's TriangleRasterizer.
 * Triangle and line calls find the calling thread's context through startThread. Disc and sprite
 * calls write pixels directly, each gated by the depth buffer, which clear resets to
 * Integer.MAX_VALUE.
 */
import java.awt.Canvas;

final class ThreadedSoftwareTarget extends SoftwareDisplayTarget
{
	/**
	 * Each counter is incremented by exactly one method in this class, for example
	 * createSpriteCount by createModel and createModelCount by createTerrain.
	 */
	static int urlDecodeCount;
	static int setCanvasCount;
	static int drawSpritesCount;
	/**
	 * Paired with cachedWidth: the size depthBuffer was last allocated for, compared against width
	 * and height so the buffer is rebuilt only when the size changes.
	 */
	private int cachedHeight;
	static int blitCount;
	static ScriptOwner defaultOwner = new ScriptOwner("", 16);
	static int drawSpritesLitCount;
	static int drawLineCount;
	static int createSpriteCount;
	private int cachedWidth;
	static int supportsDepthCount;
	static int drawFlatRowsCount;
	/**
	 * One depth per pixel, row-major with the same index as pixels (y * width + x). Disc and
	 * sprite draws write only where their depth is below the stored value, so clearing to
	 * Integer.MAX_VALUE lets any later depth pass.
	 */
	int[] depthBuffer;
	static int drawTexturedSpriteCount;
	static int drawSpriteCount;
	static int claimThreadCount;
	static int findSlotCount;
	static int updateClipCount;
	static int releaseThreadCount;
	static int setShadowsCount;
	static int refreshCanvasCount;
	static int createModelCount;
	static int drawTexturedRectCount;
	static ArchiveCache archiveCache;
	static int[] tgt;
	/**
	 * Only stored by setVsync in this class; defaults to on.
	 */
	boolean vsync = true;
	static int setThreadCountCount;
	static int clearDepthCount;
	static int[] idleArray = new int[64];

	@Override
	final void setThreadCount(int i)
	{
		// Replaces every raster context, so slots bound earlier with setThread and clip data
		// pushed by earlier updateClip calls stay with the discarded contexts.
		threadCount = i;
		setThreadCountCount++;
		threads = new RasterContext[this.threadCount];
		for (int a = 0; a < this.threadCount; a++)
			threads[a] = new RasterContext(this);
	}
	@Override
	final Model createModel(ModelTemplate t, int width, int height, int colour, int lineWidth)
	{
		createSpriteCount++;
		return new RasterModel(this, t, width, colour, lineWidth, height);
	}

	ThreadedSoftwareTarget(Canvas canvas, MeshSource meshSource)
	{
		super(canvas, meshSource);
	}
	@Override
	final void attachCanvas(Canvas canvas)
	{
		refreshCanvasCount++;
		// Only canvases already registered in canvasSurfaces are handled: the old painter is
		// unlinked, and a fresh one is created and stored under the same hash key.
		CanvasPainter renderer = (CanvasPainter)canvasSurfaces.get(118, canvas.hashCode());
		if (null != renderer)
		{
			renderer.unlink(30604);
			CanvasPainter newRenderer = CanvasRendererFactory.createRenderer(canvas, true);
			canvasSurfaces.put(canvas.hashCode(), -19, newRenderer);
			// The new pixel array is adopted only when this is the current canvas and no
			// boundSprite is set; otherwise only the registry entry changes.
			if (this.canvas == canvas && boundSprite == null)
			{
				canvasPainter = newRenderer;
				height = newRenderer.height;
				pixels = newRenderer.pixels;
				width = newRenderer.width;
				// Going from 800x600 to 1024x768 allocates 1024 * 768 = 786432 ints; a refresh at
				// the same size keeps the old depth values.
				if (cachedWidth != width || cachedHeight != height)
				{
					cachedWidth = width;
					cachedHeight = height;
					depthBuffer = new int[cachedHeight * cachedWidth];
				}
				shutdownThreads();
			}
		}
	}
	@Override
	final void drawPolygon(int v0, int v1, int v2, int v0Abgr, int v1Abgr, int v2Abgr, int mode, int tex, int halfunused, int blend)
	{
		drawTexturedRectCount++;
		// startThread's result is used without a null check, so the calling thread must already
		// own a slot, as set up by setThread.
		RasterContext thread = (RasterContext)startThread(Thread.currentThread());
		TriangleRasterizer gr = thread.drawer;
		// ready stays false while drawGouraud runs and is set again only after it returns
		// normally.
		gr.ready = false;
		// Values are moved into clip-relative space: v1, v0Abgr and v2Abgr are shifted by
		// viewportY and passed first as the y coordinates, while v0, v2 and v1Abgr are shifted by
		// viewportX and passed next as the x coordinates, the same order drawPixelLine uses for
		// drawFlat.
		v1 -= (viewportY);
		v0 -= (viewportX);
		v2Abgr -= (viewportY);
		v0Abgr -= (viewportY);
		v2 -= (viewportX);
		v1Abgr -= (viewportX);
		// The bounds flag tests the x values relative to the clip, as the rasterizer draws them.
		gr.clipEdges = (v0 < 0 || v0 > gr.clipWidth || v2 < 0 || v2 > gr.clipWidth || v1Abgr < 0 || v1Abgr > gr.clipWidth);
		// The top byte of mode is its alpha. Blend 0, or blend 1 with alpha 255, draws opaque.
		// Other blend 1 values pass 255 minus the alpha, so 0x80 (128) gives 127. Blend 2 uses a
		// fixed 128 with blended set, and any other value throws.
		int mask = mode >>> 24;
		if (blend == 0 || (blend == 1 && mask == 255))
		{
			gr.blended = false;
			gr.alpha = 0;
			gr.drawGouraud(v1, v0Abgr, v2Abgr, v0, v2, v1Abgr, 100, 100, 100, mode, tex, halfunused);
		}
		else if (blend == 1)
		{
			gr.blended = false;
			gr.alpha = (-mask + 255);
			gr.drawGouraud(v1, v0Abgr, v2Abgr, v0, v2, v1Abgr, 100, 100, 100, mode, tex, halfunused);
		}
		else if (blend == 2)
		{
			gr.alpha = 128;
			gr.blended = true;
			gr.drawGouraud(v1, v0Abgr, v2Abgr, v0, v2, v1Abgr, 100, 100, 100, mode, tex, halfunused);
		}
		else throw new IllegalArgumentException();
		gr.ready = true;
	}
	@Override
	final void setMipLevel(int i)
	{
		// Binds slot i to null, where setThread binds it to the calling thread.
		threads[i].bind(null, true);
		releaseThreadCount++;
	}
	@Override
	final void clear()
	{
		clearDepthCount++;
		// When the clip covers the whole surface the buffer is filled linearly; otherwise only the
		// clip rectangle is reset, row by row.
		if (clipLeft == 0 && clipRight == width && clipTop == 0 && clipBottom == height)
		{
			int len = depthBuffer.length;
			int gap = (-len + len) & 7;
			int idx = 0;
			while (idx < gap)
			{
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
				depthBuffer[idx++] = Integer.MAX_VALUE;
			}
			// Fills every entry from idx to the end with the farthest depth.
			while (len > idx)
				depthBuffer[idx++] = Integer.MAX_VALUE;
		}
		else
		{
			// Each row is filled in blocks of eight and then the remainder: a clip 21 wide gives
			// fatedWidth 2 (16 cells) and toFate 5.
			int w = clipRight - clipLeft;
			int h = clipBottom - clipTop;
			int leftOver = width - w;
			int idx = clipTop * width + clipLeft;
			int fatedWidth = w >> 3;
			int toFate = 7 & w;
			// idx starts one before the first cell because every write pre-increments it.
			idx--;
			for (int y = -h; y < 0; y++)
			{
				if (fatedWidth > 0)
				{
					int x = fatedWidth;
					do
					{
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
						depthBuffer[++idx] = Integer.MAX_VALUE;
					}
					while (--x > 0);
				}
				if (toFate > 0)
				{
					int x = toFate;
					do
						depthBuffer[++idx] = Integer.MAX_VALUE;
					while (--x > 0);
				}
				// After w writes idx sits on the row's last clip cell, and adding width - w moves
				// it to one before the next row's clipLeft. With width 800, clipLeft 10 and w 21,
				// row 0 ends at 30, and 30 + 779 = 809 = 800 + 9.
				idx += leftOver;
			}
		}
	}

	@Override
	final void drawTextured(Model[] meshes, RenderSurface target, LightingState[] layers, int trans)
	{
		// When layers is non-null it is indexed in step with meshes, so it must be at least as
		// long; null models are skipped.
		for (int a = 0; meshes.length > a; a++)
			if (meshes[a] != null)
				meshes[a].render(target, layers == null ? null : layers[a], trans);
		drawSpritesCount++;
	}
	@Override
	final void setCanvas(Canvas canvas)
	{
		if (canvas != null)
		{
			CanvasPainter renderer = (CanvasPainter)canvasSurfaces.get(111, canvas.hashCode());
			// A canvas with no registered painter is ignored, and the previous canvas stays
			// current.
			if (null != renderer)
			{
				this.canvas = canvas;
				canvasPainter = renderer;
				if (boundSprite == null)
				{
					width = renderer.width;
					pixels = renderer.pixels;
					height = renderer.height;
					if (cachedWidth != width || cachedHeight != height)
					{
						cachedHeight = height;
						cachedWidth = width;
						depthBuffer = new int[cachedHeight * cachedWidth];
					}
					shutdownThreads();
				}
			}
		}
		else
		{
			// Without a canvas the surface drops to 1x1 with no pixel array. depthBuffer is kept,
			// but the cached size becomes 1x1, so the next canvas reallocates it unless that
			// canvas is also 1x1.
			canvasPainter = null;
			this.canvas = null;
			if (boundSprite == null)
			{
				pixels = null;
				width = 1;
				height = 1;
				cachedWidth = 1;
				cachedHeight = 1;
				shutdownThreads();
			}
		}
		setCanvasCount++;
	}
	@Override
	final SceneRenderer createTerrain(int width, int height, int[][] vertices, int[][] faces, int vertexCount, int faceCount, int brightness)
	{
		createModelCount++;
		return new FullTileRenderer(this, faceCount, brightness, width, height, vertices, faces, vertexCount);
	}

	static final String decodePercentEncoding(String string, byte flag)
	{
		urlDecodeCount++;
		StringBuffer stringbuffer = new StringBuffer();
		// Any flag of -89 or more returns null before the string is read; clearCaches relies on
		// this when it passes a null string with -35.
		if (flag >= -89) return null;
		int length = string.length();
		for (int i = 0; i < length; i++)
		{
			char c = string.charAt(i);
			// A '%' needs two characters after it (i + 2 < length); otherwise it is copied as is.
			if (c == '%' && i - -2 < length)
			{
				int hi = 0;
				char chi = string.charAt(i + 1);
				if (chi >= '0' && chi <= '9') hi = chi - '0';
				else if (chi >= 'a' && chi <= 'f') hi = 10 + (chi - 'a');
				else if (chi >= 'A' && chi <= 'F') hi = 10 + (chi - 'A');
				else
				{
					// A non-hex digit keeps the '%' and resumes at the next character, so "%zz"
					// comes out as "%zz".
					stringbuffer.append('%');
					continue;
				}
				int lo = 0;
				char clo = string.charAt(i - -2);
				if (clo >= '0' && clo <= '9') lo = clo - '0';
				else if (clo >= 'a' && clo <= 'f') lo = 10 + (clo - 'a');
				else if (clo >= 'A' && clo <= 'F') lo = 10 + (clo - 'A');
				else
				{
					stringbuffer.append('%');
					continue;
				}
				// "%41" gives hi 4, lo 1 and code 65. A code of 0, or one rejected by
				// LoadState.isAllowed, is dropped along with its two digits, because i still
				// advances by 2.
				int code = lo + hi * 16;
				if (code != 0 && LoadState.isAllowed(false, (byte)code))
					stringbuffer.append(WorldMapElementDefinition.decodeChar((byte)code, -161));
				i += 2;
			}
			else if (c == '+') stringbuffer.append(' ');
			else stringbuffer.append(c);
		}
		return stringbuffer.toString();
	}
	@Override
	final void drawSprites(Model[] meshes, ClientSceneFlags modelFlags, RenderSurface target, LightingState[] layers, int trans)
	{
		// Works like drawTextured, except that each non-null model must be a SoftwareModel and
		// modelFlags is passed to its render.
		drawSpritesLitCount++;
		for (int i = 0; i < meshes.length; i++)
		{
			if (meshes[i] == null) continue;
			((SoftwareModel)meshes[i]).render(target, layers != null ? layers[i] : null, modelFlags, trans);
		}
	}
	@Override
	final void drawSpan(ModelParticle source, int xOffset, int size, int textureId, int brightness)
	{
		drawTexturedSpriteCount++;
		// sizeOffset is a sprite id, or -1 for an untextured disc of radius brightness centred on
		// (xOffset, size), drawn at depth textureId in the colour held in source.pixelWidth.
		int spriteId = source.sizeOffset;
		int half = brightness;
		// The textured square is 2 * brightness + 1 pixels on each side: brightness 10 gives half
		// 10 and side 21, drawn from (xOffset - 10, size - 10).
		brightness = brightness << 1;
		if (spriteId != -1)
		{
			// lastTextureId and pendingSprite remember the last sprite, so a repeated id skips the
			// cache. New sprites are built from getModelPixelsCached at 64 pixels square when
			// isModelUsable holds and 128 otherwise; with no pixels nothing is drawn.
			if (lastTextureId != spriteId)
			{
				Sprite sprite = (Sprite)textureCache.get(spriteId, -46);
				if (sprite == null)
				{
					int[] pixels = getModelPixelsCached(spriteId);
					if (pixels == null) return;
					int dim = !isModelUsable(spriteId) ? 128 : 64;
					sprite = createBitmap(pixels, 0, dim, dim, dim);
					textureCache.put(spriteId, true, sprite);
				}
				lastTextureId = spriteId;
				pendingSprite = sprite;
			}
			brightness++;
			// Mode 1 with blendMode 0: the sprite is tinted by source.pixelWidth and
			// alpha-blended, depth-tested against textureId.
			blitSprite(1, textureId, -half + xOffset, true, 0, (SpriteImage)pendingSprite, brightness, source.pixelWidth, brightness, -half + size);
		}
		else drawFlatSpriteRows(1, size, source.pixelWidth, (byte) -121, textureId, xOffset, half);
	}
	@Override
	final void setVsync(boolean vsync)
	{
		setShadowsCount++;
		this.vsync = vsync;
	}

	public static void clearCaches(int flag)
	{
		// With flag != 1 the decode call returns null at once, because -35 fails its flag check;
		// the static caches are then released.
		if (flag != 1) decodePercentEncoding(null, (byte) -35);
		ThreadedSoftwareTarget.defaultOwner = null;
		tgt = null;
		idleArray = null;
		archiveCache = null;
	}
	@Override
	final void setThread(int index)
	{
		// Binds slot index to the calling thread; drawPolygon and drawPixelLine later find the
		// slot through startThread with that same thread object.
		threads[index].bind(Thread.currentThread(), true);
		claimThreadCount++;
	}
	// Fills a depth-tested disc of radius r around (centreX, centreY).
	private final void drawFlatSpriteRows(int mode, int centreY, int colour, byte flag, int depth, int centreX, int r)
	{
		// A negative radius is taken as its magnitude.
		if (r < 0) r = -r;
		drawFlatRowsCount++;
		// Depth is compared in units of 256, the same scale blitSprite uses.
		depth <<= 8;
		// Rows run from centreY - r up to, but not including, centreY + r + 1, clamped to the clip
		// rows.
		int miny = centreY + (-r);
		if (miny < clipTop) miny = clipTop;
		int maxy = centreY + 1 + r;
		if (maxy > clipBottom) maxy = clipBottom;
		int y = miny;
		int rSq = r * r;
		int lineLength = 0;
		// a is the current row's distance above the centre. aSq and ases are running sums that are
		// updated by additions only as a and lineLength change.
		int a = centreY - y;
		int aSq = a * a;
		int ases = aSq + (-a);
		// Only flag values below -118 draw anything; drawSpan passes -121 and drawTriangle passes
		// -126.
		if (flag < -118)
		{
			// The upper half stops at centreY, clamped so it never runs past the clipped bottom.
			if (maxy < centreY) centreY = maxy;
			int filter = colour >>> 24;
			if (mode == 0 || (mode == 1 && filter == 255))
			{
				while (y < centreY)
				{
					// Widens lineLength until both sums exceed r squared. With r = 2 the top row
					// (a = 2) stops at lineLength 2, so it covers centreX - 1 through centreX + 1,
					// since endX is exclusive in this half.
					while (ases <= rSq || aSq <= rSq)
					{
						aSq += lineLength + lineLength;
						ases += lineLength++ + lineLength;
					}
					int startX = centreX - lineLength + 1;
					if (startX < clipLeft) startX = clipLeft;
					int endX = lineLength + centreX;
					if (clipRight < endX) endX = clipRight;
					int tgtIndex = startX + width * y;
					y++;
					for (int x = startX; x < endX; x++)
					{
						if (depthBuffer[tgtIndex] > depth)
						{
							pixels[tgtIndex] = colour;
						}
						tgtIndex++;
					}
					// Updates the running sums for the next row as a drops by one.
					aSq -= (a-- + a);
					ases -= (a + a);
				}
				// Lower half: span starts at r and only shrinks as dy grows. endX is inclusive
				// here, hence clipRight - 1.
				int span = r;
				int dy = y - centreY;
				int distSq = dy * dy + rSq;
				int inner = distSq - span;
				int outer = distSq - dy;
				while (y < maxy)
				{
					while (outer > rSq && inner > rSq)
					{
						outer -= (span-- + span);
						inner -= (span + span);
					}
					int startX = centreX - span;
					if (clipLeft > startX) startX = clipLeft;
					int endX = span + centreX;
					if (clipRight - 1 < endX) endX = clipRight - 1;
					int b = startX + width * y;
					y++;
					outer += dy + dy;
					for (int x = startX; x <= endX; x++)
					{
						if (depthBuffer[b] > depth)
						{
							pixels[b] = colour;
						}
						b++;
					}
					inner += (dy++ + dy);
				}
			}
			else if (mode == 1)
			{
				// This is the colour premultiplied by its alpha, plus the alpha byte. Each covered
				// pixel becomes this plus the old pixel times (256 - alpha) / 256, so alpha 0x80
				// halves the old pixel and adds half the colour.
				int alpha = (filter << 24) + (0xff00 & filter * (0xff00 & colour) >> 8) + ((colour & 0xff00ff) * filter >> 8 & 0xff00ff);
				int alphaInv = 256 - filter;
				while (y < centreY)
				{
					while (rSq >= ases || aSq <= rSq)
					{
						aSq += lineLength + lineLength;
						ases += lineLength++ + lineLength;
					}
					int startX = -lineLength + (centreX + 1);
					if (startX < clipLeft) startX = clipLeft;
					int endX = centreX + lineLength;
					if (clipRight < endX) endX = clipRight;
					int b = startX + y * width;
					for (int x = startX; x < endX; x++)
					{
						if (depthBuffer[b] > depth)
						{
							int source = pixels[b];
							pixels[b] = (alphaInv * (0xff00ff & source) >> 8 & 0xff00ff) + (alphaInv * (0xff00 & source) >> 8 & 0xff00) + alpha;
						}
						b++;
					}
					aSq -= (a-- + a);
					y++;
					ases -= (a + a);
				}
				int dy = -a;
				int span = r;
				int distSq = dy * dy + rSq;
				int inner = distSq - span;
				int outer = distSq - dy;
				while (maxy > y)
				{
					while (outer > rSq && rSq < inner)
					{
						outer -= (span-- + span);
						inner -= (span + span);
					}
					int startX = centreX - span;
					if (startX < clipLeft) startX = clipLeft;
					int endX = centreX + span;
					if (endX > clipRight - 1) endX = clipRight - 1;
					int curRow = y * width + startX;
					for (int x = startX; x <= endX; x++)
					{
						if (depth < depthBuffer[curRow])
						{
							int source = pixels[curRow];
							pixels[curRow] = (alphaInv * (source & 0xff00ff) >> 8 & 0xff00ff) + ((0xff00b5 & (0xff00 & source) * alphaInv) >> 8) + alpha;
						}
						curRow++;
					}
					outer += dy + dy;
					y++;
					inner += (dy++ + dy);
				}
			}
			else if (mode == 2)
			{
				while (y < centreY)
				{
					while (rSq >= ases || aSq <= rSq)
					{
						aSq += lineLength + lineLength;
						ases += lineLength++ + lineLength;
					}
					int startX = 1 - lineLength + centreX;
					if (startX < clipLeft) startX = clipLeft;
					int endX = lineLength + centreX;
					if (clipRight < endX) endX = clipRight;
					int b = width * y + startX;
					for (int x = startX; endX > x; x++)
					{
						if (depth < depthBuffer[b])
						{
							int dst = pixels[b];
							// Saturating add: rb holds the red and blue sums, and bits 0x1000100
							// catch their overflow; sum - rb exposes green's overflow at 0x10000.
							// carry - (carry >>> 8) turns each carry bit into 0xff for its
							// channel. For example, blue 0xF0 + 0x20 = 0x110 sets carry 0x100,
							// which gives mask 0xFF, so blue clamps to 255.
							int sum = colour + dst;
							int rb = (0xff00ff & colour) + (0xff00ff & dst);
							int carry = (rb & 0x1000100) + (0x10000 & -rb + sum);
							pixels[b] = PixelMath.bitOr(carry - (carry >>> 8), -carry + sum);
						}
						b++;
					}
					aSq -= (a-- + a);
					y++;
					ases -= (a + a);
				}
				int span = r;
				int dy = -a;
				int distSq = dy * dy + rSq;
				int inner = distSq - span;
				int outer = distSq - dy;
				while (y < maxy)
				{
					while (outer > rSq && rSq < inner)
					{
						outer -= (span-- + span);
						inner -= (span + span);
					}
					int startX = centreX - span;
					if (startX < clipLeft) startX = clipLeft;
					int endX = span + centreX;
					if (endX > clipRight - 1) endX = clipRight - 1;
					int b = width * y + startX;
					y++;
					outer += dy + dy;
					for (int x = startX; endX >= x; x++)
					{
						if (depthBuffer[b] > depth)
						{
							int dst = pixels[b];
							int sum = colour + dst;
							int rb = (colour & 0xff00ff) + (0xff00ff & dst);
							int carry = (0x10000 & -rb + sum) + (0x1000100 & rb);
							pixels[b] = PixelMath.bitOr(-carry + sum, carry - (carry >>> 8));
						}
						b++;
					}
					inner += (dy++ + dy);
				}
			}
			else throw new IllegalArgumentException();
		}
	}
	@Override
	final void drawPixelLine(int x0, int y0, int x1, int y1, int colour, int thickness, int flag)
	{
		drawLineCount++;
		RasterContext thread = (RasterContext)startThread(Thread.currentThread());
		TriangleRasterizer gr = thread.drawer;
		final int diffX = x1 - x0;
		final int diffY = -y0 + y1;
		final int absDiffX = diffX < 0 ? -diffX : diffX;
		final int absDiffY = diffY >= 0 ? diffY : -diffY;
		final int diff = absDiffX > absDiffY ? absDiffX : absDiffY;
		// A zero-length line draws nothing.
		if (diff != 0)
		{
			// mx and my are 16.16 steps per unit of the longer axis, and one of them is negated to
			// point across the line; shifting by 17 gives half the thickness on each side. For
			// example, (0,0) to (10,0) with thickness 4 gives the quad (0,-2), (0,2), (11,2),
			// (11,-2) before the origin shift.
			int mx = (diffX << 16) / diff;
			int my = (diffY << 16) / diff;
			int lenX = diffX + (mx >> 16);
			int lenY = diffY + (my >> 16);
			if (my > mx) my = -my;
			else mx = -mx;
			int offX0 = thickness * my >> 17;
			int offX1 = 1 + my * thickness >> 17;
			int offY0 = thickness * mx >> 17;
			int offY1 = 1 + mx * thickness >> 17;
			int startX = x0 - gr.getOriginX();
			int startY = y0 - gr.getOriginY();
			int ax = startX + offX0;
			int bx = startX - offX1;
			int cx = startX + lenX - offX1;
			int dx = startX + lenX + offX0;
			int ay = startY + offY0;
			int by = startY - offY1;
			int cy = startY + lenY - offY1;
			int dy = startY + lenY + offY0;
			// Only flag 0 (opaque) and flag 1 (255 minus the colour's alpha byte) are accepted; 2
			// and any other value throw.
			switch (flag)
			{
			case 0:
				gr.alpha = 0;
				break;
			case 1 :
				gr.alpha = 255-(colour >>> 24);
				break;
			case 2 :
			default:
				throw new IllegalArgumentException();
			}
			// The quad a-b-c-d is drawn as the triangles abc and acd, each with its own clip flag
			// computed from its x values.
			gr.clipEdges = ax < 0 || gr.clipWidth < ax || bx < 0 || bx > gr.clipWidth || cx < 0 || gr.clipWidth < cx;
			gr.drawFlat(ay, by, cy, ax, bx, cx, 0, 0, 0, colour);
			gr.clipEdges = ax < 0 || gr.clipWidth < ax || cx < 0 || cx > gr.clipWidth || dx < 0 || gr.clipWidth < dx;
			gr.drawFlat(ay, cy, dy, ax, cx, dx, 0, 0, 0, colour);
		}
	}
	@Override
	final void drawTriangle(int v0, int v1, int v2, int v3, int v4, int v5, int tex, int colour, int blend, int flag)
	{
		drawSpriteCount++;
		// A zero v3 or v4 draws nothing. Texture 65535, or a transparent tile, draws a flat disc
		// of radius v3 centred on (v0, v1) at depth v2. Otherwise the texture is scaled to 2*v3 by
		// 2*v4 pixels around (v0, v1), so v3 = 5 spans v0 - 5 to v0 + 4.
		if (v3 != 0 && v4 != 0)
		{
			if (tex == 65535 || owner.getTile(-103, tex).transparent)
			{
				drawFlatSpriteRows(flag, v1, colour, (byte) -126, v2, v0, v3);
			}
			else
			{
				if (tex != lastTextureId)
				{
					Sprite sprite = (Sprite)textureCache.get(tex, -68);
					if (sprite == null)
					{
						int[] pixels = getModelPixelsCached(tex);
						if (pixels == null) return;
						int dim = !isModelUsable(tex) ? 128 : 64;
						sprite = createBitmap(pixels, 0, dim, dim, dim);
						textureCache.put(tex, true, sprite);
					}
					lastTextureId = tex;
					pendingSprite = sprite;
				}
				blitSprite(flag, v2, v0 + -v3, true, blend, (SpriteImage)pendingSprite, v3 << 1, colour, v4 << 1, -v4 + v1);
			}
		}
	}
	@Override
	final void updateClip()
	{
		updateClipCount++;
		// The viewport values are the clip edges relative to the drawing offset. Each rasterizer
		// gets the clip size and the offset measured from the clip's top-left corner.
		viewportY = -offsetY + clipTop;
		viewportBottom = -offsetY + clipBottom;
		viewportX = -offsetX + clipLeft;
		viewportRight = clipRight - offsetX;
		for (int t = 0; threadCount > t; t++)
		{
			TriangleRasterizer gr = threads[t].drawer;
			gr.clipHeight = clipBottom + -clipTop;
			gr.clipWidth = -clipLeft + clipRight;
			gr.centreY = offsetY + -clipTop;
			gr.centreX = offsetX - clipLeft;
		}
		// lineOffsets[r] is the pixels index of clip row r's left edge, written identically into
		// every rasterizer. With width 800, clipTop 10 and clipLeft 20 it holds 8020, 8820 and so
		// on.
		int index = width * clipTop + clipLeft;
		for (int y = clipTop; y < clipBottom; y++)
		{
			for (int t = 0; t < threadCount; t++)
				threads[t].drawer.lineOffsets[-clipTop + y] = index;
			index += width;
		}
	}
	@Override
	final RasterContext startThread(Runnable pool)
	{
		findSlotCount++;
		// Matches the bound runnable by identity and returns null when the given object owns no
		// slot.
		for (int i = 0; threadCount > i; i++)
			if (threads[i].runnable == pool) return threads[i];
		return null;
	}

	// mode 0 replaces, 1 alpha-blends and 2 adds with saturation; blendMode selects how the colour is applied to the texels
	private final void blitSprite(int mode, int z, int xOffset, boolean showBorder, int blendMode, SpriteImage sprite, int imageWidth, int colour, int imageHeight, int yOffset)
	{
		blitCount++;
		if (imageWidth > 0 && imageHeight > 0)
		{
			int depth = z << 8;
			int texX = 0;
			int texY = 0;
			// Sizes include padding, and the gradients are 16.16 texels per screen pixel. Example:
			// width 60 with pads of 2 gives fullWidth 64; drawn 32 wide, gradientX is 2 << 16.
			int fullWidth = sprite.rightPad + (sprite.width + sprite.leftPad);
			int fullHeight = sprite.bottomPad + sprite.topPad + sprite.height;
			int gradientX = (fullWidth << 16) / imageWidth;
			int gradientY = (fullHeight << 16) / imageHeight;
			if (sprite.leftPad > 0)
			{
				// padOffset is the number of screen columns covered by the left pad, rounded up.
				// In the example that is ceil(2 / 2) = 1, so texX becomes 0 and xOffset moves
				// right by one.
				int padOffset = (-1 + (gradientX + (sprite.leftPad << 16))) / gradientX;
				texX += -(sprite.leftPad << 16) + gradientX * padOffset;
				xOffset += padOffset;
			}
			if (sprite.topPad > 0)
			{
				int padOffset = (-1 + (gradientY + (sprite.topPad << 16))) / gradientY;
				texY += padOffset * gradientY + -(sprite.topPad << 16);
				yOffset += padOffset;
			}
			if (fullWidth > sprite.width)
				imageWidth = (gradientX + -texX + (sprite.width << 16) - 1) / gradientX;
			if (sprite.height < fullHeight)
				imageHeight = (gradientY + (-texY + (sprite.height << 16)) - 1) / gradientY;
			int dstIdx = xOffset + width * yOffset;
			// Clips bottom, top, right and then left, advancing dstIdx and the texture coordinates
			// past skipped rows and columns. A fully clipped sprite leaves a non-positive count,
			// so no pixel is written.
			if (imageHeight + yOffset > clipBottom)
				imageHeight -= -clipBottom + (yOffset - -imageHeight);
			// The step from the end of one drawn row to the start of the next, widened by any
			// columns clipped off on the right or left.
			int scanlineAdd = width + -imageWidth;
			if (clipTop > yOffset)
			{
				int clip = -yOffset + clipTop;
				dstIdx += width * clip;
				texY += clip * gradientY;
				imageHeight -= clip;
			}
			if (xOffset + imageWidth > clipRight)
			{
				int clip = xOffset - (-imageWidth + clipRight);
				scanlineAdd += clip;
				imageWidth -= clip;
			}
			if (clipLeft > xOffset)
			{
				int clip = -xOffset + clipLeft;
				imageWidth -= clip;
				scanlineAdd += clip;
				dstIdx += clip;
				texX += clip * gradientX;
			}
			if (!showBorder)
				drawPixelLine(-78, -96, 91, 120, 115, -103, -72);
			if (mode == 0)
			{
				if (blendMode == 1)
				{
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						// Nearest-neighbour sampling: the integer part of texY picks the texel row
						// and that of texX the column, and texX is reset at each row end.
						int activeRow = sprite.width * (texY >> 16);
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depthBuffer[dstIdx] > depth)
							{
								pixels[dstIdx] = sprite.pixels[activeRow + (texX >> 16)];
							}
							texX += gradientX;
							dstIdx++;
						}
						dstIdx += scanlineAdd;
						texX = texXStart;
					}
				}
				else if (blendMode == 3)
				{
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int texYIndex = (texY >> 16) * sprite.width;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[texYIndex + (texX >> 16)];
								// Adds the colour to the texel per channel, clamping at 255 with
								// the same carry method drawFlatSpriteRows uses.
								int sum = colour + texel;
								int rb = (0xff00ff & colour) + (texel & 0xff00ff);
								int carry = (sum + -rb & 0x10000) + (rb & 0x1000100);
								pixels[dstIdx] = PixelMath.bitOr(-carry + sum, carry - (carry >>> 8));
							}
							dstIdx++;
							texX += gradientX;
						}
						texY += gradientY;
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else if (blendMode == 2)
				{
					int alpha = colour >>> 24;
					int alphaInv = 256 + -alpha;
					// Texel and colour are mixed by the colour's alpha: each channel becomes
					// (texel * alpha + colour * (256 - alpha)) / 256, and the colour part is
					// computed once here.
					int premultiplied = (~0xff00ff & alphaInv * (colour & 0xff00ff) | alphaInv * (0xff00 & colour) & 0xff0000) >>> 8;
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int rowOffset = (texY >> 16) * sprite.width;
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[(texX >> 16) + rowOffset];
								pixels[dstIdx] = (PixelMath.bitOr(0xff0000 & (0xff00 & texel) * alpha, ~0xff00ff & (texel & 0xff00ff) * alpha) >>> 8) + premultiplied;
							}
							texX += gradientX;
							dstIdx++;
						}
						dstIdx += scanlineAdd;
						texX = texXStart;
					}
				}
				else if (blendMode == 0)
				{
					// Tint: each channel becomes texel times colour over 256, so a texel red of
					// 200 under a colour red of 128 gives 100.
					int red = 0xff & colour >> 16;
					int green = (colour & 0xff00) >> 8;
					int blue = 0xff & colour;
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int rowOffset = (texY >> 16) * sprite.width;
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[rowOffset + (texX >> 16)];
								pixels[dstIdx] = PixelMath.bitOr(PixelMath.bitOr(red * (0xff0000 & texel) & ~0xffffff, green * (0xff00 & texel) & 0xff0000), 0xff00 & (texel & 0xff) * blue) >>> 8;
							}
							dstIdx++;
							texX += gradientX;
						}
						dstIdx += scanlineAdd;
						texX = texXStart;
					}
				}
				else throw new IllegalArgumentException();
			}
			else if (mode == 1)
			{
				if (blendMode == 1)
				{
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int rowOffset = sprite.width * (texY >> 16);
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[rowOffset + (texX >> 16)];
								// The texel's own alpha weights it against the existing pixel;
								// alpha 128 gives an even mix.
								int nalpha = texel >>> 24;
								int malpha = -nalpha + 256;
								int argb = pixels[dstIdx];
								pixels[dstIdx] = (BitMath.bitAnd(malpha * BitMath.bitAnd(16711935, argb) + nalpha * BitMath.bitAnd(16711935, texel), -16711936) >> 8)
										+ BitMath.bitAnd(-16711936, nalpha * (BitMath.bitAnd(texel, -16711936) >>> 8) - -(malpha * BitMath.bitAnd(argb >>> 8, 16711935)));
							}
							texX += gradientX;
							dstIdx++;
						}
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else if (blendMode == 0)
				{
					int texXStart = texX;
					// A white tint leaves texels unchanged, so the else path skips the per-channel
					// multiply. Both paths scale the texel's alpha by the colour's alpha: 128 and
					// 255 give 127.
					if ((0xffffff & colour) != 16777215)
					{
						int alphaR = (0xff0000 & colour) >> 16;
						int alphaG = 0xff & colour >> 8;
						int alphaB = colour & 0xff;
						for (int y = -imageHeight; y < 0; y++)
						{
							int texYIndex = sprite.width * (texY >> 16);
							texY += gradientY;
							for (int x = -imageWidth; x < 0; x++)
							{
								if (depth < depthBuffer[dstIdx])
								{
									int texel = sprite.pixels[texYIndex + (texX >> 16)];
									int nAlpha = (texel >>> 24) * (colour >>> 24) >> 8;
									int mAlpha = 256 + -nAlpha;
									if (nAlpha == 255)
									{
										pixels[dstIdx] = PixelMath.bitOr(alphaB * (texel & 0xff) & 0xff00,
												PixelMath.bitOr(0xff0000 & alphaG * (texel & 0xff00), (0xff0000 & texel) * alphaR & ~0xffffff)) >>> 8;
									}
									else
									{
										int r = ((texel & 0xff) * alphaB & 0xff00
												| (alphaG * (texel & 0xff00) & 0xff0000 | ~0xffffff & (0xff0000 & texel) * alphaR)) >>> 8;
										int pel = pixels[dstIdx];
										pixels[dstIdx] = BitMath.bitAnd(BitMath.bitAnd(r, 65280) * nAlpha - -(mAlpha * BitMath.bitAnd(pel, 65280)), 16711680)
												+ BitMath.bitAnd(-16711936, mAlpha * BitMath.bitAnd(pel, 16711935) + nAlpha * BitMath.bitAnd(r, 16711935)) >> 8;
									}
								}
								texX += gradientX;
								dstIdx++;
							}
							dstIdx += scanlineAdd;
							texX = texXStart;
						}
					}
					else
					{
						for (int y = -imageHeight; y < 0; y++)
						{
							int rowOffset = (texY >> 16) * sprite.width;
							texY += gradientY;
							for (int x = -imageWidth; x < 0; x++)
							{
								if (depthBuffer[dstIdx] > depth)
								{
									int texel = sprite.pixels[rowOffset + (texX >> 16)];
									int nAlpha = (colour >>> 24) * (texel >>> 24) >> 8;
									int mAlpha = 256 + -nAlpha;
									int pel = pixels[dstIdx];
									pixels[dstIdx] = BitMath.bitAnd(BitMath.bitAnd(65280, texel) * nAlpha - -(BitMath.bitAnd(65280, pel) * mAlpha), 16711680)
											+ BitMath.bitAnd(mAlpha * BitMath.bitAnd(pel, 16711935) + nAlpha * BitMath.bitAnd(16711935, texel), -16711936) >> 8;
								}
								dstIdx++;
								texX += gradientX;
							}
							dstIdx += scanlineAdd;
							texX = texXStart;
						}
					}
				}
				else if (blendMode == 3)
				{
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int texYIndex = (texY >> 16) * sprite.width;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[texYIndex + (texX >> 16)];
								int sum = colour + texel;
								int rb = (0xff00ff & texel) - -(colour & 0xff00ff);
								int carry = (0x1000100 & rb) + (sum + -rb & 0x10000);
								int added = -carry + sum | -(carry >>> 8) + carry;
								// The saturated sum is then blended over the pixel using its own
								// alpha scaled by the colour's alpha.
								int nalpha = (colour >>> 24) * (added >>> 24) >> 8;
								int malpha = -nalpha + 256;
								if (nalpha != 255)
								{
									int src = added;
									int argb = pixels[dstIdx];
									added = (0xff0000 & (src & 0xff00) * nalpha - -((argb & 0xff00) * malpha))
											+ (nalpha * (src & 0xff00ff) + (argb & 0xff00ff) * malpha & ~0xff00ff) >> 8;
								}
								pixels[dstIdx] = added;
							}
							texX += gradientX;
							dstIdx++;
						}
						texY += gradientY;
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else if (blendMode == 2)
				{
					int alpha = colour >>> 24;
					int inv = -alpha + 256;
					int premultiplied = (0xff0000 & inv * (0xff00 & colour) | ~0xff00ff & inv * (0xff00ff & colour)) >>> 8;
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int rowOffset = (texY >> 16) * sprite.width;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[(texX >> 16) + rowOffset];
								int texAlpha = texel >>> 24;
								int redBlue = ~0xff00ff & alpha * (texel & 0xff00ff);
								int blendInv = 256 - texAlpha;
								// The texel is first mixed with the colour as in mode 0 blendMode
								// 2, then alpha-blended over the pixel using the texel's alpha.
								int tinted = ((redBlue | (texel & 0xff00) * alpha & 0xff0000) >>> 8) + premultiplied;
								int pel = pixels[dstIdx];
								pixels[dstIdx] = BitMath.bitAnd(BitMath.bitAnd(tinted, 16711935) * texAlpha - -(blendInv * BitMath.bitAnd(16711935, pel)), -16711936)
										- -BitMath.bitAnd(16711680, BitMath.bitAnd(65280, tinted) * texAlpha + blendInv * BitMath.bitAnd(65280, pel)) >> 8;
							}
							dstIdx++;
							texX += gradientX;
						}
						texY += gradientY;
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else throw new IllegalArgumentException();
			}
			else if (mode == 2)
			{
				if (blendMode == 1)
				{
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int row = (texY >> 16) * sprite.width;
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[(texX >> 16) + row];
								// Texels equal to 0 are skipped; others are added to the pixel
								// with per-channel clamping.
								if (texel != 0)
								{
									int argb = pixels[dstIdx];
									int sum = texel + argb;
									int rb = (texel & 0xff00ff) - -(0xff00ff & argb);
									int carry = (0x10000 & -rb + sum) + (rb & 0x1000100);
									pixels[dstIdx] = PixelMath.bitOr(carry - (carry >>> 8), -carry + sum);
								}
							}
							dstIdx++;
							texX += gradientX;
						}
						dstIdx += scanlineAdd;
						texX = texXStart;
					}
				}
				else if (blendMode == 0)
				{
					int texXStart = texX;
					int red = (colour & 0xff0000) >> 16;
					int green = (colour & 0xff00) >> 8;
					int blue = colour & 0xff;
					for (int y = -imageHeight; y < 0; y++)
					{
						int row = sprite.width * (texY >> 16);
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[row + (texX >> 16)];
								if (texel != 0)
								{
									// The texel is tinted by the colour and then added to the
									// pixel with clamping.
									int tinted = (0xff00 & blue * (texel & 0xff) | ((0xff0000 & texel) * red
											& ~0xffffff | green * (0xff00 & texel) & 0xff0000)) >>> 8;
									int argb = pixels[dstIdx];
									int sum = tinted + argb;
									int rb = (0xff00ff & argb) + (0xff00ff & tinted);
									int carry = (0x10000 & sum + -rb) + (rb & 0x1000100);
									pixels[dstIdx] = PixelMath.bitOr(-carry + sum, -(carry >>> 8) + carry);
								}
							}
							texX += gradientX;
							dstIdx++;
						}
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else if (blendMode == 3)
				{
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int texYIndex = (texY >> 16) * sprite.width;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depth < depthBuffer[dstIdx])
							{
								int texel = sprite.pixels[(texX >> 16) + texYIndex];
								// Colour and texel are added with clamping, and that result is
								// added to the pixel with clamping again.
								int sum = texel - -colour;
								int rb = (0xff00ff & colour) + (texel & 0xff00ff);
								int carry = (0x1000100 & rb) + (0x10000 & sum + -rb);
								int added = -(carry >>> 8) + carry | -carry + sum;
								int argb = pixels[dstIdx];
								int total = argb + added;
								int totalRb = (0xff00ff & added) + (argb & 0xff00ff);
								int totalCarry = (totalRb & 0x1000100) - -(total + -totalRb & 0x10000);
								pixels[dstIdx] = PixelMath.bitOr(totalCarry + -(totalCarry >>> 8), -totalCarry + total);
							}
							dstIdx++;
							texX += gradientX;
						}
						texY += gradientY;
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else if (blendMode == 2)
				{
					int alpha = colour >>> 24;
					int inv = 256 - alpha;
					int premultiplied = ((0xff00ff & colour) * inv & ~0xff00ff | 0xff0000 & inv * (colour & 0xff00)) >>> 8;
					int texXStart = texX;
					for (int y = -imageHeight; y < 0; y++)
					{
						int rowStart = (texY >> 16) * sprite.width;
						texY += gradientY;
						for (int x = -imageWidth; x < 0; x++)
						{
							if (depthBuffer[dstIdx] > depth)
							{
								int texel = sprite.pixels[rowStart + (texX >> 16)];
								if (texel != 0)
								{
									// The texel mixed with the colour by the colour's alpha is
									// added to the pixel with clamping.
									int tinted = ((0xff0000 & alpha * (texel & 0xff00)
											| (texel & 0xff00ff) * alpha & ~0xff00ff) >>> 8) - -premultiplied;
									int argb = pixels[dstIdx];
									int sum = argb + tinted;
									int rb = (0xff00ff & tinted) + (argb & 0xff00ff);
									int carry = (0x1000100 & rb) - -(0x10000 & sum - rb);
									pixels[dstIdx] = PixelMath.bitOr(sum + -carry, -(carry >>> 8) + carry);
								}
							}
							dstIdx++;
							texX += gradientX;
						}
						texX = texXStart;
						dstIdx += scanlineAdd;
					}
				}
				else throw new IllegalArgumentException();
			}
			else throw new IllegalArgumentException();
		}
	}
	@Override
	final boolean isLoaded()
	{
		// Always reports true after counting the call.
		supportsDepthCount++;
		return true;
	}
}
