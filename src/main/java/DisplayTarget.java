/*
 * Abstract base for rendering toolkits. Subclasses implement the drawing, resource-creation and
 * canvas methods, and the final helpers here forward to them with fixed argument orders and a
 * constant last argument of 1. createContext picks a concrete toolkit by its mode number. Each
 * instance claims one of eight entries in ToolkitSlots.inUse when built and gives it back through
 * releaseSlot, which finalize also calls. The static counters that the helpers increment are
 * shared by every instance and updated without locking, and the class initialiser fills the tables
 * that releaseStatics later sets to null.
 */
import java.awt.Canvas;
import java.awt.Rectangle;

abstract class DisplayTarget {
    static int reservedCounter;
    abstract boolean FA(int i, int j, int k, int l, int m, int n);
    abstract ConfigKeyTableAA createCamera(int i);
    abstract void m(int i, int j, int k, int l);
    /**
     * The static initialiser fills it with 32896 entries, one per pair 0 <= y <= x <= 255. The
     * entry for (x, y) sits at x*(x+1)/2 + y, so (3, 1) is at index 7.
     */
    static byte[] normalScaleTable;
    abstract void setFlag(int i);
    abstract void L(int i, CacheBase cacheBase, int j, int k);
    abstract void C(int i, int j, int k, int l, int m, int n);
    abstract void setLayer(int i);
    abstract Sprite createImageBuffer(int i, int j, int k, int l, boolean flag);
    abstract void ma(int i, int j, int k, int l, int m, int n, byte[] data, int offset, int stride);
    abstract boolean isHardware();
    abstract void e(int i, int j, int k, int l, int m);
    abstract void commit() throws ToolkitException;
    abstract boolean hasSupport();
    abstract void ca(int i, int j, int k, int l);
    /**
     * Set by the constructor and set to null by setBlend when its flag is false.
     */
    MeshSource owner;
    abstract void drawTexturedQuad(int i, int j, int k, int l, int m, int n, CacheBase cacheBase, int offset, int stride);
    final void drawPixelSpan(int i, int j, int k, int l, int m) {
        // Arguments reach e in the order (m, k, j, l, i), so the last parameter becomes e's first
        // argument and the first parameter becomes its last.
        e(m, k, j, l, i);
        blendCount++;
    }
    abstract void LA(int i, int j, int k, int l);
    abstract void D(int i);
    abstract void drawRect(int i, int j, int k, int l, int m, int n);
    final void drawRectFrame(int i, int check, int j, int k, int l, int m) {
        // Any check other than -4 makes an extra getWidth call whose result is not used.
        if (check != -4) getWidth();
        // drawRect receives l, j, i, m, k in that order, with a fixed last argument of 1.
        drawRect(l, j, i, m, k, 1);
        strokeCount++;
    }
    final void drawLineSegment(int color, int x, int y, int check, int radius) {
        // Always draws with mode 1 of h, and color moves from the first parameter to h's fourth
        // argument.
        h(x, y, radius, color, 1);
        // lastMode becomes 41 only when check differs from 5, and is otherwise left as it was.
        if (check != 5) lastMode = 41;
        drawCount++;
    }
    abstract void fillRect(int i, int j, int k, int l);
    abstract int SA();
    abstract void resetState();
    abstract ConfigKeyTableC transformVertex(ConfigKeyTableC first, ConfigKeyTableC second, float f, ConfigKeyTableC third);
    abstract void drawModel(Model model, ClientSceneFlags flags, RenderSurface surface, LightingState lighting, int i);
    abstract void na(int i, int j, int k, int[] values);
    abstract void setBuffer(RenderSurface surface);
    abstract boolean isClipped();
    abstract void setVisible(boolean flag);
    static int stateCount;
    abstract RenderSurface getBuffer();
    abstract void reattachCanvas(Canvas canvas);
    abstract void h(int x, int y, int radius, int color, int mode);
    abstract int U();
    abstract int v();
    abstract void drawPixelLine(int startX, int startY, int endX, int endY, int color, int thickness, int mode);
    final void drawTriangleFan(int i, int check, int j, int k, int l) {
        // A check of -42 or above calls getBuffer and ignores what it returns.
        if (check >= -42) getBuffer();
        lineCount++;
        // ya gets l before k, and a fixed 1 as its last argument.
        ya(i, j, l, k, 1);
    }
    abstract void begin();
    abstract void attachCanvas(Canvas canvas);
    final void setBlend(boolean flag, int i, int j, int k, int l, int m) {
        if (!flag) owner = null;
        stateCount++;
        // drawQuad receives m, l, j, k, i in that order with a last argument of 1, and runs after
        // owner may have been cleared.
        drawQuad(m, l, j, k, i, 1);
    }
    abstract void release();
    abstract void YA(int i, float f, float g, float h, float j, float k);
    abstract void setCanvas(Canvas canvas);
    abstract int getWidth();
    abstract void updateRegions(Rectangle[] rectangles, int i) throws ToolkitException;
    abstract SceneRenderer createTerrain(int i, int j, int[][] first, int[][] second, int k, int l, int m);
    abstract boolean isOpaque();
    abstract Sprite createFontBuffer(IndexedSprite sprite, boolean flag);
    static int allocCount;
    abstract CacheBase createTexture(int i, int j, int[] first, int[] second);
    static OpcodeCache opcodeCache;
    /**
     * Takes the lowest index of the first eight entries of ToolkitSlots.inUse that is false, and
     * marks it true before storing it in slotIndex.
     */
    DisplayTarget(MeshSource owner) {
        this.owner = owner;
        // claim the first free toolkit slot
        int slot = -1;
        for (int i = 0; i < 8; i++) {
            if (!ToolkitSlots.inUse[i]) {
                slot = i;
                ToolkitSlots.inUse[i] = true;
                break;
            }
        }
        // Reached only when all eight entries are true, in which case the object is never given a
        // slotIndex.
        if (slot == -1) throw new IllegalStateException("NFTI");
        slotIndex = slot;
    }
    abstract void ka(float f, float g);
    static int drawCount;
    abstract void JA(int i);
    abstract void drawTextured(Model[] models, RenderSurface surface, LightingState[] lightings, int i);
    abstract TextRenderer createScene(CameraMap cameraMap, IndexedSprite[] sprites, boolean flag);
    abstract void setCenter(ConfigKeyTableC center);
    abstract void A(int[] values);
    abstract boolean isEnabled();
    abstract void X(int i, int j, int k);
    static ValuePair valuePair;
    static int slotReleaseCount;
    int slotIndex;
    private boolean slotFreed;
    abstract void setCameraState(ConfigKeyTableAA camera);
    abstract boolean isActive();
    abstract void ha(float f);
    abstract void setColor(float f, float g, float h);
    abstract int getPixel(int i, int j);
    abstract void drawSprites(Model[] models, ClientSceneFlags flags, RenderSurface surface, LightingState[] lightings, int i);
    final void drawGradientQuad(int i, int j, int k, int l, int m, int check) {
        quadCount++;
        // When check is 18 or less, a textured quad with fixed arguments and a null CacheBase is
        // drawn before C.
        if (check <= 18) drawTexturedQuad(-105, 2, 34, -44, 125, 2, null, 32, -126);
        // C receives l, i, j, k, m in that order, with a fixed last argument of 1.
        C(l, i, j, k, m, 1);
    }
    abstract boolean hasAlpha();
    abstract void Q(int i, int j, int k, int l);
    static int quadCount;
    abstract void drawPolygon(int x0, int y0, int x1, int y1, int x2, int y2, int color0, int color1, int color2, int mode);
    abstract void setSceneState(ClientSceneFlags flags);
    abstract int aa();
    static int strokeCount;
    abstract Light createLight(int i, int j, int k, int l, int m, float f);
    abstract void sa(int i, int j);
    abstract void detachCanvas(Canvas canvas);
    abstract boolean isTransparent();
    abstract void setThreadCount(int count);
    abstract void setVsync(boolean flag);
    static int lineCount;
    abstract boolean hasStencil();
    abstract void setMipLevel(int i);
    abstract boolean isBusy();
    abstract void setDithering(boolean flag);
    static int stateValue;
    /**
     * After this call, code reading normalScaleTable, opcodeCache or valuePair sees null, because
     * the static initialiser does not run again. The flag only decides whether stateValue is set
     * to 104.
     */
    public static void releaseStatics(boolean flag) {
        if (flag) stateValue = 104;
        normalScaleTable = null;
        opcodeCache = null;
        valuePair = null;
    }
    abstract void setLights(int i, Light[] lights);
    abstract boolean isFlipped();
    static int modeCount;
    static int lastMode;
    abstract Model createModel(ModelTemplate template, int i, int j, int k, int l);
    static {
        // 32896 is 256 * 257 / 2, which is the number of pairs the loop below visits.
        normalScaleTable = new byte[32896];
        int i = 0;
        // inverse length scale for every pair (x, y) with y <= x
        for (int x = 0; x < 256; x++) {
            // The integer sum is divided by a float. At (0, 0) the quotient is 1 and the entry is
            // 255. At (255, 255) it is 195585 / 65535 ≈ 2.984, its root is ≈ 1.728, and the entry
            // is 147. Both entries are above 127, so they are stored as negative bytes and read
            // back unsigned only when masked with 0xFF.
            for (int y = 0; x >= y; y++) normalScaleTable[i++] = (byte) (int) (255.0 / Math.sqrt((65535 + x * x + y * y) / 65535.0F));
        }
        valuePair = new ValuePair(7, 1);
        stateValue = 52;
        lastMode = 0;
    }
    static int syncCount;
    abstract Sprite createBitmap(int[] pixels, int i, int j, int k, int l);
    /**
     * The removal runs while holding Actor.sharedCache's lock, so it cannot interleave with other
     * code synchronized on that cache. When i is 102 or below, it first calls allocateNode with
     * -31. That value differs from 27, so allocateNode goes on to call setSceneFlag.
     */
    static final void syncPool(byte i, int key) {
        syncCount++;
        synchronized (Actor.sharedCache) {
            if (i <= 102) allocateNode((byte) -31, 100, null);
            Actor.sharedCache.remove(key, 14583);
        }
    }
    static int createCount;
    abstract void flush();
    abstract void ya(int i, int j, int k, int l, int m);
    abstract boolean isReady();
    abstract int getSample(int i, int j);
    static int blendCount;
    abstract void endFrame();
    abstract boolean isInitialised();
    abstract void AA(int i, int j, int k, int l);
    abstract void clear();
    abstract boolean isDirty();
    abstract ConfigKeyTableC createPolygon(int i, int j, int k, int l, int m, int n);
    abstract RenderSurface createSurface();
    abstract int[] KA(int i, int j, int k, int l);
    abstract ToolkitInfo getInfo();
    abstract int IA();
    abstract void k();
    abstract void F();
    abstract void markDirty();
    /**
     * Modes 0 and 4 both go to SoftwareToolkitLoader and differ only in its first flag: false for
     * 0 and true for 4. Modes 1, 2, 3 and 5 each have their own loader, and only modes 1, 3 and 5
     * pass option on. Because the method is static synchronized, two threads cannot run it at the
     * same time.
     */
    static final synchronized DisplayTarget createContext(byte b, int option, OpcodeCache cache, int mode, Canvas canvas, MeshSource source) {
        createCount++;
        if (mode == 0) return SoftwareToolkitLoader.create(false, source, -109, canvas);
        if (mode == 2) return ModeTwoToolkitLoader.create(canvas, source, 4092);
        if (mode == 4) return SoftwareToolkitLoader.create(true, source, -109, canvas);
        if (mode == 1) return RendererLoader.createRenderer(option, (byte) -94, canvas, source);
        if (mode == 5) return ModeFiveToolkitLoader.create(option, canvas, 1678548140, source, cache);
        if (mode == 3) return ModeThreeToolkitLoader.create(20831, cache, canvas, option, source);
        // throws ArithmeticException when (-43 - b) / 38 is zero
        int check = -14 / ((-43 - b) / 38);
        throw new IllegalArgumentException("UM");
    }
    /**
     * releaseSlot(false) clears the slot and sets slotFreed, so later calls, including the one
     * from finalize, leave ToolkitSlots alone. releaseSlot(true) writes true back and does not set
     * slotFreed. markDirty runs on every call either way.
     */
    final void releaseSlot(boolean used) {
        slotReleaseCount++;
        if (!slotFreed) {
            ToolkitSlots.inUse[slotIndex] = used;
            slotFreed = !used;
        }
        markDirty();
    }
    @Override
    protected void finalize() {
        // Runs on the finalizer thread, so the subclass's markDirty also runs there.
        releaseSlot(false);
        finalizeCount++;
    }
    static int finalizeCount;
    /**
     * Reuses the head of the StatePool.freeStates linked list when there is one, unlinking it and
     * lowering PoolStats.freeCount, and otherwise allocates a new ViewState. Only next, stackDepth
     * and node are written, so any other fields of a reused state keep their earlier values.
     */
    static final ViewState allocateNode(byte b, int depth, NodeEntry entry) {
        allocCount++;
        ViewState state;
        if (StatePool.freeStates != null) {
            state = StatePool.freeStates;
            StatePool.freeStates = StatePool.freeStates.next;
            // Clearing next stops the returned state from still pointing into the free list.
            state.next = null;
            PoolStats.freeCount--;
        } else state = new ViewState();
        // Any b other than 27 calls setSceneFlag(-107, 16). Since 16 is at most 73, that call goes
        // on into createContext.
        if (b != 27) setSceneFlag(-107, 16);
        state.stackDepth = depth;
        state.node = entry;
        return state;
    }
    static final void setSceneFlag(int value, int check) {
        // flagValue changes only when DisplayMode.mode is 1, 2 or 3, and is left untouched for any
        // other mode.
        if (DisplayMode.mode != 1) {
            if (DisplayMode.mode == 2 || DisplayMode.mode == 3) ClientSceneFlags.flagValue = value;
        } else ClientSceneFlags.flagValue = value;
        // createContext has no branch for mode 64, and with b = -75 its divisor is 32 / 38 = 0, so
        // this call ends in an ArithmeticException.
        if (check <= 73) createContext((byte) -75, -31, null, 64, null, null);
        modeCount++;
    }
    abstract boolean isLoaded();
    abstract void drawQuad(int i, int j, int k, int l, int m, int n);
    abstract void setThread(int i);
    int tileHeight;
    int tileColour;
    int tileFlags;
    int tileMask;
    /** Ground data of the tile whose objects are drawn next (height, colour, flags, mask), for toolkits that light objects with it. */
    void setTileData(int height, int colour, int flags, int mask) {
        tileHeight = height;
        tileColour = colour;
        tileFlags = flags;
        tileMask = mask;
    }
    /** Whether per-plane visibility masks are built for this toolkit; the hardware toolkits override. */
    boolean usesVisibilityMask() {
        return false;
    }
    /** Whether loc overlay fragments are drawn. */
    boolean isOverlaySupported() {
        return true;
    }
    /** True once after the drawing surface changed, so the world is redrawn. */
    boolean hasChanged() {
        return false;
    }
    /** Redraws in place after a renderer switch: the clip is reset to the whole surface. */
    final void refresh(int guard) {
        // guard is not read, and the only step is the call to F.
        F();
    }
}
