/*
 * Software toolkit that gives each drawing thread its own RasterContext. setThreadCount builds the
 * contexts, setThread binds the calling thread to one of them, and the draw methods find theirs by
 * passing Thread.currentThread() to startThread. updateClip copies the clip rectangle and row
 * offsets into every context's rasterizer. Sprite and particle draws share one texture cache plus
 * a remembered last texture, model batches are merged into a single RasterModel before rendering,
 * and canvas changes swap the pixel target and call shutdownThreads.
 */
import java.awt.Canvas;

/**
 * Keeps one RasterContext per drawing thread, each with its own TriangleRasterizer. Draw calls
 * look up the holder bound to the calling thread.
 */
final class ThreadedSoftwareDisplayTarget extends SoftwareDisplayTarget {
    @Override
    final void setMipLevel(int i) {
        // Passes null to bind for context i, the counterpart of setThread, which binds the current
        // thread.
        threads[i].bind(null, true);
    }
    @Override
    final void drawPixelLine(int startX, int startY, int endX, int endY, int color, int thickness, int mode) {
        // startThread returns null for a thread that was never bound by setThread, and the next
        // line would then throw a NullPointerException.
        RasterContext holder = (RasterContext) startThread(Thread.currentThread());
        TriangleRasterizer drawer = holder.drawer;
        int dx = endX - startX;
        int dy = endY - startY;
        int absDx = dx >= 0 ? dx : -dx;
        int absDy = dy >= 0 ? dy : -dy;
        // steps is the larger of |dx| and |dy|, so in 16.16 fixed point the longer axis moves
        // exactly one pixel per step.
        int steps = absDx;
        if (steps < absDy) steps = absDy;
        // A zero-length line draws nothing.
        if (steps != 0) {
            // dx << 16 stays within int only while |dx| is below 32768, and the same holds for dy.
            int stepX = (dx << 16) / steps;
            int stepY = (dy << 16) / steps;
            // The end is pushed one more pixel along the major axis: dx = 10 over 10 steps gives
            // stepX = 65536 and lengthX = 10 + 1 = 11.
            int lengthX = dx + (stepX >> 16);
            int lengthY = dy + (stepY >> 16);
            // Negating one component turns (stepX, stepY) into a direction perpendicular to the
            // line, which the offsets below scale by the thickness.
            if (stepY > stepX) stepY = -stepY;
            else stepX = -stepX;
            // Shifting by 17 divides by 65536 and then by 2. Example: a line from (0,0) to (10,4)
            // with thickness 2 gives stepX = 65536, stepY = 26214 and lengthY = 4. stepX is
            // negated, so offsetA = offsetB = 0 and offsetC = offsetD = -1, and the corners are
            // (0,-1), (0,1), (11,5) and (11,3).
            int offsetA = (thickness * stepY) >> 17;
            int offsetB = (thickness * stepY + 1) >> 17;
            int offsetC = (thickness * stepX) >> 17;
            int offsetD = (thickness * stepX + 1) >> 17;
            // Corners are made relative to the rasterizer's origin.
            int baseX = startX - drawer.getOriginX();
            int baseY = startY - drawer.getOriginY();
            int x0 = baseX + offsetA;
            int x1 = baseX - offsetB;
            int x2 = baseX + lengthX - offsetB;
            int x3 = baseX + lengthX + offsetA;
            int y0 = baseY + offsetC;
            int y1 = baseY - offsetD;
            int y2 = baseY + lengthY - offsetD;
            int y3 = baseY + lengthY + offsetC;
            // Mode 1 turns the colour's top byte a into drawer.alpha = 255 - a, so a top byte of
            // 0x80 gives 127. Mode 0 draws opaque, and any other mode throws before anything is
            // drawn.
            if (mode == 0) drawer.alpha = 0;
            else if (mode == 1) drawer.alpha = 255 - (color >>> 24);
            else throw new IllegalArgumentException();
            // the thick line is drawn as two triangles
            drawer.clipEdges = x0 < 0 || x0 > drawer.clipWidth || x1 < 0 || x1 > drawer.clipWidth || x2 < 0 || x2 > drawer.clipWidth;
            // drawFlatTriangle takes the three y values first and then the three x values.
            drawer.drawFlatTriangle(y0, y1, y2, x0, x1, x2, color);
            drawer.clipEdges = x0 < 0 || x0 > drawer.clipWidth || x2 < 0 || x2 > drawer.clipWidth || x3 < 0 || x3 > drawer.clipWidth;
            // The second triangle shares the edge from corner 0 to corner 2 with the first, so
            // together they cover the quad x0, x1, x2, x3.
            drawer.drawFlatTriangle(y0, y2, y3, x0, x2, x3, color);
        }
    }
    @Override
    final void updateClip() {
        // drawPolygon subtracts viewportX and viewportY from its coordinates, so this must run
        // after any change to the clip or the offsets and before drawing.
        viewportX = clipLeft - offsetX;
        viewportRight = clipRight - offsetX;
        viewportY = clipTop - offsetY;
        viewportBottom = clipBottom - offsetY;
        for (int i = 0; i < threadCount; i++) {
            TriangleRasterizer drawer = ((RasterContext) threads[i]).drawer;
            // Every rasterizer gets the same clip, and centre is the offset measured from the
            // clip's top-left corner.
            drawer.centreX = offsetX - clipLeft;
            drawer.centreY = offsetY - clipTop;
            drawer.clipWidth = clipRight - clipLeft;
            drawer.clipHeight = clipBottom - clipTop;
        }
        // lineOffsets[r] is the index in pixels of the first clipped pixel on row clipTop + r.
        // With width 800, clipLeft 10 and clipTop 20, the first two rows start at 16010 and 16810.
        int i = clipTop * width + clipLeft;
        for (int y = clipTop; y < clipBottom; y++) {
            for (int thread = 0; thread < threadCount; thread++) ((RasterContext) threads[thread]).drawer.lineOffsets[y - clipTop] = i;
            i += width;
        }
    }
    @Override
    final boolean isLoaded() {
        return false;
    }
    @Override
    final SceneRenderer createTerrain(int i, int j, int[][] first, int[][] second, int k, int l, int m) {
        return new FullTileRenderer(this, l, m, i, j, first, second, k);
    }
    @Override
    final Model createModel(ModelTemplate template, int i, int j, int k, int l) {
        return new RasterModel(this, template, i, k, l, j);
    }
    @Override
    final void drawTriangle(int x, int y, int z, int radiusX, int radiusY, int depth, int textureId, int color, int flags, int mode) {
        // A zero radiusX or radiusY draws nothing.
        if (radiusX != 0 && radiusY != 0) {
            // Texture id 65535, or a tile marked noTexture, falls back to h, which uses radiusX
            // alone, so radiusY is ignored there.
            if (textureId == 65535 || owner.getTile(-106, textureId).noTexture) h(x, y, radiusX, color, mode);
            else {
                // lastTextureId and pendingSprite skip the cache lookup while consecutive calls
                // use the same texture.
                if (lastTextureId != textureId) {
                    Sprite sprite = (Sprite) textureCache.get(textureId, -32);
                    if (sprite == null) {
                        int[] is = getModelPixelsCached(textureId);
                        // Without pixel data nothing is drawn and lastTextureId stays unchanged,
                        // so the next call for this id tries again.
                        if (is == null) return;
                        int size = isModelUsable(textureId) ? 64 : 128;
                        sprite = createBitmap(is, 0, size, size, size);
                        textureCache.put(textureId, true, sprite);
                    }
                    lastTextureId = textureId;
                    pendingSprite = sprite;
                }
                // The sprite is stretched to 2·radiusX by 2·radiusY, with its top-left corner at
                // (x - radiusX, y - radiusY).
                pendingSprite.KA(x - radiusX, y - radiusY, radiusX << 1, radiusY << 1, flags, color, mode);
            }
        }
    }
    @Override
    final RasterContext startThread(Runnable runnable) {
        // The search compares by identity against each context's runnable, and a miss returns
        // null.
        for (int i = 0; i < threadCount; i++) if (threads[i].runnable == runnable) return threads[i];
        return null;
    }
    @Override
    final void setThreadCount(int count) {
        // Replaces every context, which discards the bindings made earlier by setThread.
        // setThread, setMipLevel and updateClip index into this array, so it must be built first.
        threadCount = count;
        threads = new RasterContext[threadCount];
        for (int i = 0; i < threadCount; i++) threads[i] = new RasterContext(this);
    }
    ThreadedSoftwareDisplayTarget(Canvas canvas, MeshSource source) {
        super(canvas, source);
    }
    @Override
    final void drawSprites(Model[] models, ClientSceneFlags flags, RenderSurface surface, LightingState[] lightings, int i) {
        // Each non-null model must be a RasterModel or the cast throws a ClassCastException. Null
        // entries stay null in the array passed to mergeRenderers.
        RasterModel[] threadedModels = new RasterModel[models.length];
        for (int index = 0; index < models.length; index++) {
            if (models[index] != null) threadedModels[index] = (RasterModel) models[index];
        }
        RasterModel merged = RasterModel.mergeRenderers(this, threadedModels);
        // Only the first lighting state is used, and a null lightings array passes null.
        merged.render(surface, lightings != null ? lightings[0] : null, flags, i);
    }
    @Override
    final void setVsync(boolean flag) {
        /* empty */
    }
    @Override
    final void drawTextured(Model[] models, RenderSurface surface, LightingState[] lightings, int i) {
        RasterModel[] threadedModels = new RasterModel[models.length];
        for (int index = 0; index < models.length; index++) {
            if (models[index] != null) threadedModels[index] = (RasterModel) models[index];
        }
        RasterModel merged = RasterModel.mergeRenderers(this, threadedModels);
        // Renders the merged model like drawSprites does, but with null scene flags.
        merged.render(surface, lightings != null ? lightings[0] : null, null, i);
    }
    @Override
    final void attachCanvas(Canvas canvas) {
        // Only canvases already registered in canvasSurfaces, keyed by hashCode, are handled. The
        // old painter is unlinked and a fresh one is stored under the same key.
        CanvasPainter canvasSurface = (CanvasPainter) canvasSurfaces.get(62, canvas.hashCode());
        if (canvasSurface != null) {
            canvasSurface.unlink(30604);
            CanvasPainter freshSurface = (CanvasRendererFactory.createRenderer(canvas, true));
            canvasSurfaces.put(canvas.hashCode(), 4, freshSurface);
            // The fresh painter becomes the pixel target only for the current canvas and only when
            // no sprite is bound.
            if (this.canvas == canvas && boundSprite == null) {
                canvasPainter = freshSurface;
                pixels = freshSurface.pixels;
                width = freshSurface.width;
                height = freshSurface.height;
                shutdownThreads();
            }
        }
    }
    @Override
    final void setCanvas(Canvas canvas) {
        if (canvas != null) {
            // A canvas with no painter in canvasSurfaces changes nothing.
            CanvasPainter canvasSurface = (CanvasPainter) canvasSurfaces.get(95, canvas.hashCode());
            if (canvasSurface != null) {
                this.canvas = canvas;
                canvasPainter = canvasSurface;
                // While boundSprite is set, only canvas and canvasPainter are updated and the
                // pixel target stays the sprite.
                if (boundSprite == null) {
                    pixels = canvasSurface.pixels;
                    width = canvasSurface.width;
                    height = canvasSurface.height;
                    shutdownThreads();
                }
            }
        } else {
            this.canvas = null;
            canvasPainter = null;
            if (boundSprite == null) {
                pixels = null;
                // With no canvas, pixels is null and the size is kept at 1 by 1 rather than 0.
                width = height = 1;
                shutdownThreads();
            }
        }
    }
    @Override
    final void drawPolygon(int x0, int y0, int x1, int y1, int x2, int y2, int color0, int color1, int color2, int mode) {
        RasterContext holder = (RasterContext) startThread(Thread.currentThread());
        TriangleRasterizer drawer = holder.drawer;
        // ready stays false while the triangle is drawn, and an unknown mode throws before it is
        // set back to true.
        drawer.ready = false;
        drawer.clipEdges = true;
        // Coordinates become relative to the viewport set by updateClip.
        int localX0 = x0 - viewportX;
        int localX1 = x1 - viewportX;
        int localX2 = x2 - viewportX;
        int localY0 = y0 - viewportY;
        int localY1 = y1 - viewportY;
        int localY2 = y2 - viewportY;
        // Only color0's alpha byte decides the blend.
        int alpha = color0 >>> 24;
        // Mode 1 with alpha 255 is drawn exactly like mode 0.
        if (mode == 0 || (mode == 1 && alpha == 255)) {
            drawer.alpha = 0;
            drawer.blended = false;
            drawer.drawRgbShadedTriangle(localY0, localY1, localY2, localX0, localX1, localX2, color0, color1, color2);
        } else {
            if (mode == 1) {
                // For example, an alpha of 64 gives drawer.alpha 191.
                drawer.alpha = 255 - alpha;
                drawer.blended = false;
                drawer.drawRgbShadedTriangle(localY0, localY1, localY2, localX0, localX1, localX2, color0, color1, color2);
            } else if (mode == 2) {
                // Mode 2 ignores the colour's alpha and uses a fixed 128 with blending turned on.
                drawer.alpha = 128;
                drawer.blended = true;
                drawer.drawRgbShadedTriangle(localY0, localY1, localY2, localX0, localX1, localX2, color0, color1, color2);
            } else throw new IllegalArgumentException();
        }
        drawer.ready = true;
    }
    @Override
    final void drawSpan(ModelParticle particle, int x, int y, int z, int radius) {
        // sizeOffset serves as the texture id here, and -1 falls back to h in colour pixelWidth
        // with mode 1.
        int textureId = particle.sizeOffset;
        int halfSize = radius;
        int size = radius << 1;
        if (textureId == -1) h(x, y, halfSize, particle.pixelWidth, 1);
        else {
            if (lastTextureId != textureId) {
                Sprite sprite = (Sprite) textureCache.get(textureId, -94);
                if (sprite == null) {
                    int[] is = getModelPixelsCached(textureId);
                    if (is == null) return;
                    int spriteSize = isModelUsable(textureId) ? 64 : 128;
                    sprite = createBitmap(is, 0, spriteSize, spriteSize, spriteSize);
                    textureCache.put(textureId, true, sprite);
                }
                lastTextureId = textureId;
                pendingSprite = sprite;
            }
            // The sprite is one pixel larger than 2·radius, unlike in drawTriangle: radius 4 gives
            // a 9 by 9 sprite reaching from x - 4 to x + 4.
            size++;
            pendingSprite.KA(x - halfSize, y - halfSize, size, size, 0, particle.pixelWidth, 1);
        }
    }
    @Override
    final void setThread(int i) {
        // startThread can find context i only after this runs on the drawing thread, and
        // setThreadCount must already have created at least i + 1 contexts.
        threads[i].bind(Thread.currentThread(), true);
    }
}
