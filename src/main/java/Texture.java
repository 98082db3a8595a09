/*
 * Base for GL textures. The constructor creates a texture name, applies filter parameters and adds
 * an estimated size to the renderer's texture memory; subclasses then bind it and upload data,
 * often through the mipmap builders, which box-filter power-of-two images level by level. Deletion
 * goes through flushPending, reached from release or finalize, and zeroes the id so the name is
 * deleted once. The class also holds unrelated static state and helpers, among them a scene tile
 * visibility pass that feeds a render command queue.
 */
import jaggl.OpenGL;

abstract class Texture extends LinkedNode implements TextureHandle {

    /**
     * GL target used by bind and by the parameter calls; each subclass passes its own target to
     * the constructor.
     */
    int glTarget;
    BlendMode blendMode;
    PixelFormat pixelFormat;
    GlToolkit renderer;

    /**
     * GL texture name. It is 0 after deletion, which turns later flushPending calls into no-ops.
     */
    private int textureId;

    /**
     * Texel count of level 0, summed over all images, that computeDataSize scales into a byte
     * estimate.
     */
    private int baseSize;

    /**
     * Starts as LINEAR, which matches the parameters the constructor applies.
     */
    private FilterMode filterMode = FilterMode.LINEAR;

    private boolean mipmaps;

    static ValueHolder valueHolder = new ValueHolder("RC", 1);

    /**
     * Passing true first resets the filter mode to null, which applies the non-LINEAR parameters.
     * The GL name is deleted only while textureId is positive and is then zeroed, so release
     * followed by finalize deletes it once. deleteTexture receives the same size estimate that the
     * constructor added to the budget.
     */
    private final void flushPending(boolean bl) {
        if (bl) {
            setFilter(null, (byte) -118);
        }
        flushCalls++;
        if (textureId > 0) {
            renderer.deleteTexture(textureId, -121, computeDataSize(-125));
            textureId = 0;
        }
    }

    /**
     * Drops cached statics. A value below 97 repeats the clearing once with 97, which has the same
     * effect.
     */
    public static void clearCachedState(byte b) {
        valueHolder = null;
        huffmanCoder = null;
        if (b < 97) {
            clearCachedState((byte) 97);
        }
        incomingPacket = null;
    }

    /**
     * Starts at -1; packState(true, ...) sets it to 47.
     */
    static int cachedState = -1;

    /**
     * Maps the blend mode and pixel format to the GL internal texture format.
     */
    final int getInternalFormat(int check) {
        internalFormatCalls++;
        // blendB1, blendC2 and blendC4 each select their own code for each pixel format, and DEPTH
        // gives 6402 under all three. Any other blend mode, or a format not listed, falls through
        // to the end.
        if (BlendMode.blendB1 != blendMode) {
            if (blendMode != BlendMode.blendC2) {
                if (BlendMode.blendC4 == blendMode) {
                    if (PixelFormat.RGB == pixelFormat) {
                        return 34837;
                    }
                    if (PixelFormat.RGBA == pixelFormat) {
                        return 34836;
                    }
                    if (pixelFormat == PixelFormat.ALPHA) {
                        return 34838;
                    }
                    if (pixelFormat == PixelFormat.LUMINANCE) {
                        return 34840;
                    }
                    if (pixelFormat == PixelFormat.LUMINANCE_ALPHA) {
                        return 34841;
                    }
                    if (pixelFormat == PixelFormat.DEPTH) {
                        return 6402;
                    }
                }
            } else {
                if (pixelFormat == PixelFormat.RGB) {
                    return 34843;
                }
                if (pixelFormat == PixelFormat.RGBA) {
                    return 34842;
                }
                if (PixelFormat.ALPHA == pixelFormat) {
                    return 34844;
                }
                if (PixelFormat.LUMINANCE == pixelFormat) {
                    return 34846;
                }
                if (pixelFormat == PixelFormat.LUMINANCE_ALPHA) {
                    return 34847;
                }
                if (pixelFormat == PixelFormat.DEPTH) {
                    return 6402;
                }
            }
        } else {
            if (PixelFormat.RGB == pixelFormat) {
                return 6407;
            }
            if (PixelFormat.RGBA == pixelFormat) {
                return 6408;
            }
            if (pixelFormat == PixelFormat.ALPHA) {
                return 6406;
            }
            if (pixelFormat == PixelFormat.LUMINANCE) {
                return 6409;
            }
            if (PixelFormat.LUMINANCE_ALPHA == pixelFormat) {
                return 6410;
            }
            if (pixelFormat == PixelFormat.DEPTH) {
                return 6402;
            }
        }
        // Each call shown here passes -17641, so an unmapped combination throws instead of
        // returning -55.
        if (check != -17641) {
            return -55;
        }
        throw new IllegalStateException();
    }

    @Override
    public final void bind(int i) {
        bindCalls++;
        int unit = renderer.getActiveTextureUnit(0);
        if (i != 9901) {
            generateIntMipmaps(null, -5, -121, 105, -86);
        }
        // renderer.boundTargets records the enabled target for each texture unit. Switching from a
        // different target first unbinds and disables it, then enables this one and records it.
        // Binding the same target again skips that step.
        int boundTarget = renderer.boundTargets[unit];
        if (glTarget != boundTarget) {
            if (boundTarget != 0) {
                OpenGL.glBindTexture(boundTarget, 0);
                OpenGL.glDisable(boundTarget);
            }
            OpenGL.glEnable(glTarget);
            renderer.boundTargets[unit] = glTarget;
        }
        // This runs every time, so a different texture on the same target replaces the previous
        // binding.
        OpenGL.glBindTexture(glTarget, textureId);
    }

    @Override
    protected final void finalize() throws Throwable {
        finalizeCalls++;
        // Deletes the GL texture at collection, unless release already did so.
        flushPending(false);
        super.finalize();
    }

    static int mipmapFloatCalls;

    final void generateFloatMipmaps(int width, float[] data, int target, byte b, int height) {
        mipmapFloatCalls++;
        int unusedDivide = -12 / ((-81 - b) / 32);
        // Positive sizes must be powers of two so each halving is exact; a zero or negative size
        // skips the check.
        if (width > 0 && !IntMath.isPowerOfTwo(width, (byte) -128)) {
            throw new IllegalArgumentException("");
        }
        if (height > 0 && !IntMath.isPowerOfTwo(height, (byte) -99)) {
            throw new IllegalArgumentException("");
        }
        int bytesPerPixel = pixelFormat.channelCount;
        int level = 0;
        // The chain stops after uploading the level whose smaller side is 1. An 8x4 image uploads
        // 8x4, 4x2 and 2x1, which is three levels.
        int minSize = width >= height ? height : width;
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        float[] current = data;
        // Scratch buffer for level 1. After the first swap the caller's data array becomes the
        // write target, so it is overwritten once a third level is computed.
        float[] next = new float[halfWidth * (halfHeight * bytesPerPixel)];
        while (true) {
            OpenGL.glTexImage2Df(target, level, getInternalFormat(-17641), width, height, 0,
                    FormatConverter.toGLFormat(-94, pixelFormat), 5126, current, 0);
            if (minSize <= 1) {
                return;
            }
            // average each 2x2 block per channel into the next level
            int rowStride = bytesPerPixel * width;
            // Channels are interleaved, so each channel is walked separately with step
            // bytesPerPixel, and outIndex starts at that channel's offset.
            for (int channel = 0; bytesPerPixel > channel; channel++) {
                int outIndex = channel;
                int inIndex = channel;
                int inIndex2 = inIndex + rowStride;
                for (int row = 0; row < halfHeight; row++) {
                    for (int col = 0; halfWidth > col; col++) {
                        float s0 = current[inIndex];
                        int nextIndex = inIndex + bytesPerPixel;
                        float s1 = s0 + current[nextIndex];
                        // Each output consumes two texels from each row of the pair.
                        inIndex = nextIndex + bytesPerPixel;
                        float s2 = s1 + current[inIndex2];
                        int nextIndex2 = inIndex2 + bytesPerPixel;
                        next[outIndex] = 0.25F * (s2 + current[nextIndex2]);
                        inIndex2 = nextIndex2 + bytesPerPixel;
                        outIndex += bytesPerPixel;
                    }
                    // At the end of a row pair, inIndex sits at the start of the lower row; adding
                    // rowStride moves both pointers to the next pair.
                    inIndex += rowStride;
                    inIndex2 += rowStride;
                }
            }
            // The buffers ping-pong. The one now called next is at least as large as any later
            // level needs, so no further allocation happens.
            float[] temp = next;
            next = current;
            current = temp;
            height = halfHeight;
            width = halfWidth;
            minSize >>= 1;
            level++;
            halfHeight >>= 1;
            halfWidth >>= 1;
        }
    }

    static int dataSizeCalls;

    private final int computeDataSize(int ignored) {
        int unusedDivide = 5 / ((-9 - ignored) / 54);
        dataSizeCalls++;
        // The estimate is channels times the blend mode's flags times texels. With mipmaps the
        // chain adds about a third: 262144 becomes 262144 * 4 / 3 = 349525.
        int size = pixelFormat.channelCount * (blendMode.flags * baseSize);
        if (!mipmaps) {
            return size;
        }
        return size * 4 / 3;
    }

    static int packStateCalls;

    /**
     * Returns i shifted right by 7 without sign extension, so 1000 gives 7 and -1 gives 33554431.
     * Passing true also sets cachedState to 47.
     */
    static final int packState(boolean z, int i) {
        packStateCalls++;
        if (z) {
            cachedState = 47;
        }
        return i >>> 7;
    }

    /**
     * Makes two passes over the planes from AnchoredTarget.lastValue up to SceneLimits.planeEnd.
     * The first marks each tile visible or hidden and counts the visible ones. The second queues
     * each plane's renderer on Texture2D.commandQueue, rebuilding VisibilityGrid.visibleGridExt
     * first when masking applies, and flushes the queue after each plane.
     */
    static final void updateVisibility(int ignored, byte[][][] changed, int changedFrom, byte changedValue,
                                       int unusedB, int unusedC) {
        FrameCounter.updateCount++;
        // Reset here so the count covers only this pass.
        ProcessState.visibleTileCount = 0;
        for (int level = AnchoredTarget.lastValue; level < SceneLimits.planeEnd; level++) {
            SceneTile[][] tiles = SceneTileGrid.tiles[level];
            for (int x = TileBoundsX.unusedCallCount; x < TileLimitX.limit; x++) {
                for (int y = TileMinX.start; y < TileLimitY.limit; y++) {
                    SceneTile tile = tiles[x][y];
                    if (tile != null) {
                        // visibilityMap is indexed relative to Texture2D.friendCheckCode and
                        // SceneCenter.tileY, shifted by PlayerModel.tileRadius. A tile also
                        // counts as hidden when changed holds changedValue at or above
                        // changedFrom.
                        if (ActorBase.visibilityMap[x - Texture2D.friendCheckCode + PlayerModel.tileRadius][y
                                - SceneCenter.tileY + PlayerModel.tileRadius]
                                && (changed == null || level < changedFrom || changed[level][x][y] != changedValue)) {
                            // A visible tile is flagged for recheck, and it is marked dirty only
                            // when it carries view states.
                            tile.visible = true;
                            tile.needsRecheck = true;
                            if (tile.viewStates != null) {
                                tile.dirty = true;
                            } else {
                                tile.dirty = false;
                            }
                            ProcessState.visibleTileCount++;
                        } else {
                            // A hidden tile is cleared, including its pending mask. If it lies
                            // within 16 tiles of the centre on both axes and still holds walls,
                            // decorations or view states, it is queued for attachment.
                            tile.visible = false;
                            tile.needsRecheck = false;
                            tile.pendingMask = 0;
                            if (x >= Texture2D.friendCheckCode - 16 && x <= Texture2D.friendCheckCode + 16
                                    && y >= SceneCenter.tileY - 16 && y <= SceneCenter.tileY + 16
                                    && (tile.wallObject != null || tile.wallObjectAlt != null
                                    || tile.wallDecor != null || tile.wallDecorAlt != null
                                    || tile.groundDecor != null || tile.viewStates != null)) {
                                Texture2D.commandQueue.enqueueAttach(tile, 19048);
                            }
                        }
                    }
                }
            }
        }
        for (int level = AnchoredTarget.lastValue; level < SceneLimits.planeEnd; level++) {
            // The mask path needs three things: the render context must use a visibility mask,
            // changed must be non-null and the plane must be at or above changedFrom. Otherwise
            // the renderer is queued with false and no grid is built.
            if (ComponentDrawer.renderContext.usesVisibilityMask() && level >= changedFrom
                    && changed != null) {
                int visibleWidth = ActorBase.visibilityMap.length;
                // Clamps the grid so it stops at the scene edge. A start of 100, a map length of
                // 104 and SceneBounds.sizeX of 180 cut the width by 24, to 80.
                if (TileBoundsX.unusedCallCount + ActorBase.visibilityMap.length > SceneBounds.sizeX) {
                    visibleWidth -= TileBoundsX.unusedCallCount + ActorBase.visibilityMap.length
                            - SceneBounds.sizeX;
                }
                int visibleHeight = ActorBase.visibilityMap[0].length;
                if (TileMinX.start
                        + ActorBase.visibilityMap[0].length > SceneBounds.sizeY) {
                    visibleHeight -= TileMinX.start + ActorBase.visibilityMap[0].length
                            - SceneBounds.sizeY;
                }
                for (int gridX = GridAdjust.offset; gridX < visibleWidth; gridX++) {
                    // The grid loops start at GridAdjust.offset and BlendMode.loadCount;
                    // subtracting those offsets maps each cell back to a scene tile.
                    int sceneX = gridX + TileBoundsX.unusedCallCount - GridAdjust.offset;
                    for (int gridY = BlendMode.loadCount; gridY < visibleHeight; gridY++) {
                        // Cleared first, so cells off the map, or with no tile belonging to this
                        // plane, stay false.
                        VisibilityGrid.visibleGridExt[gridX][gridY] = false;
                        if (ActorBase.visibilityMap[gridX][gridY]) {
                            int sceneY = gridY + TileMinX.start - BlendMode.loadCount;
                            // take the visibility of the topmost tile rendered on this level
                            for (int lowerLevel = level; lowerLevel >= 0; lowerLevel--) {
                                if (SceneTileGrid.tiles[lowerLevel][sceneX][sceneY] != null
                                        && SceneTileGrid.tiles[lowerLevel][sceneX][sceneY].plane == level) {
                                    VisibilityGrid.visibleGridExt[gridX][gridY] = SceneTileGrid.tiles[lowerLevel][sceneX][sceneY].visible;
                                    break;
                                }
                            }
                        }
                    }
                }
                Texture2D.commandQueue.enqueueComponent(SceneRendererArray.renderers[level], -1, true, level);
            } else {
                Texture2D.commandQueue.enqueueComponent(SceneRendererArray.renderers[level], -1, false, level);
            }
            // Flushed after each plane's renderer is queued, before the next plane starts.
            Texture2D.commandQueue.flush(true);
        }
        // If the call with true returns false, it is repeated with false.
        if (!InterfaceDataLoader.queueVisibleTiles(true)) {
            InterfaceDataLoader.queueVisibleTiles(false);
        }
    }

    static int setFilterModeCalls;

    @Override
    public final void setFilter(FilterMode filterMode, byte b) {
        setFilterModeCalls++;
        int unusedDivide = 118 / ((2 - b) / 53);
        // Only a changed mode reaches GL; setting the same mode again does nothing.
        if (filterMode != this.filterMode) {
            this.filterMode = filterMode;
            applyFilterParams(567693345);
        }
    }

    static int budgetCalls;

    /**
     * Subtracts bytes, then adds the full size estimate only when internalFormat is 34837. The
     * constructor passes 0 and 34837, so there it simply adds computeDataSize.
     */
    private final void updateMemoryBudget(int bytes, int internalFormat) {
        renderer.textureMemory -= bytes;
        budgetCalls++;
        if (internalFormat == 34837) {
            renderer.textureMemory += computeDataSize(86);
        }
    }

    static int mipmapByteCalls;

    final void generateByteMipmaps(byte mode, byte[] data, int width, int height, int target) {
        mipmapByteCalls++;
        if (width > 0 && !IntMath.isPowerOfTwo(width, (byte) -103)) {
            throw new IllegalArgumentException("");
        }
        if (height > 0 && !IntMath.isPowerOfTwo(height, (byte) -126)) {
            throw new IllegalArgumentException("");
        }
        if (mode != 42) {
            applyInterfaceTexture(-74, null);
        }
        int bytesPerPixel = pixelFormat.channelCount;
        int level = 0;
        // Uses the same level chain and buffer reuse as the float builder, but with 8-bit channels
        // and type 5121.
        int minSize = height <= width ? height : width;
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        byte[] current = data;
        byte[] next = new byte[halfWidth * halfHeight * bytesPerPixel];
        while (true) {
            OpenGL.glTexImage2Dub(target, level, getInternalFormat(-17641), width, height, 0,
                    FormatConverter.toGLFormat(-123, pixelFormat), 5121, current, 0);
            if (minSize <= 1) {
                return;
            }
            // average each 2x2 block per channel into the next level
            int rowStride = width * bytesPerPixel;
            for (int channel = 0; channel < bytesPerPixel; channel++) {
                int outIndex = channel;
                int inIndex = channel;
                int inIndex2 = rowStride + inIndex;
                for (int row = 0; row < halfHeight; row++) {
                    for (int col = 0; col < halfWidth; col++) {
                        byte a = current[inIndex];
                        int nextIndex = inIndex + bytesPerPixel;
                        // Each byte is masked to 0..255 before summing, so values above 127 are
                        // not read as negative.
                        int sum1 = (a & 0xff) + (current[nextIndex] & 0xff) + (current[inIndex2] & 0xff);
                        inIndex = nextIndex + bytesPerPixel;
                        int nextIndex2 = inIndex2 + bytesPerPixel;
                        int sum2 = sum1 + (current[nextIndex2] & 0xff);
                        inIndex2 = nextIndex2 + bytesPerPixel;
                        // The sum is divided by 4 with truncation: 10, 11, 12 and 13 sum to 46 and
                        // give 11.
                        next[outIndex] = (byte) (sum2 >> 2);
                        outIndex += bytesPerPixel;
                    }
                    inIndex += rowStride;
                    inIndex2 += rowStride;
                }
            }
            byte[] temp = next;
            next = current;
            width = halfWidth;
            current = temp;
            height = halfHeight;
            halfHeight >>= 1;
            minSize >>= 1;
            halfWidth >>= 1;
            level++;
        }
    }

    static int mipmapIntCalls;

    final void generateIntMipmaps(int[] data, int width, int height, int target, int mode) {
        mipmapIntCalls++;
        if (width > 0 && !IntMath.isPowerOfTwo(width, (byte) -100)) {
            throw new IllegalArgumentException("");
        }
        if (height > 0 && !IntMath.isPowerOfTwo(height, (byte) -124)) {
            throw new IllegalArgumentException("");
        }
        // Texels are packed one int each with four channels, so only RGBA is accepted.
        if (PixelFormat.RGBA != pixelFormat) {
            throw new IllegalArgumentException("");
        }
        int level = 0;
        int minSize = width < height ? width : height;
        int halfWidth = width >> 1;
        // Only mode -7441 builds and uploads levels; any other mode returns after the checks
        // without touching GL.
        if (mode == -7441) {
            int halfHeight = height >> 1;
            int[] current = data;
            // One int per texel, so there is no channel loop, and the scratch buffer holds
            // halfWidth * halfHeight ints.
            int[] next = new int[halfHeight * halfWidth];
            while (true) {
                OpenGL.glTexImage2Di(target, level, getInternalFormat(-17641), width, height, 0, 32993,
                        renderer.intPixelType, current, 0);
                if (minSize <= 1) {
                    return;
                }
                int outIndex = 0;
                int inIndex = 0;
                // inIndex2 walks the row directly below inIndex.
                int inIndex2 = width + inIndex;
                int[] temp = next;
                for (int row = 0; row < halfHeight; row++) {
                    for (int col = 0; halfWidth > col; col++) {
                        int p0 = current[inIndex++];
                        int p1 = current[inIndex++];
                        int p2 = current[inIndex2++];
                        int red = (p0 & 0xff3838) >> 16;
                        int blue = p0 & 0xff;
                        int green = p0 >> 8 & 0xff;
                        // Each channel's four-sample sum lies in 0..1020. Masking with 1020 clears
                        // the two bits that the division by four drops. Four blue values of 255
                        // sum to 1020, and shifting right by 2 gives 255.
                        int p3 = current[inIndex2++];
                        // per-channel sums of the 2x2 block, divided by 4 and shifted back into place
                        next[outIndex++] = BitMath.bitwiseOr(BitMath.and(1020,
                                blue + (0xff & p1) + (p2 & 0xff) + (0xff & p3)) >> 2,
                                BitMath.bitwiseOr(BitMath.and(65280,
                                        green + (0xff & p1 >> 8) + ((p2 & 0xff65) >> 8) + ((0xff81 & p3) >> 8) << 6),
                                        BitMath.bitwiseOr(BitMath.and(1020,
                                                (p0 >> 24 & 0xff) + (0xff & p1 >> 24)
                                                        + (0xff & p2 >> 24) + (0xff & p3 >> 24)) << 22,
                                                BitMath.and(1020,
                                                        red + (p1 >> 16 & 0xff) + ((p2 & 0xff8cff) >> 16)
                                                                + ((0xff231c & p3) >> 16)) << 14)));
                    }
                    // Skips the lower row already read, as in the other builders.
                    inIndex2 += width;
                    inIndex += width;
                }
                // Same ping-pong as the other builders, so the caller's data array becomes scratch
                // once a third level is built.
                next = current;
                width = halfWidth;
                height = halfHeight;
                current = temp;
                level++;
                minSize >>= 1;
                halfHeight >>= 1;
                halfWidth >>= 1;
            }
        }
    }

    /**
     * Any token other than 567693345 clears the filter mode, so the non-LINEAR branch runs. The
     * texture is bound first because glTexParameteri acts on the bound texture. The minification
     * value also depends on whether mipmaps exist.
     */
    private final void applyFilterParams(int token) {
        setFilterCalls++;
        if (token != 567693345) {
            filterMode = null;
        }
        renderer.bindTexture(this, -2);
        if (filterMode == FilterMode.LINEAR) {
            OpenGL.glTexParameteri(glTarget, 10241, !mipmaps ? 9729 : 9987);
            OpenGL.glTexParameteri(glTarget, 10240, 9729);
        } else {
            OpenGL.glTexParameteri(glTarget, 10241, !mipmaps ? 9728 : 9984);
            OpenGL.glTexParameteri(glTarget, 10240, 9728);
        }
    }

    /** Deletes the GL texture now instead of at finalisation. */
    final void release(byte check) {
        flushPending(false);
    }

    /** Applies the filter parameters again once the texture's contents are in place. */
    final void prepare(byte check) {
        applyFilterParams(567693345);
    }

    static int setFilterCalls;

    Texture(GlToolkit renderer, int glTarget, PixelFormat pixelFormat, BlendMode blendMode,
            int baseSize, boolean mipmaps) {
        this.mipmaps = mipmaps;
        this.pixelFormat = pixelFormat;
        this.glTarget = glTarget;
        this.blendMode = blendMode;
        this.renderer = renderer;
        this.baseSize = baseSize;
        // The new name goes into the shared slot GlIdBuffer.ids[0] and is read straight back.
        OpenGL.glGenTextures(1, GlIdBuffer.ids, 0);
        textureId = GlIdBuffer.ids[0];
        // Filter parameters are set before any data arrives; subclass constructors bind again
        // afterwards to upload.
        applyFilterParams(567693345);
        // Adds this texture's estimated size to renderer.textureMemory.
        updateMemoryBudget(0, 34837);
    }

    static int internalFormatCalls;

    static final void applyInterfaceTexture(int i, InterfaceDefinition definition) {
        // definition is read before anything else, so it must not be null. Only type 5 definitions
        // that have a sprite are registered.
        if (definition.type == 5 && definition.spriteId != -1) {
            InterfaceDataLoader.registerInterface(definition, -16777216, ComponentDrawer.renderContext);
        }
        interfaceCalls++;
        if (i != 1640) {
            applyInterfaceTexture(10, null);
        }
    }

    static int interfaceCalls;

    static int flushCalls;

    static int bindCalls;

    static int finalizeCalls;

    static HuffmanCoder huffmanCoder;

    static IncomingPacket incomingPacket = new IncomingPacket(1, 2);

    static int sentinel = 0;

    // The float mipmap uploader of int GL formats and shared statics.

    int slot;

    /**
     * Allocated with 1000 empty slots in the static block.
     */
    static byte[][] byteArrays;

    static Sprite[] sprites;

    static int updateCount;

    static int copyCount;

    /**
     * Set to null by release(int).
     */
    static char[] reservedChars = {'[', ']', '#'};

    static boolean active;

    int index;

    static int mipmapCount;

    static {
        byteArrays = new byte[1000][];
        active = false;
    }

    static final void buildMipmaps(int height, int width, int internalFormat, float[] data, int format
            , int target, int level) {
        mipmapCount++;
        if ((0 < width) && (!IntMath.isPowerOfTwo(width, (byte) -99))) {
            throw new IllegalArgumentException("");
        }
        if ((0 < height) && (!IntMath.isPowerOfTwo(height, (byte) -101))) {
            throw new IllegalArgumentException("");
        }
        // Unlike the instance builders, the caller supplies the internal format, the pixel format
        // and the starting level, and FormatConverter supplies the channel count.
        int components = FormatConverter.getComponentCount(format, -6411);
        int mipLevel = level;
        int minSize;
        if (height <= width) {
            minSize = height;
        } else {
            minSize = width;
        }
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        float[] src = data;
        float[] dst = new float[halfWidth * halfHeight * components];
        for (;;) {
            // Levels are numbered upward from the given level, using the caller's internalFormat
            // and format for every level.
            OpenGL.glTexImage2Df(target, mipLevel, internalFormat, width, height, 0, format, 5126
                    , src, 0);
            if (minSize <= 1) {
                break;
            }
            int rowStride = width * components;
            // Box-filter each 2x2 block of the current level into the next one
            for (int component = 0; components > component; component++) {
                int out = component;
                int top = component;
                int bottom = rowStride + component;
                for (int y = 0; halfHeight > y; y++) {
                    for (int x = 0; halfWidth > x; x++) {
                        // top and bottom advance by one texel inside the sum and again after it,
                        // so each output consumes two texels from each row of the pair.
                        float f = (src[top] + src[top
                                += components] + src[bottom]
                                + src[bottom += components]);
                        top += components;
                        bottom += components;
                        dst[out] = f * 0.25F;
                        out += components;
                    }
                    top += rowStride;
                    bottom += rowStride;
                }
            }
            float[] swap = dst;
            dst = src;
            width = halfWidth;
            height = halfHeight;
            src = swap;
            minSize >>= 1;
            halfHeight >>= 1;
            halfWidth >>= 1;
            mipLevel++;
        }
    }

    /**
     * Nulls the static arrays; the guard branch only repeats a step already done.
     */
    public static void release(int guard) {
        reservedChars = null;
        sprites = null;
        byteArrays = null;
        if (guard != -1) {
            sprites = null;
        }
    }

    static final byte[] copyBytes(byte guard, byte[] src) {
        copyCount++;
        if (src == null) {
            return null;
        }
        // A copy is always made when src is non-null, but it is returned only when guard is 0.
        byte[] dst = new byte[src.length];
        ArrayUtils.copyBytes(src, 0, dst, 0, src.length);
        if (guard != 0) {
            return null;
        }
        return dst;
    }

    static final void refreshTextures(int guard) {
        updateCount++;
        if (guard < 12) {
            buildMipmaps(-105, 77, 94, null, 93, -48, -43);
        }
        ClientScript.handler.update(false);
    }

    // The node form: a cache slot and index, no GL texture of its own.
    Texture(int slot, int index) {
        this.slot = slot;
        this.index = index;
    }
}
