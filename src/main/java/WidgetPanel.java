/**
 * Draws one sprite from an OpcodeCache at a position given by a LightLevel's scalers and offsets,
 * and hosts static helpers for object definitions and the per-frame loading-state redraw. isReady
 * reports whether the level's sprite data is cached. prepare builds the sprite and draws it, and
 * draw positions it relative to the viewport.
 */
class WidgetPanel implements Renderable {

    public static void clearStatics(byte i) {
        valueRange = null;
        cachedToolkit = null;
        if (i > -66)
            cachedToolkit = null;
        hashTable = null;
    }

    @Override
    public final void prepare(byte i) {
        // Builds a font buffer from the first sprite stored under level.levelId; an argument of -5
        // or above drops it again after the draw.
        sprite = ComponentDrawer.renderContext.createFontBuffer
                (IndexedSprite.loadFirstSprite(cache, level.levelId), true);

        prepareSpriteCount++;
        draw(true, (byte) -76);
        if (i >= -5)
            sprite = null;
    }

    @Override
    public final boolean isReady(int i) {
        isVisibleCount++;
        // Any argument other than -29581 clears the static fields before the cache lookup.
        if (i != -29581)
            clearStatics((byte) 96);
        return (cache.isCached((byte) 123, level
                .levelId));
    }

    private OpcodeCache cache;
    LightLevel level;
    Sprite sprite;

    static int prepareSpriteCount;

    @Override
    public void draw(boolean bool, byte i) {
        // prepare calls back with -76, which is below -13, so the recursion stops. That call
        // leaves sprite null, so no position is set.
        if (i >= -13)
            prepare((byte) 119);

        positionSpriteCount++;
        if (bool && sprite != null) {
            // x comes from the scaler, given LogicalViewport.defaultWidth and the sprite, plus
            // level.offsetX; y is found the same way with offsetY.
            int posX = level.xScaler
                    .computeX(LogicalViewport.defaultWidth, sprite.QA(),
                            65535)
                    + level.offsetX;
            int posY = (level.yScaler.computeY
                    (LogicalViewportSize.initialCapacity, -26620, sprite.b())
                    + level.offsetY);
            sprite.draw(posX, posY);
        }
    }

    static int isVisibleCount;

    /** Sprite group id in index 8. */
    static int spriteFileId;


    static ConfigKeyTableG table;
    static int reserveCount;

    static int backupCount;

    static ValueRange valueRange = new ValueRange(0, 1);

    static DisplayTarget
            cachedToolkit;

    static int positionSpriteCount;

    static int isEmptyObjectDefCount;

    static int updateLoadingStateCount;

    static HashTable hashTable = new HashTable
            (8);

    static final boolean isEmptyObjectDef(SceneObject source, int seed) {
        isEmptyObjectDefCount++;
        int unusedDiv = 118 / ((-23 - seed) / 37);
        // Returns true when the definition has no map scene (-1) or the loaded animation has
        // sourceId -1; otherwise it asks the animation whether it has no frames.
        ObjectDefinition definition
                = (IncomingPacket.objectLoader.getDefinition
                ((byte) 84, source.getTypeId(-5582)));
        if (~definition.mapSceneId == 0)
            return true;
        SpriteAnimationDef animation
                = (ListCursor.displayState.load
                (definition.mapSceneId, (byte) -86));
        if (animation.sourceId == -1)
            return true;
        return animation.hasNoFrames(-107);
    }

    static final void updateLoadingState(int i) {
        TextTemplate.updateAllParticles(ComponentDrawer.renderContext, true,
                GameClock.defaultCounter);

        updateLoadingStateCount++;
        if (~InterfaceStateHolder.openRootInterface != 0)
            CameraState.loadInterfaceGroup(InterfaceStateHolder.openRootInterface, 0);
        if (i <= -111) {
            // For each entry below ClientState.zeroLevel, a dirty flag sets drawnRects, which
            // stays set, and is copied into dirtyRects, then cleared for the next frame.
            for (int index = 0; index < ClientState.zeroLevel; index++) {
                if (RedrawTracker.dirtyFlags[index])
                    InterfaceRedrawFlagsAlt.drawnRects[index] = true;
                InterfaceRedrawFlagsAlt.dirtyRects[index]
                        = RedrawTracker.dirtyFlags[index];
                RedrawTracker.dirtyFlags[index] = false;
            }
            LoadState.lastCounter = GameClock.defaultCounter;
            if (ComponentDrawer.renderContext.isHardware())
                WorldStateHolder.dirty = true;
            // Renders the scene only while a root interface is open, resetting
            // ClientState.zeroLevel first.
            if (InterfaceStateHolder.openRootInterface != -1) {
                ClientState.zeroLevel = 0;
                RenderTask.renderScene((byte) -66);
            }
            ComponentDrawer.renderContext.release();
            SceneObjectDefinitionLoader.drawScene
                    (2048, ComponentDrawer.renderContext);
            // The next level is the first value that is not -1, taken from LocRemover, then
            // Texture.cachedState, then PendingState.pendingOpcode.
            int nextLevel = LocRemover.findPending((byte) 42);
            if (~nextLevel == 0)
                nextLevel = Texture.cachedState;
            if (nextLevel == -1)
                nextLevel = PendingState.pendingOpcode;
            SceneLimits.applyScene(102, nextLevel);
            ConfigKeyTableAASub2.flags = 0;
        }
    }

    WidgetPanel
            (OpcodeCache cache
                    , LightLevel level) {
        this.cache = cache;
        this.level = level;
    }
}
