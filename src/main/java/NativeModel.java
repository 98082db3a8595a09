/**
 * Represents a 3D model whose geometry is held by native code, and keeps Java copies only of its
 * path-step and blend-state attachments. The template constructor packs the template's attachment
 * and emitter records into flat int arrays and passes them with all geometry arrays to native za.
 * The bare constructor only calls native HA. Merging, copying, hit testing and bounds work are
 * delegated to renderer.currentThreadState(). updateAttachments reads results back through
 * SoftwareRasterizer.scratchInts, and bounds work goes through the shared static
 * SoftwareRasterizer.hitResults, so each of those arrays is read immediately after the call that
 * fills it.
 */
final class NativeModel extends Model implements NativeObject {

    /**
     * Shared with the template rather than cloned: the constructor assigns the template's array,
     * and updateAttachments writes world positions into these same objects. It stays null for the
     * bare constructor.
     */
    CameraBlendState[] blendStates;
    /**
     * Source of currentThreadState(), which carries out merge, copy, containsPoint, the bounds
     * calls and the vertex read-back for this model.
     */
    private SoftwareRasterizer renderer;
    /**
     * Same array as template.pathSteps; updateAttachments overwrites nine fields of each step, so
     * the template's steps change too.
     */
    PathStep[] pathSteps;
    private TextureSource frameContext;
    long nativeid;

    @Override
    final native int ZA();

    @Override
    final native void OA(int x, int y, SceneRenderer primary, SceneRenderer secondary, int offset, int length,
                         int flags);

    @Override
    final native void Y();

    @Override
    final native int EA();

    @Override
    final native boolean Q();

    @Override
    final native void D(int i);

    private final native void za(SoftwareRasterizer renderer, TextureSource textureSource, int vertexCount,
                                 int usedVertexCount, int[] vertexX, int[] vertexY, int[] vertexZ,
                                 int[] vertexLabels, short[] vertexFlags, int faceCount, short[] faceA,
                                 short[] faceB, short[] faceC, byte[] faceTypes, byte[] facePriorities,
                                 byte[] faceAlphas, byte[] faceTextureIndices, short[] faceTextures,
                                 short[] faceColours, int[] faceLabels, byte defaultPriority,
                                 short[] faceMaterials, int textureCount, byte[] textureTypes,
                                 short[] texturePointP, short[] texturePointM, short[] texturePointN,
                                 int[] textureScaleX, int[] textureScaleY, int[] textureScaleZ,
                                 byte[] textureRotations, byte[] textureDirections, int[] textureSpeeds,
                                 int[] textureTransU, int[] textureTransV, int[] attachmentData,
                                 int pathStepCount, int blendStateCount, int functionMask, int featureMask,
                                 int ambient, int contrast, int[] emitterData);

    private final native void HA(SoftwareRasterizer renderer);

    @Override
    final native int ha();

    @Override
    final CameraBlendState[] getBlendStates() {
        return this.blendStates;
    }

    /**
     * Runs on the calling thread's state object; the flag and offsets pass through unchanged.
     */
    @Override
    final void merge
            (Model other, int x, int y, int z, boolean flag) {
        this.renderer.currentThreadState().o
                (this, other, x, y, z, flag);
    }

    @Override
    final native void va(int i);

    @Override
    final native void l(int x, int y, int z);

    @Override
    final native void UA(short from, short to);

    @Override
    final native void v(int i);

    @Override
    final native int M();

    /**
     * Fills vertexData for surface rs by way of the thread state; updateAttachments relies on it
     * having written every slot it then reads.
     */
    private final void applyVertexData(int[] vertexData, RenderSurface rs) {
        this.renderer.currentThreadState().JA(this, vertexData, rs);
    }

    @Override
    final PathStep[] getPathSteps() {
        return this.pathSteps;
    }

    @Override
    final native int LA();

    @Override
    final native void I(int i);

    @Override
    final native void P();

    final native void L(NativeModel first, NativeModel second, int offset, boolean copyFirst, boolean copySecond);

    /**
     * Whatever selectBuffer returns for this slot, flags and share setting is handed back as the
     * copy.
     */
    @Override
    final Model copy(byte slot, int flags, boolean share) {
        return (this.renderer.currentThreadState().selectBuffer(this, slot, flags, share));
    }

    @Override
    public final native void H(boolean bool);

    @Override
    final boolean isNativeBacked() {
        return true;
    }

    @Override
    final native void AA(int i);

    @Override
    final native void E
            (int type, int[] labels, int x, int y, int z, int scale, boolean flag);

    @Override
    final native void ka(short from, short to);

    @Override
    final native int u();

    @Override
    final native int F();

    @Override
    final native void V(int i);

    /**
     * Intentionally empty: offsets are not applied through this Java path for native models.
     */
    @Override
    final void applyOffsets(int x, int y, int z, int scale) {
    }

    @Override
    final native int h();

    @Override
    final native int DA();

    @Override
    final native NativeMesh Z(NativeMesh mesh);

    /**
     * Same shape as computeScreenBounds, with an extra depth value forwarded to the thread state's
     * N.
     */
    @Override
    final void computeScreenBoundsAt(RenderSurface renderSurface, LightingState bounds, int mode, int depth) {
        // A null bounds passes a null results array, so only the side effects of N happen and
        // nothing is read back.
        if (bounds == null)
            this.renderer.currentThreadState().N(this, renderSurface, null, mode, depth);
        else {
            // Clears the hit slot first; if N leaves slot 5 untouched, bounds.hit reads false
            // instead of a hit left over from an earlier call on the shared array.
            SoftwareRasterizer.hitResults[5] = 0;
            this.renderer.currentThreadState().N
                    (this, renderSurface, SoftwareRasterizer.hitResults, mode, depth);
            // Slots 0 to 4 hold start X, start Y, end X, end Y and radius in that order; any other
            // call on hitResults between N and these reads would overwrite them.
            bounds.startX = SoftwareRasterizer.hitResults[0];
            bounds.startY = SoftwareRasterizer.hitResults[1];
            bounds.endX = SoftwareRasterizer.hitResults[2];
            bounds.endY = SoftwareRasterizer.hitResults[3];
            bounds.radius = SoftwareRasterizer.hitResults[4];
            bounds.hit = SoftwareRasterizer.hitResults[5] != 0;
        }
    }

    @Override
    final native void ia(int i);

    @Override
    final native void m(int x, int y, int z);

    @Override
    protected final void finalize() {
        if (this.nativeid != 0L)
            CallbackQueue.submit((byte) 89, this);
    }

    /**
     * Fills a LightingState from the thread state's w result; a null bounds runs w without reading
     * anything back.
     */
    @Override
    final void computeScreenBounds(RenderSurface renderSurface, LightingState bounds, int mode) {
        if (bounds == null)
            this.renderer.currentThreadState().w(this, renderSurface, null, mode);
        else {
            // Reset before the call for the same reason as in computeScreenBoundsAt: a stale
            // nonzero slot 5 would otherwise read as a hit.
            SoftwareRasterizer.hitResults[5] = 0;
            this.renderer.currentThreadState().w
                    (this, renderSurface, SoftwareRasterizer.hitResults, mode);
            // Copies the five bound values and turns slot 5 into a boolean; for example results of
            // 10, 20, 110, 90, 40, 1 give startX 10, startY 20, endX 110, endY 90, radius 40, hit
            // true.
            bounds.startX = SoftwareRasterizer.hitResults[0];
            bounds.startY = SoftwareRasterizer.hitResults[1];
            bounds.endX = SoftwareRasterizer.hitResults[2];
            bounds.endY = SoftwareRasterizer.hitResults[3];
            bounds.radius = SoftwareRasterizer.hitResults[4];
            bounds.hit = SoftwareRasterizer.hitResults[5] != 0;
        }
    }

    @Override
    final boolean containsPoint
            (int x, int y, RenderSurface renderSurface, boolean precise) {
        return this.renderer.currentThreadState().a
                (this, x, y, renderSurface, precise);
    }

    @Override
    final native void ua(int x, int y, int z, int w);

    @Override
    final native int K();

    @Override
    final native void da
            (int type, int[] labels, int x, int y, int z, boolean flag,
             int mask, int[] extra);

    /**
     * Takes the attachment and emitter records from template, packs them into flat int arrays and
     * passes them to za together with every geometry and texture array of the template.
     */
    NativeModel
            (SoftwareRasterizer renderer, TextureSource frameContext, ModelTemplate template, int functionMask,
             int featureMask, int ambient, int contrast) {
        this.renderer = renderer;
        this.frameContext = frameContext;
        this.pathSteps = template.pathSteps;
        this.blendStates = template.blendStates;
        // A null array counts as zero entries, so a template without path steps or blend states
        // still builds empty attachment data.
        int pathStepCount =
                template.pathSteps == null ? 0 : (template.pathSteps.length);
        int blendStateCount =
                (template.blendStates == null ? 0
                        : template.blendStates.length);
        int offset = 0;
        // Three ints per path step followed by one int per blend state
        int[] attachmentData = new int[pathStepCount * 3 + blendStateCount];
        for (int index = 0; index < pathStepCount; index++) {
            attachmentData[offset++] = this.pathSteps[index].score;
            attachmentData[offset++] = this.pathSteps[index].gCost;
            attachmentData[offset++] = this.pathSteps[index].hCost;
        }
        for (int index = 0; index < blendStateCount; index++)
            attachmentData[offset++] = this.blendStates[index].vertexIndex;
        // Each emitter entry takes 8 ints in total: 7 in the first loop and its face index in the
        // second.
        int emitterCount =
                template.tileMinEntries == null ? 0 : (template.tileMinEntries.length);
        // Layout is every entry's 7-value block first, then all face indices; with 2 entries,
        // slots 0 to 13 hold the two blocks and slots 14 and 15 hold their face indices.
        int[] emitterData = new int[emitterCount * 8];
        int emitterOffset = 0;
        for (int index = 0; index < emitterCount; index++) {
            TileMinX entry = template.tileMinEntries[index];
            // Each entry's definitionId is resolved to a SequenceFrame, whose spread, range,
            // colour and global values fill the block after the entry's uid.
            SequenceFrame definition = DefinitionLookup
                    .lookup(entry.definitionId, (byte) 111);
            emitterData[emitterOffset++] = entry.uid;
            emitterData[emitterOffset++] = definition.spreadMin;
            emitterData[emitterOffset++] = definition.spreadMax;
            emitterData[emitterOffset++] = definition.rangeBottom;
            emitterData[emitterOffset++] = definition.rangeTop;
            emitterData[emitterOffset++] = definition.colour;
            // global is encoded as -1 for true and 0 for false.
            emitterData[emitterOffset++] = definition.global ? -1 : 0;
        }
        // Runs separately so the face indices land after all the 7-int blocks rather than
        // interleaved with them.
        for (int index = 0; index < emitterCount; index++) {
            TileMinX entry = template.tileMinEntries[index];
            emitterData[emitterOffset++] = entry.faceIndex;
        }
        // The argument order must match za's declared parameter order; the counts pathStepCount
        // and blendStateCount tell it how to split attachmentData.
        this.za(this.renderer, this.frameContext, template.vertexCount, template.usedVertexCount,
                template.vertexX, template.vertexY,
                template.vertexZ, template.vertexLabels,
                template.vertexFlags, template.faceCount, template.faceA,
                template.faceB, template.faceC,
                template.faceTypes, template.facePriorities,
                template.faceAlphas, template.faceTextureIndices,
                template.faceTextures, template.faceColours,
                template.faceLabels, template.defaultPriority,
                template.faceMaterials, template.textureCount, template.textureTypes,
                template.texturePointP, template.texturePointM,
                template.texturePointN, template.textureScaleX,
                template.textureScaleY, template.textureScaleZ,
                template.textureRotations, template.textureDirections,
                template.textureSpeeds, template.textureTransU,
                template.textureTransV, attachmentData, pathStepCount, blendStateCount, functionMask,
                featureMask, ambient, contrast,
                emitterData);
    }

    /**
     * Leaves pathSteps and blendStates null, so getPathSteps and getBlendStates return null and
     * updateAttachments skips both loops.
     */
    NativeModel(SoftwareRasterizer renderer) {
        this.renderer = renderer;
        this.frameContext = null;
        this.HA(this.renderer);
    }

    /**
     * Empty: unloading needs no Java-side work for this class.
     */
    @Override
    final void unload() {
    }

    @Override
    final void render(RenderSurface surface, LightingState bounds, int flags) {
        // The null second argument is passed straight to drawModel with this model, the surface,
        // bounds and flags.
        this.renderer.drawModel(this, null, surface, bounds, flags);
    }

    @Override
    final void updateAttachments(RenderSurface rs) {
        // Fills the shared scratchInts array for surface rs; the loops below then read it with a
        // single running index i that never resets between the two loops.
        this.applyVertexData(SoftwareRasterizer.scratchInts, rs);
        int i = 0;
        if (this.pathSteps != null) {
            // Consumes 9 ints per path step, in the order the assignments below read them.
            for (int index = 0; index < this.pathSteps.length; index++) {
                PathStep step = this.pathSteps[index];
                step.offsetA = SoftwareRasterizer.scratchInts[i++];
                step.cost = SoftwareRasterizer.scratchInts[i++];
                step.heapIndex
                        = SoftwareRasterizer.scratchInts[i++];
                step.flags = SoftwareRasterizer.scratchInts[i++];
                step.offsetB
                        = SoftwareRasterizer.scratchInts[i++];
                step.nodeX
                        = SoftwareRasterizer.scratchInts[i++];
                step.nodeZ
                        = SoftwareRasterizer.scratchInts[i++];
                step.nodeY
                        = SoftwareRasterizer.scratchInts[i++];
                step.depth
                        = SoftwareRasterizer.scratchInts[i++];
            }
        }
        // Blend states follow directly after the path-step data, 3 ints each; with 2 steps and 1
        // blend state, steps use slots 0 to 17 and the blend state's world X, Y and Z come from
        // slots 18, 19 and 20.
        if (this.blendStates != null) {
            for (int index = 0; index < this.blendStates.length; index++) {
                CameraBlendState state = this.blendStates[index];
                CameraBlendState target = state;
                // World coordinates go to the linked state when there is one, while the transform
                // below always belongs to the state itself.
                if (state.linked != null)
                    target = state.linked;
                // An existing transform is updated from rs through la; otherwise a fresh copy of
                // rs is stored, so each blend state holds its own transform object after the first
                // update.
                if (state.transform != null)
                    state.transform.la(rs);
                else
                    state.transform = rs.copySurface();
                target.worldX
                        = SoftwareRasterizer.scratchInts[i++];
                target.worldY
                        = SoftwareRasterizer.scratchInts[i++];
                target.worldZ
                        = SoftwareRasterizer.scratchInts[i++];
            }
        }
    }
}
