class WidgetPanel implements SpriteWidget {

    public static void clearStatics(byte i) {
        valueRange = null;
        cachedToolkit = null;
        if (i > -66)
            cachedToolkit = null;
        hashTable = null;
    }

    @Override
    public final void prepareSprite(byte i) {
        // With i of -5 or more, the sprite built here is positioned and then dropped.
        sprite = SpriteFactory.createSprite
                (cache.lookup((byte) 33, level.levelId), (byte) 124);

        prepareSpriteCount++;
        positionSprite(true, (byte) -76);
        if (i >= -5)
            sprite = null;
    }

    @Override
    public final boolean isVisible(int i) {
        isVisibleCount++;
        // Any other i also nulls the shared statics, including hashTable and valueRange.
        if (i != -29581)
            clearStatics((byte) 96);
        return (cache.contains((byte) 123, level
                .levelId));
    }

    private OpcodeCache cache;
    LightLevel level;
    Sprite sprite;

    static int prepareSpriteCount;

    @Override
    public void positionSprite(boolean bool, byte i) {
        // prepareSprite calls back with -76, which is below -13, so the recursion stops. That call
        // leaves sprite null, so no position is set.
        if (i >= -13)
            prepareSprite((byte) 119);

        positionSpriteCount++;
        if (bool && sprite != null) {
            int posX = level.xScaler
                    .scaleX(ViewportState.defaultWidth, sprite.getFullWidth(),
                            65535)
                    + level.offsetX;
            int posY = (level.yScaler.scaleY
                    (LogicalViewportSize.initialCapacity, -26620, sprite.getFullHeight())
                    + level.offsetY);
            sprite.setPosition(posX, posY);
        }
    }

    static int isVisibleCount;

    static int reserveCount;

    static int backupCount;

    static ValueRange valueRange = new ValueRange(0, 1);

    static GraphicsToolkit
            cachedToolkit;

    static int positionSpriteCount;

    static int isEmptyObjectDefCount;

    static int updateLoadingStateCount;

    static HashTable hashTable = new HashTable
            (8);

    static final boolean isEmptyObjectDef(IdSource source, int seed) {
        isEmptyObjectDefCount++;
        // Throws ArithmeticException for seed from -59 to 13.
        int unusedDiv = 118 / ((-23 - seed) / 37);
        ObjectDefinition definition
                = (ClearKeyEvents.lookupTable.find
                (source.getIdentifier(-5582), (byte) 84));
        // A modelId of -1 or an animation sourceId of -1 counts as empty.
        if (~definition.modelId == 0)
            return true;
        SpriteAnimationDef animation
                = (ListCursor.defsIndex.getDefinition
                (definition.modelId, (byte) -86));
        if (animation.sourceId == -1)
            return true;
        return animation.hasNoFrames(-107);
    }

    static final void updateLoadingState(int i) {
        // Particles and the pending level load run whatever i is. The rest runs only for i of -111
        // or less.
        ParticleManager.updateAllParticles(GraphicsHolder.toolkit, true,
                CycleCounter.cycle);

        updateLoadingStateCount++;
        if (~LightLevelState.pendingLevel != 0)
            LightLevelLoader.loadLevel(true, (LightLevelState.pendingLevel));
        if (i <= -111) {
            for (int index = 0; index < ClientState.componentCount; index++) {
                // Dirty components set the redraw flag but never clear it. The alt flags copy the
                // dirty state exactly, and then dirty is reset.
                if (RedrawState.dirtyFlags[index])
                    ClientGlobals.redrawFlags[index] = true;
                InterfaceRedrawFlagsAlt.redrawFlagsAlt[index]
                        = RedrawState.dirtyFlags[index];
                RedrawState.dirtyFlags[index] = false;
            }
            LoadState.lastDefault = CycleCounter.cycle;
            if (GraphicsHolder.toolkit.isHardware())
                LayoutFlags.pendingRedraw = true;
            if (LightLevelState.pendingLevel != -1) {
                // The component count is zeroed before the scene is rendered.
                ClientState.componentCount = 0;
                RenderTask.renderScene((byte) -66);
            }
            GraphicsHolder.toolkit.release();
            RenderSession.updateLoadingState
                    (2048, GraphicsHolder.toolkit);
            int nextLevel = BitMasks.nextLevel((byte) 42);
            // Falls back to the cached state, then to the pending opcode, while the value is still
            // -1.
            if (~nextLevel == 0)
                nextLevel = CacheState.cachedState;
            if (nextLevel == -1)
                nextLevel = PendingState.pendingOpcode;
            ScreenRegions.setLimits(102, nextLevel);
            InputFlags.flags = 0;
        }
    }

    WidgetPanel
            (OpcodeCache cache
                    , LightLevel level) {
        this.cache = cache;
        this.level = level;
    }
}
