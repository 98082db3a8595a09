/*
 * Draws a fixed-size image held in a GPU texture onto an AcceleratedToolkit, with optional padding
 * around it, and also holds static client helpers for error reports, teleport commands, component
 * packets and sprite-set loading. The draw methods share one order: bind the sprite buffer with a
 * shader program, push state, bind the texture, set filter and wrap, size and place the quad
 * through createSurface, size texture coordinates through acquireSurface with normalizeU and
 * normalizeV, draw, then flush and restore a shader slot. The constructors fix the source size and
 * derive widthDiffers, heightDiffers, canTileX and canTileY from the created buffer. EA sets
 * padding later, and the draw paths read it on each call to shift or rescale past it.
 */
import java.io.DataInputStream;
import java.net.URL;

/**
 * A Sprite whose pixels live in a PlanarTexture from the display target. Padding is extra space
 * around the source pixels. It counts in getFullWidth and getFullHeight but is not stored in the
 * buffer, so every draw path shifts or scales past it. The static counters only count calls.
 */
final class GpuSprite extends Sprite {
    static int sendPacketCount;
    static LinkedNode cacheNode;
    static int getFullWidthCount;
    /**
     * True when any of the four padding sides is nonzero; it is recomputed only in EA, and KA,
     * drawTransformed and sa use it to pick their rescaling path.
     */
    private boolean hasPadding = false;
    private int paddingRight = 0;
    /**
     * Starts as LaunchConfig(10, 2, 2, 0) and is set to null by resetCaches, so later readers must
     * expect null.
     */
    static LaunchConfig launchConfig = new LaunchConfig(10, 2, 2, 0);
    static int renderCount;
    static int drawRegionCount;
    /**
     * Height of the pixel data itself, without padding; a() returns it while b() adds the top and
     * bottom padding.
     */
    private int sourceHeight;
    private AcceleratedToolkit displayTarget;
    static int transformCount;
    static int updateCount;
    static int uploadCount;
    static int tiledCount;
    /**
     * Set when the created buffer's height is not sourceHeight; with widthDiffers it selects
     * texturedProgram over plainProgram in KA and sa, and it blocks vertical tiling.
     */
    private boolean heightDiffers;
    static int drawSpriteCount;
    static int getSourceHeightCount;
    private boolean widthDiffers;
    static int getSourceWidthCount;
    static int setPaddingCount;
    /**
     * Horizontal repeat is allowed only when the buffer width matches sourceWidth and the buffer
     * reports isNormalized; ba also needs zero left and right padding.
     */
    private boolean canTileX;
    static int clientErrorCount;
    static int drawScaledCount;
    static int teleportCount;
    static int getFullHeightCount;
    private int paddingLeft;
    static int drawClippedCount;
    private int sourceWidth;
    static int loadCount;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private boolean canTileY;
    /**
     * Texture that owns this sprite's pixels; the constructor creates it and uploadPixels writes
     * into it.
     */
    private PlanarTexture spriteBuffer;

    /**
     * Always counts the call and logs it locally, with the throwable when there is one. Only when
     * b is 47 does it build a combined text and send it to ClientMessenger and, if an applet
     * exists, to clienterror.ws beside the applet's code base.
     */
    static final void reportClientError(String message, byte b, Throwable throwable) {
        clientErrorCount++;
        if (throwable != null) {
            ClientDebugLog.error(message != null ? message : "client error", throwable);
        } else if (message != null) {
            ClientDebugLog.startup("client error: " + message);
        }
        try {
            if (b == 47) {
                String combined = "";
                if (throwable != null) {
                    // The combined text is the throwable description, then " | " if both parts
                    // exist, then the message; a message alone gives just the message, and neither
                    // part gives an empty text.
                    combined = MapBaseX.describeThrowable(0, throwable);
                }
                if (message != null) {
                    if (throwable != null) {
                        combined = combined + " | ";
                    }
                    combined = combined + message;
                }
                ClientMessenger.sendMessage(16, combined);
                // Percent-escapes ':', '@', '&' and '#', innermost first, so the text survives as
                // the e query value; an unescaped '&' would start a new parameter and '#' would
                // cut off the rest as a fragment.
                combined = UrlEncoder.replaceAll("#", "%23", UrlEncoder.replaceAll("&", "%26", UrlEncoder.replaceAll("@", "%40", UrlEncoder.replaceAll(":", "%3a", combined, (byte) -21), (byte) -21), (byte) -21), (byte) -21);
                if (AppletHolder.applet != null) {
                    AsyncRequest asyncRequest = ClientHolder.clientInfo.openUrl((byte) 110, new URL(AppletHolder.applet.getCodeBase(), "clienterror.ws?c=" + NoiseTextureGeneratorState.spareCounter + "&u=" + LinkableNodeSession.userId + "&v1=" + ClientInfo.clientVersionA + "&v2=" + ClientInfo.clientVersionB + "&e=" + combined));
                    // Polls until the request leaves state 0; only state 1 leads to reading the
                    // result as a stream, and any other state skips the read.
                    while (asyncRequest.state == 0) {
                        ItemDefinition.sleep(-1, 1L);
                    }
                    if (asyncRequest.state == 1) {
                        DataInputStream dataInput = (DataInputStream) asyncRequest.result;
                        // Reads a single byte and closes the stream; the response content is not
                        // used.
                        dataInput.read();
                        dataInput.close();
                    }
                }
            }
        } catch (Exception exception) {
            // error reporting is best effort
        }
    }

    /**
     * Copies a width by height region of the display target starting at srcX, srcY into this
     * sprite's buffer at dstX, dstY, using width as the row stride; when readPixels returns null
     * nothing is written.
     */
    @Override
    final void GA(int dstX, int dstY, int width, int height, int srcX, int srcY) {
        drawRegionCount++;
        int[] pixels = displayTarget.readPixels(srcX, srcY, width, height);
        if (pixels != null) {
            for (int i = 0; i < pixels.length; i++) {
                // Each pixel passes through ColorUtils.applyAlpha with one fixed value before the
                // upload.
                pixels[i] = ColorUtils.applyAlpha(pixels[i], -16777216);
            }
            uploadPixels(dstX, dstY, width, height, pixels, 0, width);
        }
    }

    /**
     * Prints a "tele" command and sends it only when opcode is 48.
     */
    static final void sendTeleportCommand(int z, int localZ, int x, byte opcode) {
        teleportCount++;
        // x and localZ are split into a 64-unit block (>> 6) and the offset inside it (& 0x3f);
        // e.g. x 3205 gives block 50 and offset 5, since 50 * 64 + 5 = 3205. The order is z, x
        // block, localZ block, x offset, localZ offset.
        String command = "tele " + z + "," + (x >> 6) + "," + (localZ >> 6) + "," + (x & 0x3f) + "," + (localZ & 0x3f);
        System.out.println(command);
        if (opcode == 48) {
            ConfigKeyTable.sendCommandPacket(true, command, -72, false);
        }
    }

    /**
     * Draws the sprite at its source size while binding the target's otherBuffer as a second
     * texture whose coordinates start at (x - alignment, y - heightOffset) over the sprite's area.
     * Afterwards it unbinds that texture, restores cull mode, test modes and slotB, and flushes
     * again.
     */
    @Override
    final void drawMasked(int x, int y, CacheBase target, int alignment, int heightOffset) {
        renderCount++;
        TextureSpanMask texture = (TextureSpanMask) target;
        // Padding is added before both the quad placement and the second texture's offset, so both
        // use the padded position.
        y += paddingTop;
        x += paddingLeft;
        // This local shadows the field: from here the bare name is the target's buffer and
        // this.spriteBuffer is the sprite's own, so the two must not be swapped.
        PlanarTexture spriteBuffer = texture.otherBuffer;
        this.spriteBuffer.bind(TextureSource.texturedProgram, (byte) 88);
        this.displayTarget.pushState(70);
        this.displayTarget.bindTexture(this.spriteBuffer, -2);
        this.displayTarget.setFilter(126, 1);
        this.displayTarget.setWrap(1, 1);
        TransformMatrix surface = this.displayTarget.createSurface((byte) -47);
        surface.setScale(this.sourceHeight, 0.0F, (byte) 123, this.sourceWidth);
        surface.G(x, y, 0);
        this.displayTarget.setDepthEnabled(false);
        this.displayTarget.acquireSurface((byte) -26).setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setCullMode(1, -26328);
        this.displayTarget.bindTexture(spriteBuffer, -2);
        this.displayTarget.setTestModes(false, PathStep.clientState, PlayerListUtils.clientState);
        this.displayTarget.setShaderSlot(ShaderSlotHolder.slotA, 0, -123);
        TransformMatrix targetSurface = this.displayTarget.acquireSurface((byte) -26);
        targetSurface.setScale(spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, spriteBuffer.normalizeU(31688, this.sourceWidth));
        targetSurface.translateBy(spriteBuffer.normalizeU(31688, x + -alignment), -65, spriteBuffer.normalizeV(y + -heightOffset, -17968), 0.0F);
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setDrawMode(2);
        this.displayTarget.flushBatch(-9396);
        this.displayTarget.setShaderSlot(SecondaryShaderSlotHolder.slotB, 0, -60);
        this.displayTarget.setTestModes(false, PathStep.clientState, PathStep.clientState);
        this.displayTarget.bindTexture(null, -2);
        this.displayTarget.setCullMode(0, -26328);
        this.displayTarget.flushBatch(-9396);
    }

    /**
     * Builds a sprite set and its data for each of three ids (RenderPipeline.stateMode,
     * InputStreamHelper.p12FullId, WorldMapLabels.b12FullId) and stores them in static holders.
     */
    static final void loadSpriteSets(DisplayTarget displayTarget, byte i) {
        SpriteCacheA.spriteSetStateA = SpriteSetFactory.createSpriteSet(true, displayTarget, RenderPipeline.stateMode, (byte) 40);
        loadCount++;
        CacheBaseState.spriteSetDataA = PlayerSlot.createSpriteSetData(displayTarget, RenderPipeline.stateMode, true);
        GlStateUtil.spriteSetStateB = SpriteSetFactory.createSpriteSet(true, displayTarget, InputStreamHelper.p12FullId, (byte) 40);
        // When i is 42 or less, resetCaches runs between the second set and its data, which clears
        // launchConfig and cacheNode.
        if (i <= 42) {
            resetCaches(-59);
        }
        OpcodeTableData.spriteSetDataB = PlayerSlot.createSpriteSetData(displayTarget, InputStreamHelper.p12FullId, true);
        SpriteStateHolder.spriteSetStateC = SpriteSetFactory.createSpriteSet(true, displayTarget, WorldMapLabels.b12FullId, (byte) 40);
        SecondaryCacheHolder.spriteSetDataC = PlayerSlot.createSpriteSetData(displayTarget, WorldMapLabels.b12FullId, true);
    }

    /**
     * Full height including padding: subtracting the negated bottom adds it, so top 4, source 20
     * and bottom 6 give 30.
     */
    @Override
    final int b() {
        getFullHeightCount++;
        return this.paddingTop + (this.sourceHeight - -this.paddingBottom);
    }

    /**
     * Does nothing unless DebugHolder.enabled. It then may run a script and writes the component's
     * uid into a new outgoing packet, adding further fields only for action 30804.
     */
    static final void sendComponentPacket(InterfaceDefinition definition, int action) {
        sendPacketCount++;
        if (DebugHolder.enabled) {
            OutputStreamStats.sentCount++;
            if (definition.scriptArgs != null) {
                // For action 30804 the child index passed is -1 (30804 - 30805); a script runs
                // only when the component has scriptArgs and a child definition is found.
                InterfaceDefinition target = MatrixTransform.getChildDefinition(DirectionTables.unusedSlot, action - 30805, BufferPool.poolIndex);
                if (target != null) {
                    ScriptEnvironment script = new ScriptEnvironment();
                    script.component = definition;
                    script.target = target;
                    script.arguments = definition.scriptArgs;
                    ScriptRunner.run(script);
                }
            }
            ColourSpriteOperation.createPacket((byte) 118, SoundBank.outgoingOpcode);
            MapBaseX.outgoing.writeInt(definition.uid);
            // Only this action value appends the pool index, the slot and component indexes and
            // two cached static values; any other action sends the uid alone.
            if (action == 30804) {
                MapBaseX.outgoing.writeShortA(1464076016, BufferPool.poolIndex);
                MapBaseX.outgoing.writeLEShort(definition.slotIndex, action ^ 0x78ab);
                MapBaseX.outgoing.writeLEShortA(definition.componentIndex, 58);
                MapBaseX.outgoing.writeShortA(action ^ 0x57447ea4, ObjectDefinitionLoaderCache.cachedId);
                MapBaseX.outgoing.writeInt1((byte) 28, DirectionTables.unusedSlot);
            }
        }
    }

    /**
     * Draws the sprite at its source size with the top-left moved by the left and top padding;
     * color, scale and alpha go to setWrap, setFilter and setAlpha, and slotA is restored at the
     * end.
     */
    @Override
    final void I(int x, int y, int color, int alpha, int scale) {
        drawSpriteCount++;
        TransformMatrix surface = this.displayTarget.createSurface((byte) -45);
        TransformMatrix textureSurface = this.displayTarget.acquireSurface((byte) -26);
        x += this.paddingLeft;
        y += this.paddingTop;
        this.spriteBuffer.bind(TextureSource.texturedProgram, (byte) -121);
        this.displayTarget.pushState(-106);
        this.displayTarget.bindTexture(this.spriteBuffer, -2);
        this.displayTarget.setFilter(126, scale);
        this.displayTarget.setWrap(color, 1);
        this.displayTarget.setShaderSlot(ShaderState.slotC, 1, -96);
        this.displayTarget.setSlotVariant(ShaderState.slotC, 1, (byte) 115);
        this.displayTarget.setAlpha(alpha, (byte) 87);
        surface.setScale(this.sourceHeight, 0.0F, (byte) 123, this.sourceWidth);
        surface.G(x, y, 0);
        // Texture coordinates are sized from the source dimensions through normalizeU and
        // normalizeV, not from the buffer's own size.
        textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setDepthEnabled(false);
        this.displayTarget.setDrawMode(2);
        this.displayTarget.flushBatch(-9396);
        this.displayTarget.setShaderSlot(ShaderSlotHolder.slotA, 1, -82);
        this.displayTarget.setSlotVariant(ShaderSlotHolder.slotA, 1, (byte) 115);
    }

    /**
     * Stretches the sprite to width by height at x, y, where these describe the full padded box;
     * with padding the quad shrinks to the source part and shifts past the scaled padding.
     */
    @Override
    final void KA(int x, int y, int width, int height, int color, int alpha, int scale) {
        drawScaledCount++;
        TransformMatrix surface = this.displayTarget.createSurface((byte) -102);
        TransformMatrix textureSurface = this.displayTarget.acquireSurface((byte) -26);
        // plainProgram is used only when the buffer matches the source size on both axes;
        // otherwise texturedProgram.
        this.spriteBuffer.bind(!this.widthDiffers && !this.heightDiffers ? StreamHolder.plainProgram : TextureSource.texturedProgram, (byte) 76);
        this.displayTarget.pushState(91);
        this.displayTarget.bindTexture(this.spriteBuffer, -2);
        this.displayTarget.setFilter(127, scale);
        this.displayTarget.setWrap(color, 1);
        this.displayTarget.setShaderSlot(ShaderState.slotC, 1, -61);
        this.displayTarget.setSlotVariant(ShaderState.slotC, 1, (byte) 115);
        this.displayTarget.setAlpha(alpha, (byte) 115);
        textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
        if (this.hasPadding) {
            // scale the padded size down to the drawn pixels and move past the padding
            width = width * this.sourceWidth / this.QA();
            height = this.sourceHeight * height / this.b();
            // width already holds the drawn size here, so the left offset is the padding times the
            // scale. E.g. source width 20, padding 2 and 3, full width 25, requested 50: the drawn
            // width is 50 * 20 / 25 = 40 and x moves by 2 * 40 / 20 = 4. Each integer division
            // truncates.
            x += this.paddingLeft * width / this.sourceWidth;
            y += height * this.paddingTop / this.sourceHeight;
        }
        surface.setScale(height, 0.0F, (byte) 123, width);
        surface.G(x, y, 0);
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setDepthEnabled(false);
        this.displayTarget.setDrawMode(2);
        this.displayTarget.flushBatch(-9396);
        this.displayTarget.setShaderSlot(ShaderSlotHolder.slotA, 1, -71);
        this.displayTarget.setSlotVariant(ShaderSlotHolder.slotA, 1, (byte) 115);
    }

    /**
     * Full width including padding; e.g. left 2, source 20 and right 3 give 25. With zero source
     * width and no padding it is 0, and the integer division in KA then throws
     * ArithmeticException.
     */
    @Override
    final int QA() {
        getFullWidthCount++;
        return this.paddingRight + this.sourceWidth + this.paddingLeft;
    }

    /**
     * Stores the four sides as given, in the order left, top, right, bottom, and sets hasPadding
     * if any is nonzero; every later draw reads them, so a change applies from the next call.
     */
    @Override
    final void EA(int left, int top, int right, int bottom) {
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        this.paddingLeft = left;
        setPaddingCount++;
        this.hasPadding = this.paddingLeft != 0 || this.paddingTop != 0 || this.paddingRight != 0 || this.paddingBottom != 0;
    }

    @Override
    final void t(int textureIndex, int offset, int length) {
        updateCount++;
    }

    /**
     * Forwards to the buffer's uploadPixels with reordered arguments; srcX and srcY are the
     * placement inside this sprite's buffer, and GA passes its destination coordinates here.
     */
    private final void uploadPixels(int srcX, int srcY, int width, int height, int[] pixels, int override, int stride) {
        uploadCount++;
        this.spriteBuffer.uploadPixels(override, 27729, stride, srcY, pixels, height, srcX, width);
    }

    /**
     * Draws the sprite onto the parallelogram spanned from corner 1 by the edge to corner 2 and
     * the edge to corner 3, using plainProgram. A second texture from the target's otherBuffer
     * gets a matrix built from the quad's matrix, offset by -dstX, -dstY and scaled by the
     * buffer's normalized unit.
     */
    @Override
    final void drawTransformed(float x1, float y1, float x2, float y2, float x3, float y3, CacheBase target, int dstX, int dstY) {
        transformCount++;
        TransformMatrix surface = this.displayTarget.createSurface((byte) -116);
        TransformMatrix textureSurface = this.displayTarget.acquireSurface((byte) -26);
        PlanarTexture spriteBuffer = ((TextureSpanMask) target).otherBuffer;
        this.spriteBuffer.bind(StreamHolder.plainProgram, (byte) -81);
        this.displayTarget.pushState(26);
        this.displayTarget.bindTexture(this.spriteBuffer, -2);
        this.displayTarget.setFilter(120, 1);
        this.displayTarget.setWrap(1, 1);
        if (this.hasPadding) {
            // With padding, the edge toward corner 2 scales by source over full width and the edge
            // toward corner 3 by source over full height, e.g. 20 / 25 = 0.8, and the origin term
            // includes the top-left padding.
            float widthScale = (float) this.sourceWidth / this.QA();
            float heightScale = (float) this.sourceHeight / this.b();
            surface.setComponents(heightScale * (y3 - y1), heightScale * (-x1 + x3), widthScale * (x2 - x1), 0.0F, 0.0F, (byte) -122, 0.0F, 1.0F, 0.0F, (-y1 + y2) * widthScale);
            surface.translateBy(widthScale * (this.paddingLeft + x1), -96, heightScale * (this.paddingTop + y1), 0.0F);
        } else {
            surface.setComponents(-y1 + y3, x3 - x1, -x1 + x2, 0.0F, 0.0F, (byte) 18, 0.0F, 1.0F, 0.0F, y2 - y1);
            surface.translateBy(x1, -78, y1, 0.0F);
        }
        textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setCullMode(1, -26328);
        this.displayTarget.bindTexture(spriteBuffer, -2);
        this.displayTarget.setTestModes(false, PathStep.clientState, PlayerListUtils.clientState);
        this.displayTarget.setShaderSlot(ShaderSlotHolder.slotA, 0, -98);
        TransformMatrix targetSurface = this.displayTarget.acquireSurface((byte) -26);
        targetSurface.la(surface);
        targetSurface.G(-dstX, -dstY, 0);
        targetSurface.scaleBy(spriteBuffer.normalizeV(1.0F, -17968), 1.0F, (byte) 73, spriteBuffer.normalizeU(31688, 1.0F));
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setDepthEnabled(false);
        this.displayTarget.setDrawMode(2);
        this.displayTarget.flushBatch(-9396);
        this.displayTarget.setShaderSlot(SecondaryShaderSlotHolder.slotB, 0, -84);
        this.displayTarget.setTestModes(false, PathStep.clientState, PathStep.clientState);
        this.displayTarget.bindTexture(null, -2);
        this.displayTarget.setCullMode(0, -26328);
        this.displayTarget.flushBatch(-9396);
    }

    /**
     * Source width without padding, unlike QA.
     */
    @Override
    final int AA() {
        getSourceWidthCount++;
        return this.sourceWidth;
    }

    /**
     * cacheNode and launchConfig both end null whatever b is.
     */
    public static void resetCaches(int b) {
        if (b != 1) {
            cacheNode = null;
        }
        launchConfig = null;
        cacheNode = null;
    }

    /**
     * Source height without padding, unlike b.
     */
    @Override
    final int a() {
        getSourceHeightCount++;
        return this.sourceHeight;
    }

    /**
     * Draws the sprite onto the parallelogram given by corner 1, the top-edge corner 2 and the
     * left-edge corner 3, which describe the padded box; state setup and slotA restoration match
     * KA.
     */
    @Override
    final void sa(float x1, float y1, float x2, float y2, float x3, float y3, int color, int alpha, int scale) {
        drawClippedCount++;
        TransformMatrix surface = this.displayTarget.createSurface((byte) -28);
        TransformMatrix textureSurface = this.displayTarget.acquireSurface((byte) -26);
        this.spriteBuffer.bind(!this.widthDiffers && !this.heightDiffers ? StreamHolder.plainProgram : TextureSource.texturedProgram, (byte) 85);
        this.displayTarget.pushState(30);
        this.displayTarget.bindTexture(this.spriteBuffer, -2);
        this.displayTarget.setFilter(126, scale);
        this.displayTarget.setWrap(color, 1);
        this.displayTarget.setShaderSlot(ShaderState.slotC, 1, -108);
        this.displayTarget.setSlotVariant(ShaderState.slotC, 1, (byte) 115);
        this.displayTarget.setAlpha(alpha, (byte) 93);
        if (this.hasPadding) {
            // move the three corners inwards by the padding along both edges
            float fullWidth = this.QA();
            float fullHeight = this.b();
            // Steps are per padded pixel along each edge and come from the unmodified corners, so
            // every offset must be computed before any corner is reassigned.
            float widthStepX = (x2 - x1) / fullWidth;
            float widthStepY = (-y1 + y2) / fullWidth;
            float heightStepX = (x3 - x1) / fullHeight;
            float heightStepY = (-y1 + y3) / fullHeight;
            float topOffsetX = heightStepX * this.paddingTop;
            float topOffsetY = heightStepY * this.paddingTop;
            float leftOffsetX = widthStepX * this.paddingLeft;
            float leftOffsetY = widthStepY * this.paddingLeft;
            float rightOffsetX = -widthStepX * this.paddingRight;
            float rightOffsetY = -widthStepY * this.paddingRight;
            // E.g. corners (0,0), (25,0), (0,30) with padding left 2, right 3, top 4, bottom 6 and
            // a 20 by 20 source give steps of 1 along each edge, so the corners become (2,4),
            // (22,4) and (2,24), a 20 by 20 quad.
            x3 = this.paddingBottom * -heightStepX + (x3 + leftOffsetX);
            float bottomOffsetY = this.paddingBottom * -heightStepY;
            x2 = x2 + rightOffsetX + topOffsetX;
            y2 = topOffsetY + (rightOffsetY + y2);
            y1 = topOffsetY + (leftOffsetY + y1);
            x1 = leftOffsetX + x1 + topOffsetX;
            y3 = leftOffsetY + y3 + bottomOffsetY;
        }
        surface.setComponents(y3 - y1, -x1 + x3, -x1 + x2, 0.0F, 0.0F, (byte) 46, 0.0F, 1.0F, 0.0F, y2 - y1);
        surface.translateBy(x1, -91, y1, 0.0F);
        textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
        this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
        this.displayTarget.setDepthEnabled(false);
        this.displayTarget.setDrawMode(2);
        this.displayTarget.flushBatch(-9396);
        this.displayTarget.setShaderSlot(ShaderSlotHolder.slotA, 1, -70);
        this.displayTarget.setSlotVariant(ShaderSlotHolder.slotA, 1, (byte) 115);
    }

    /**
     * Fills width by height at x, y with repeats of the sprite, each repeat taking the full padded
     * size while only the source part is drawn; the last row and column are cut short, not
     * squeezed.
     */
    @Override
    final void ba(int x, int y, int width, int height, int color, int alpha, int scale) {
        tiledCount++;
        TransformMatrix surface = this.displayTarget.createSurface((byte) -47);
        TransformMatrix textureSurface = this.displayTarget.acquireSurface((byte) -26);
        this.spriteBuffer.bind(TextureSource.texturedProgram, (byte) 63);
        this.displayTarget.pushState(-122);
        this.displayTarget.bindTexture(this.spriteBuffer, -2);
        this.displayTarget.setFilter(120, scale);
        this.displayTarget.setWrap(color, 1);
        this.displayTarget.setShaderSlot(ShaderState.slotC, 1, -106);
        this.displayTarget.setSlotVariant(ShaderState.slotC, 1, (byte) 115);
        this.displayTarget.setAlpha(alpha, (byte) 98);
        // the texture repeats by itself along an axis only when it has no padding on that axis
        boolean repeatY = this.canTileY && this.paddingTop == 0 && this.paddingBottom == 0;
        boolean repeatX = this.canTileX && this.paddingLeft == 0 && this.paddingRight == 0;
        // Both axes repeat: one quad covers the whole area, with texture coordinates sized to
        // width and height rather than the source size.
        if (repeatX & repeatY) {
            textureSurface.setScale(this.spriteBuffer.normalizeV(height, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, width));
            surface.setScale(height, 0.0F, (byte) 123, width);
            surface.G(x, y, 0);
            this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
            this.displayTarget.setDepthEnabled(false);
            this.displayTarget.setDrawMode(2);
        } else if (repeatX) {
            int bottom = y - -height;
            int fullHeight = this.b();
            textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, width));
            this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
            int yPos = y - -this.paddingTop;
            int rowEnd = this.sourceHeight + yPos;
            // A row is drawn whole only while it ends at or before bottom; stepping by the full
            // height leaves the bottom and next top padding empty.
            while (bottom >= rowEnd) {
                surface.setScale(this.sourceHeight, 0.0F, (byte) 123, width);
                surface.G(x, yPos, 0);
                this.displayTarget.setDepthEnabled(false);
                rowEnd += fullHeight;
                yPos += fullHeight;
                this.displayTarget.setDrawMode(2);
            }
            // yPos is the top of the first row that did not fit; when the area ends inside a
            // padding gap it is already past bottom and nothing more is drawn.
            if (yPos < bottom) {
                int remainingHeight = -yPos + bottom;
                // The partial row's texture height is also remainingHeight, so the sprite is
                // cropped rather than squashed.
                textureSurface.setScale(this.spriteBuffer.normalizeV(remainingHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, width));
                this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
                surface.setScale(remainingHeight, 0.0F, (byte) 123, width);
                surface.G(x, yPos, 0);
                this.displayTarget.setDepthEnabled(false);
                this.displayTarget.setDrawMode(2);
            }
        } else if (repeatY) {
            int right = x + width;
            int fullWidth = this.QA();
            textureSurface.setScale(this.spriteBuffer.normalizeV(height, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
            this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
            int xPos = x - -this.paddingLeft;
            for (int columnEnd = this.sourceWidth + xPos; columnEnd <= right; columnEnd += fullWidth) {
                surface.setScale(height, 0.0F, (byte) 123, this.sourceWidth);
                surface.G(xPos, y, 0);
                this.displayTarget.setDepthEnabled(false);
                xPos += fullWidth;
                this.displayTarget.setDrawMode(2);
            }
            if (right > xPos) {
                int remainingWidth = right - xPos;
                textureSurface.setScale(this.spriteBuffer.normalizeV(height, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, remainingWidth));
                this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
                surface.setScale(height, 0.0F, (byte) 123, remainingWidth);
                surface.G(xPos, y, 0);
                this.displayTarget.setDepthEnabled(false);
                this.displayTarget.setDrawMode(2);
            }
        } else {
            int bottom = height + y;
            int right = x - -width;
            int fullWidth = this.QA();
            int fullHeight = this.b();
            int yPos = y - -this.paddingTop;
            for (int rowEnd = yPos - -this.sourceHeight; bottom >= rowEnd; rowEnd += fullHeight) {
                // The texture scale is reset for each row because the cropped column at the
                // previous row's end changed it.
                textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
                this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
                int xPos = this.paddingLeft + x;
                int columnEnd = this.sourceWidth + xPos;
                while (right >= columnEnd) {
                    surface.setScale(this.sourceHeight, 0.0F, (byte) 123, this.sourceWidth);
                    surface.G(xPos, yPos, 0);
                    this.displayTarget.setDepthEnabled(false);
                    columnEnd += fullWidth;
                    xPos += fullWidth;
                    this.displayTarget.setDrawMode(2);
                }
                if (right > xPos) {
                    int remainingWidth = -xPos + right;
                    textureSurface.setScale(this.spriteBuffer.normalizeV(this.sourceHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, remainingWidth));
                    this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
                    surface.setScale(this.sourceHeight, 0.0F, (byte) 123, remainingWidth);
                    surface.G(xPos, yPos, 0);
                    this.displayTarget.setDepthEnabled(false);
                    this.displayTarget.setDrawMode(2);
                }
                yPos += fullHeight;
            }
            if (yPos < bottom) {
                int remainingHeight = bottom + -yPos;
                textureSurface.setScale(this.spriteBuffer.normalizeV(remainingHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, this.sourceWidth));
                this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
                int xPos = this.paddingLeft + x;
                for (int columnEnd = xPos - -this.sourceWidth; right >= columnEnd; columnEnd += fullWidth) {
                    surface.setScale(remainingHeight, 0.0F, (byte) 123, this.sourceWidth);
                    surface.G(xPos, yPos, 0);
                    this.displayTarget.setDepthEnabled(false);
                    xPos += fullWidth;
                    this.displayTarget.setDrawMode(2);
                }
                if (xPos < right) {
                    int remainingWidth = -xPos + right;
                    textureSurface.setScale(this.spriteBuffer.normalizeV(remainingHeight, -17968), 1.0F, (byte) 123, this.spriteBuffer.normalizeU(31688, remainingWidth));
                    this.displayTarget.setBlendState(BlendState.defaultFactor, (byte) -6);
                    surface.setScale(remainingHeight, 0.0F, (byte) 123, remainingWidth);
                    surface.G(xPos, yPos, 0);
                    this.displayTarget.setDepthEnabled(false);
                    this.displayTarget.setDrawMode(2);
                }
            }
        }
        // One flush after all quads of whichever branch ran, then slotA is restored.
        this.displayTarget.flushBatch(-9396);
        this.displayTarget.setShaderSlot(ShaderSlotHolder.slotA, 1, -72);
        this.displayTarget.setSlotVariant(ShaderSlotHolder.slotA, 1, (byte) 115);
    }

    /**
     * Creates an empty width by height buffer, in SpriteCacheB.format when alternateFormat is set
     * and SpriteCacheA.format otherwise, then compares the buffer's size with the source size to
     * set the differs and tiling flags.
     */
    GpuSprite(AcceleratedToolkit displayTarget, int width, int height, boolean alternateFormat) {
        this.paddingLeft = 0;
        this.sourceHeight = height;
        this.displayTarget = displayTarget;
        this.sourceWidth = width;
        this.spriteBuffer = displayTarget.createSpriteBuffer(width, SpriteBlendMode.defaultMode, 106, height, !alternateFormat ? SpriteCacheA.format : SpriteCacheB.format);
        // The flags record whether the created buffer's size equals the requested one; draws size
        // texture coordinates from the source either way.
        this.widthDiffers = this.sourceWidth != this.spriteBuffer.getWidth(1994);
        this.heightDiffers = this.sourceHeight != this.spriteBuffer.getHeight(8281);
        this.canTileX = !this.widthDiffers && this.spriteBuffer.isNormalized(30117);
        this.canTileY = !this.heightDiffers && this.spriteBuffer.isNormalized(30117);
    }

    /**
     * Creates the buffer from pixels starting at pixelOffset with scanLength values per row, and
     * derives the same flags as the other constructor.
     */
    GpuSprite(AcceleratedToolkit displayTarget, int width, int height, int[] pixels, int pixelOffset, int scanLength) {
        this.paddingLeft = 0;
        this.displayTarget = displayTarget;
        this.sourceWidth = width;
        this.sourceHeight = height;
        this.spriteBuffer = displayTarget.createSpriteBufferFromPixels(pixels, this.sourceHeight, scanLength, this.sourceWidth, false, 0, pixelOffset);
        this.widthDiffers = !(this.sourceWidth == this.spriteBuffer.getWidth(1994));
        this.heightDiffers = !(this.spriteBuffer.getHeight(8281) == this.sourceHeight);
        this.canTileX = !this.widthDiffers && this.spriteBuffer.isNormalized(30117);
        this.canTileY = !this.heightDiffers && this.spriteBuffer.isNormalized(30117);
    }
}
