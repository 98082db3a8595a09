/**
 * Projects a grid of terrain tiles through a 14-bit fixed-point camera matrix and passes the
 * resulting triangles to a per-thread TriangleRasterizer; it can also paint the same grid as flat
 * top-down squares. markVisible copies the CameraMatrix terms into inherited fields and resets
 * cachedKey, then calls markDirty for each marked, in-bounds tile of a square window. markDirty
 * draws that tile with drawGroundTile when groundQuads exists, otherwise with drawSimpleTile.
 * computeVisibility draws a rectangular region top-down through drawGroundMinimap or
 * drawSimpleMinimap, choosing between the same two data sets. The static drawBorderBox,
 * resetHistory and resetCaches touch only shared static state.
 */
final class FullTileRenderer extends AbstractGround {

    /**
     * Thirty-four slots shared by every instance because the field is static. resetCaches,
     * drawBorderBox, drawSimpleMinimap and drawGroundMinimap may replace the whole field with
     * null, not just clear its slots.
     */
    static CachedFileBuffer[] cachedBuffers = new CachedFileBuffer[34];

    /**
     * Drops the whole cachedBuffers array. For any mode other than -7 it also sets idleTimeout to
     * 90; with mode -7, idleTimeout keeps whatever value it had.
     */
    public static void resetCaches(byte mode) {
        cachedBuffers = null;
        if (mode != -7)
            idleTimeout = 90;
    }

    /**
     * Draws ground cell (a, y) in perspective. a is the tile X index and y the tile Z index. c,
     * restore and b receive per-vertex screen X, screen Y and depth, and fog receives per-vertex
     * fog amounts from 0 to 255. A groundQuads cell is split along its B–D diagonal into two
     * triangles; a null cell falls back to the modelBuffers triangle list. skip_border selects
     * height fog, which both fogs vertices and lowers them by their shade values. The camera
     * fields read here are the ones markVisible loads.
     */
    private final void drawGroundTile(int y, int restore[], TriangleRasterizer rasterizer,

                                      int fog[], int a, int c[],

                                      boolean skip_border, boolean fix, int b[]) {

        groundDrawCount++;

        // May be null; a null cell is handled by the modelBuffers branch further down rather than
        // skipped.
        GroundQuadGrid tile = groundQuads[a][y];

        // The only call in this class passes false; with true the method draws nothing at all.
        if (!fix) {

            if (tile != null) {
                // Flag bit 2 hides the quad entirely; such a cell does not fall back to
                // modelBuffers.
                if ((tile.flags & 2) == 0) {

                    // Corner layout used throughout: A=(x0,z0), B=(x1,z0), C=(x1,z1), D=(x0,z1),
                    // in world units of size per tile. For example, a=3, y=5 and size 512 give
                    // x0=1536, x1=2048, z0=2560, z1=3072.
                    int x0 = a * size;

                    int x1 = x0 + size;

                    int z0 = size * y;

                    int z1 = z0 + size;

                    // Each corner's fog starts at zero. A corner therefore stays unfogged when
                    // lighting is off or when it lies within farLimit.
                    int fa = 0, fb = 0, fc = 0, fd = 0;

                    int depthA, depthB, depthC, depthD;
                    int viewXA, viewYA, screenXA, screenYA;
                    int viewXB, viewYB, screenXB, screenYB;
                    int viewXC, viewYC, screenXC, screenYC;
                    int viewXD, viewYD, screenXD, screenYD;

                    // Flag bit 1 marks a flat quad, projected from tileHeights[a][y] alone. With
                    // skip_border set even flat quads take the four-corner path below, because fog
                    // may lower each corner by a different amount.
                    if ((tile.flags & 1) != 0 && !skip_border) {

                        // A flat quad reads one height for all four corners, so the height
                        // products with the depth, screen-X and screen-Y terms are computed once
                        // and shared.
                        int height = tileHeights[a][y];

                        // A cachedKey other than -1 forces the same depth on all four corners and
                        // skips every near-clip test. markVisible sets it to -1, which gives
                        // per-corner depths.
                        if (cachedKey != -1) {
                            depthD = depthC = depthB = depthA = cachedKey;
                        } else {

                            // Depth is the camera's depth row applied to (x, height, z) in 14-bit
                            // fixed point, plus renderFlagsEx. Example: tileSetId 0, colourTint 0,
                            // shadowStrength 16384 (1.0) and renderFlagsEx -100 with z0 2560 give
                            // depthA = 2560 - 100 = 2460.
                            int heightZ = height * colourTint;

                            depthA = renderFlagsEx + (tileSetId * x0 + heightZ + z0 * shadowStrength >> 14);

                            // Any corner at or in front of nearClip rejects the whole tile through
                            // return; there is no partial clipping. The perspective divides below
                            // therefore only see depths beyond nearClip on this path.
                            if (depthA <= displayTarget.nearClip) return;

                            depthB = (heightZ + (x1 * tileSetId + z0 * shadowStrength) >> 14) + renderFlagsEx;

                            if (displayTarget.nearClip >= depthB) return;

                            depthC = (shadowStrength * z1 + heightZ + tileSetId * x1 >> 14) + renderFlagsEx;

                            if (displayTarget.nearClip >= depthC) return;

                            depthD = (heightZ + x0 * tileSetId + z1 * shadowStrength >> 14) + renderFlagsEx;
                            if (depthD <= displayTarget.nearClip) return;

                        }

                        // Each corner's fog is its depth past farLimit, clamped to 255. Example:
                        // farLimit 3000 with depthA 3100 gives fa 100, depthA 3400 gives 255, and
                        // depthA 2900 leaves fa at 0.
                        if (displayTarget.lightEnabled) {

                            int i = -displayTarget.farLimit + depthA;
                            if (i > 0) {
                                fa = i;
                                if (fa > 255) fa = 255;
                            }

                            i = -displayTarget.farLimit + depthB;
                            if (i > 0) {
                                fb = i;
                                if (fb > 255) fb = 255;
                            }

                            i = -displayTarget.farLimit + depthC;
                            if (i > 0) {
                                fc = i;
                                if (fc > 255) fc = 255;
                            }

                            i = depthD - displayTarget.farLimit;

                            if (i > 0) {
                                fd = i;
                                if (fd > 255) fd = 255;
                            }
                        }

                        // The screen-X row (blendMode, occlusionLevel, heightScale, textureFilter)
                        // and the screen-Y row (lightAmbient, sampleSize, priorityLevel, lodLevel)
                        // map each corner into view space. Dividing by that corner's depth and
                        // scaling by focalX or focalY then gives a pixel offset from the
                        // rasterizer centre. Example: viewXA 200, focalX 512, depthA 2048 and
                        // centreX 256 give screenXA = 512·200/2048 + 256 = 306.
                        int heightX = height * occlusionLevel;
                        int heightY = height * sampleSize;

                        viewXA = (z0 * heightScale + (heightX + blendMode * x0) >> 14) + textureFilter;
                        screenXA = displayTarget.focalX * viewXA / depthA + rasterizer.centreX;
                        viewYA = (z0 * priorityLevel + lightAmbient * x0 + heightY >> 14) + lodLevel;
                        viewXB = textureFilter + (heightScale * z0 + (blendMode * x1 + heightX) >> 14);
                        screenYA = rasterizer.centreY + viewYA * displayTarget.focalY / depthA;
                        viewYB = (heightY + (lightAmbient * x1 + z0 * priorityLevel) >> 14) + lodLevel;
                        screenXB = viewXB * displayTarget.focalX / depthB + rasterizer.centreX;
                        screenYB = displayTarget.focalY * viewYB / depthB + rasterizer.centreY;
                        viewXC = (heightX + (blendMode * x1 + heightScale * z1) >> 14) + textureFilter;
                        viewYC = lodLevel + (heightY + lightAmbient * x1 + z1 * priorityLevel >> 14);
                        screenXC = rasterizer.centreX + viewXC * displayTarget.focalX / depthC;
                        screenYC = displayTarget.focalY * viewYC / depthC + rasterizer.centreY;
                        viewXD = textureFilter + (z1 * heightScale + (blendMode * x0 + heightX) >> 14);
                        screenXD = viewXD * displayTarget.focalX / depthD + rasterizer.centreX;
                        viewYD = (x0 * lightAmbient + heightY + z1 * priorityLevel >> 14) + lodLevel;
                        screenYD = rasterizer.centreY + viewYD * displayTarget.focalY / depthD;

                    } else {
                        // Sloped quads read a separate height for each corner, so a+1 and y+1 must
                        // be valid indices into tileHeights.
                        int heightA = tileHeights[a][y];

                        int heightB = tileHeights[a + 1][y];

                        int heightC = tileHeights[a + 1][y + 1];

                        int heightD = tileHeights[a][y + 1];

                        if (cachedKey != -1) {
                            depthD = depthC = depthB = depthA = cachedKey;
                        } else {

                            // Depths here use the unlowered corner heights. The height-fog branch
                            // below lowers heights only after all four depths are fixed, so fog
                            // moves corners on screen but never changes the depths handed to the
                            // rasterizer.
                            depthA = (colourTint * heightA + (x0 * tileSetId + z0 * shadowStrength) >> 14) + renderFlagsEx;
                            if (depthA <= displayTarget.nearClip) return;

                            depthB = (shadowStrength * z0 + x1 * tileSetId + colourTint * heightB >> 14) + renderFlagsEx;
                            if (depthB <= displayTarget.nearClip) return;

                            depthC = (x1 * tileSetId + colourTint * heightC + shadowStrength * z1 >> 14) + renderFlagsEx;

                            if (depthC <= displayTarget.nearClip) return;

                            depthD = renderFlagsEx + (x0 * tileSetId + colourTint * heightD + shadowStrength * z1 >> 14);
                            if (displayTarget.nearClip >= depthD) return;
                        }

                        // Without height fog, fog is a plain function of depth and is computed
                        // only when lightEnabled is set. With height fog, the clamp to 255 comes
                        // before the positive check, and the branch runs whatever lightEnabled is.
                        if (!skip_border) {
                            if (displayTarget.lightEnabled) {

                                int i = depthA - displayTarget.farLimit;
                                if (i > 0) {
                                    fa = i;
                                    if (fa > 255) fa = 255;
                                }

                                i = -displayTarget.farLimit + depthB;
                                if (i > 0) {
                                    fb = i;
                                    if (fb > 255) fb = 255;
                                }

                                i = -displayTarget.farLimit + depthC;
                                if (i > 0) {
                                    fc = i;
                                    if (fc > 255) fc = 255;
                                }

                                i = (depthD - displayTarget.farLimit);
                                if (i > 0) {
                                    fd = i;
                                    if (fd > 255) fd = 255;
                                }
                            }
                        } else {

                            // fogged corners are also lowered by their shade amount
                            int i = depthA + -displayTarget.farLimit;
                            // Clamping first caps the lowering at the full shade value. With
                            // shadeA 40 and i 128, lower = 40·128/255 = 20 and heightA drops by
                            // 20; at i 255 it drops by the whole 40, and a zero or negative shade
                            // never lowers the corner.
                            if (i > 255) i = 255;
                            if (i > 0) {
                                fa = i;
                                int lower = tile.shadeA * i / 255;
                                if (lower > 0) heightA -= lower;
                            }

                            i = -displayTarget.farLimit + depthB;
                            if (i > 255) i = 255;
                            if (i > 0) {
                                fb = i;
                                int lower = tile.shadeB * i / 255;
                                if (lower > 0) heightB -= lower;
                            }

                            i = -displayTarget.farLimit + depthC;
                            if (i > 255) i = 255;
                            if (i > 0) {
                                fc = i;
                                int lower = i * tile.shadeC / 255;
                                if (lower > 0) heightC -= lower;
                            }

                            i = depthD + -displayTarget.farLimit;
                            if (i > 255) i = 255;
                            if (i > 0) {
                                fd = i;
                                int lower = i * tile.shadeD / 255;
                                if (lower > 0) heightD -= lower;
                            }
                        }

                        // View coordinates come from the possibly lowered heights, so a fogged
                        // corner is projected at its lowered height while keeping the depth
                        // computed earlier.
                        viewXA = (x0 * blendMode + occlusionLevel * heightA + z0 * heightScale >> 14) + textureFilter;
                        viewYA = lodLevel + (z0 * priorityLevel + x0 * lightAmbient + heightA * sampleSize >> 14);
                        screenXA = displayTarget.focalX * viewXA / depthA + rasterizer.centreX;
                        screenYA = rasterizer.centreY + viewYA * displayTarget.focalY / depthA;
                        viewXB = textureFilter + (heightScale * z0 + blendMode * x1 + occlusionLevel * heightB >> 14);
                        screenXB = displayTarget.focalX * viewXB / depthB + rasterizer.centreX;
                        viewYB = lodLevel + (x1 * lightAmbient + heightB * sampleSize + z0 * priorityLevel >> 14);
                        screenYB = rasterizer.centreY + viewYB * displayTarget.focalY / depthB;
                        viewXC = textureFilter + (z1 * heightScale + occlusionLevel * heightC + blendMode * x1 >> 14);
                        viewYC = lodLevel + (z1 * priorityLevel + lightAmbient * x1 + heightC * sampleSize >> 14);
                        screenXC = rasterizer.centreX + viewXC * displayTarget.focalX / depthC;
                        viewXD = (heightScale * z1 + (heightD * occlusionLevel + x0 * blendMode) >> 14) + textureFilter;
                        screenYC = displayTarget.focalY * viewYC / depthC + rasterizer.centreY;
                        viewYD = lodLevel + (sampleSize * heightD + x0 * lightAmbient + z1 * priorityLevel >> 14);
                        screenXD = displayTarget.focalX * viewXD / depthD + rasterizer.centreX;
                        screenYD = viewYD * displayTarget.focalY / depthD + rasterizer.centreY;
                    }

                    // ~textureId != 0 holds exactly when textureId is not -1. Only then is the
                    // tile's texture looked up and its effectType tested; that test decides
                    // whether both triangles draw at alpha 100.
                    boolean render_border = ~tile.textureId != 0
                        && isSpecialType(displayTarget.owner.getTile(-97, tile.textureId).effectType);

                    // gc sums the fog of the triangle's three corners. Each amount lies in 0..255,
                    // so gc reaches 765 only when all three are 255 and the triangle is drawn flat
                    // in displayTarget.colour. gc is zero or below only when no corner is fogged.
                    int gc = fb + fc + fd;

                    // back-face test for the (C, D, B) triangle
                    if (-((screenXB - screenXD) * (screenYC - screenYD)) + (screenXC - screenXD) * (screenYB - screenYD) > 0) {
                        // clipEdges is recomputed for every triangle from its own three vertex X
                        // values. It is true when any X lies left of 0 or right of clipWidth; Y is
                        // not tested.
                        rasterizer.clipEdges = screenXC < 0 || screenXD < 0 || screenXB < 0 || rasterizer.clipWidth < screenXC || rasterizer.clipWidth < screenXD || rasterizer.clipWidth < screenXB;

                        // A fully fogged triangle skips texture and shading entirely, and alpha is
                        // not touched on this branch.
                        if (gc >= 765) {
                            rasterizer.drawFlat(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD, depthB, displayTarget.colour);
                        } else {
                            // alpha is raised only for the draw calls below and put back to 0 at
                            // the end of this branch, so the next triangle or tile starts opaque.
                            if (render_border) rasterizer.alpha = 100;

                            if (gc <= 0) {
                                // Unfogged case. Any negative textureId draws Gouraud colours; a
                                // texture also receives the view X, view Y and depths of C, D and
                                // B as its mapping reference. Colours pair C with colourA, D with
                                // colourB and B with colourC, matching the second triangle on the
                                // shared B and D corners.
                                if (tile.textureId < 0) rasterizer.drawGouraud(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD, depthB, tile.colourA, tile.colourB, tile.colourC);
                                else rasterizer.drawTextured(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD, depthB, tile.colourA, tile.colourB, tile.colourC, viewXC, viewXD, viewXB, viewYC, viewYD, viewYB, depthC, depthD, depthB, tile.textureId);
                            } else {
                                if (tile.textureId >= 0) {
                                    // Each fogged corner passes its own amount, in vertex order C,
                                    // D, B (fc, fd, fb), so fog varies across the triangle instead
                                    // of being uniform.
                                    rasterizer.drawTexturedFogged(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD, depthB, displayTarget.colour, fc, fd, fb, tile.colourA, tile.colourB,

                                                    tile.colourC, viewXC, viewXD, viewXB, viewYC, viewYD, viewYB, depthC, depthD, depthB, tile.textureId);
                                } else {
                                    // Untextured fogged corners are shaded by ColourShading.shade
                                    // with the fog amount packed into the top byte of the fog
                                    // colour. For example, fc 100 ORs 0x64000000 into
                                    // displayTarget.colour.
                                    rasterizer.drawGouraud(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD, depthB,
                                            ColourShading.shade(displayTarget.colour | fc << 24, tile.colourA, (byte) 96),

                                            ColourShading.shade(displayTarget.colour | fd << 24, tile.colourB, (byte) 96),

                                            ColourShading.shade(fb << 24 | displayTarget.colour, tile.colourC, (byte) 96));
                                }
                            }

                            // Reset here covers both the textured and untextured draws above.
                            rasterizer.alpha = 0;
                        }
                    }

                    // The second triangle A, B, D shares the B–D diagonal with the first, and
                    // together the two cover the quad. Its fog sum uses fd, fa and fb, with the
                    // same 0..765 meaning as before.
                    gc = fd + fa + fb;

                    // back-face test for the (A, B, D) triangle
                    if (-((screenYA - screenYB) * (screenXD - screenXB)) + (screenXA - screenXB) * (screenYD - screenYB) > 0) {

                        rasterizer.clipEdges = screenXA < 0 || screenXB < 0 || screenXD < 0 || rasterizer.clipWidth < screenXA || rasterizer.clipWidth < screenXB || rasterizer.clipWidth < screenXD;

                        // Same three cases as the first triangle, tested in the other order.
                        // Colours pair A with colourD, B with colourC and D with colourB. The
                        // texture reference here is A, B, D, while the first triangle used C, D,
                        // B.
                        if (gc < 765) {
                            if (render_border) rasterizer.alpha = 100;

                            if (gc > 0) {
                                if (tile.textureId < 0) rasterizer.drawGouraud(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB, depthD, ColourShading.shade(displayTarget.colour | fa << 24, tile.colourD, (byte) 96), ColourShading.shade(fb << 24 | displayTarget.colour, tile.colourC, (byte) 96), ColourShading.shade(displayTarget.colour | fd << 24, tile.colourB, (byte) 96));
                                else {
                                    rasterizer.drawTexturedFogged(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB, depthD, displayTarget.colour, fa, fb, fd, tile.colourD, tile.colourC, tile.colourB, viewXA, viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, tile.textureId);
                                }
                            } else if (tile.textureId >= 0)
                                rasterizer.drawTextured(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB, depthD, tile.colourD, tile.colourC, tile.colourB, viewXA, viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, tile.textureId);
                            else rasterizer.drawGouraud(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB, depthD, tile.colourD, tile.colourC, tile.colourB);

                            // Reset after any non-flat draw, so alpha 100 for a special texture
                            // never leaks past this tile.
                            rasterizer.alpha = 0;
                        } else rasterizer.drawFlat(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB, depthD, displayTarget.colour);
                    }
                }
            } else {
                // Cells without a quad may hold a free triangle list. c, restore, b and fog are
                // first filled for every vertex, then triangle t reads slots 3t, 3t+1 and 3t+2.
                // The scratch arrays must therefore hold at least vertexCount entries.
                ModelBuffers model_params = modelBuffers[a][y];

                if (model_params != null) {

                    // With a cachedKey, every vertex gets that depth, no near-clip test is made,
                    // and both fog and projection divide by it.
                    if (cachedKey != -1) {
                        for (int vertex = 0; vertex < model_params.vertexCount; vertex++) {
                            // x - -(n) is x + n, so the vertex's local coordinates are offset by
                            // the tile origin a << sizeShift and y << sizeShift. With sizeShift 9
                            // and a=3, that adds 1536.
                            int vx = model_params.vertexX[vertex] - -((a) << sizeShift);
                            int vy = model_params.vertexHeight[vertex];
                            int vz = model_params.vertexY[vertex] - -((y) << sizeShift);
                            // Written before the branches, so every vertex has a fog value even
                            // when lighting is off or the vertex lies within farLimit.
                            fog[vertex] = 0;

                            if (!skip_border) {
                                if (displayTarget.lightEnabled) {
                                    int i = -displayTarget.farLimit + cachedKey;

                                    if (i > 0) {
                                        fog[vertex] = i;
                                        if (fog[vertex] > 255) fog[vertex] = 255;
                                    }

                                }
                            } else {

                                int i = cachedKey - displayTarget.farLimit;
                                if (i > 255) i = 255;
                                if (i > 0) {
                                    fog[vertex] = i;
                                    // Height fog lowers the vertex by vertexLevels scaled by the
                                    // clamped fog, the same rule the quad corners use with their
                                    // shade values.
                                    int lower = i * model_params.vertexLevels[vertex] / 255;
                                    if (lower > 0) vy -= lower;
                                }

                            }

                            {
                                // Projection uses the possibly lowered vy, so lowering moves the
                                // vertex on screen while its depth stays cachedKey.
                                int ze = textureFilter + (vz * heightScale + (occlusionLevel * vy + vx * blendMode) >> 14);

                                int ne = (sampleSize * vy + vx * lightAmbient + vz * priorityLevel >> 14) + lodLevel;

                                c[vertex] = rasterizer.centreX + displayTarget.focalX * ze / cachedKey;

                                restore[vertex] = ne * displayTarget.focalY / cachedKey + rasterizer.centreY;

                                b[vertex] = cachedKey;
                            }
                        }
                    } else {
                        for (int vertex = 0; model_params.vertexCount > vertex; vertex++) {
                            int vx = model_params.vertexX[vertex] + (a << sizeShift);
                            int vy = model_params.vertexHeight[vertex];
                            int vz = model_params.vertexY[vertex] - -(y << sizeShift);
                            // Per-vertex depth in the same 14-bit form as the quad corners; -
                            // -(...) is again addition. It is computed before height fog changes
                            // vy.
                            int j = renderFlagsEx - -(vy * colourTint + (tileSetId * vx - -(vz * shadowStrength)) >> 14);

                            // A single vertex at or in front of nearClip abandons the whole cell
                            // with no triangle drawn. The arrays still hold results for the
                            // vertices processed before it.
                            if (displayTarget.nearClip >= j) return;

                            fog[vertex] = 0;

                            if (!skip_border) {
                                if (displayTarget.lightEnabled) {
                                    int i = j + -displayTarget.farLimit;

                                    if (i > 0) {
                                        fog[vertex] = i;

                                        if (fog[vertex] > 255) fog[vertex] = 255;
                                    }

                                }
                            } else {

                                // Same clamp-then-lower rule as the cachedKey branch, here driven
                                // by the vertex's own depth j.
                                int i = -displayTarget.farLimit + j;
                                if (i > 255) i = 255;
                                if (i > 0) {
                                    fog[vertex] = i;
                                    int lower = model_params.vertexLevels[vertex] * i / 255;
                                    if (lower > 0) vy -= lower;
                                }
                            }

                            {
                                // Screen position uses the lowered vy, while b keeps the depth j
                                // computed from the original height.
                                int ne = (priorityLevel * vz + lightAmbient * vx + sampleSize * vy >> 14) + lodLevel;

                                int ze = (blendMode * vx - -(occlusionLevel * vy) + heightScale * vz >> 14) + textureFilter;

                                c[vertex] = rasterizer.centreX - -(displayTarget.focalX * ze / j);
                                restore[vertex] = rasterizer.centreY + displayTarget.focalY * ne / j;
                                b[vertex] = j;
                            }
                        }
                    }

                    // A texture list switches to a path where every textured triangle maps its
                    // texture through the cell's A, B and D corners. Those corners are recomputed
                    // here from tileHeights, without fog lowering, rather than taken from the
                    // triangle's own vertices.
                    if (model_params.triangleTextures != null) {

                        int heightA = tileHeights[a][y];

                        int heightB = tileHeights[1 + a][y];

                        int heightD = tileHeights[a][1 + y];

                        int x0 = a * size;

                        int x1 = x0 + size;

                        int z0 = size * y;

                        int z1 = z0 + size;

                        // These reference values depend only on the cell and the camera, so they
                        // are computed once and shared by every triangle in the loop.
                        int viewXA = (blendMode * x0 + occlusionLevel * heightA + z0 * heightScale >> 14) + textureFilter;
                        int viewYA = (lightAmbient * x0 + heightA * sampleSize + z0 * priorityLevel >> 14) + lodLevel;
                        int depthA = renderFlagsEx + (x0 * tileSetId + (colourTint * heightA + shadowStrength * z0) >> 14);
                        int viewXB = textureFilter + (heightScale * z0 + (blendMode * x1 + heightB * occlusionLevel) >> 14);
                        int viewYB = lodLevel + (z0 * priorityLevel + (lightAmbient * x1 + heightB * sampleSize) >> 14);
                        int depthB = (shadowStrength * z0 + colourTint * heightB + tileSetId * x1 >> 14) + renderFlagsEx;
                        int viewXD = (heightScale * z1 + (blendMode * x0 + heightD * occlusionLevel) >> 14) + textureFilter;
                        int viewYD = lodLevel + (priorityLevel * z1 + x0 * lightAmbient + heightD * sampleSize >> 14);
                        int depthD = (tileSetId * x0 + colourTint * heightD + shadowStrength * z1 >> 14) + renderFlagsEx;

                        // The method returns after this loop, so the untextured-only loop below
                        // runs only for cells whose triangleTextures is null.
                        for (int triangle = 0; triangle < model_params.triangleCount; triangle++) {
                            int iA = 3 * triangle;
                            int iB = 1 + iA;
                            int iC = iB - -1;
                            int xA = c[iA];
                            int xB = c[iB];
                            int xC = c[iC];
                            int yA = restore[iA];
                            int yB = restore[iB];
                            int yC = restore[iC];
                            // As with the quads, fogSum reaches 765 only when all three vertices
                            // are at 255, and is zero only when none is fogged.
                            int fogSum = fog[iC] + fog[iB] + fog[iA];

                            // The cross product keeps triangles with one screen winding. With
                            // A=(10,0), B=(0,0) and C=(0,10), the value is 10·10 − 0·0 = 100 and
                            // the triangle is drawn. Swapping A and C gives −100, and the triangle
                            // is culled.
                            if (-((yA - yB) * (xC - xB)) + (xA - xB) * (yC - yB) > 0) {
                                rasterizer.clipEdges = xA < 0 || xB < 0 || xC < 0 || rasterizer.clipWidth < xA || rasterizer.clipWidth < xB || xC > rasterizer.clipWidth;

                                short tex = model_params.triangleTextures[triangle];

                                // Fully fogged triangles are drawn flat in the fog colour, whether
                                // textured or not.
                                if (fogSum >= 765) {
                                    rasterizer.drawFlat(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC], displayTarget.colour);
                                } else {
                                    // -1 marks an untextured triangle. Only real textures are
                                    // looked up for the special effect type that draws at alpha
                                    // 100.
                                    if (tex != -1 && isSpecialType(displayTarget.owner.getTile(-94, tex).effectType))
                                        rasterizer.alpha = 100;

                                    if (fogSum <= 0) {
                                        if (tex == -1) {
                                            // An untextured triangle is skipped when the low 24
                                            // bits of its first vertex colour are zero. Only
                                            // vertex A is tested, so the colours of B and C do not
                                            // affect the choice.
                                            if ((0xffffff & model_params.vertexColours[iA]) != 0)
                                                rasterizer.drawGouraud(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC], model_params.vertexColours[iA], model_params.vertexColours[iB], model_params.vertexColours[iC]);
                                        } else
                                            rasterizer.drawTextured(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC], model_params.vertexColours[iA], model_params.vertexColours[iB], model_params.vertexColours[iC], viewXA, viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, tex);

                                    } else {
                                        // Fogged textured triangles pass each vertex's own fog
                                        // amount along with the fog colour.
                                        if (tex != -1) {
                                            rasterizer.drawTexturedFogged(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC], displayTarget.colour, fog[iA], fog[iB], fog[iC], model_params.vertexColours[iA], model_params.vertexColours[iB], model_params.vertexColours[iC], viewXA, viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, tex);
                                        } else if ((0xffffff & model_params.vertexColours[iA]) != 0) {
                                            rasterizer.drawGouraud(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC],

                                                    ColourShading.shade(fog[iA] << 24 | displayTarget.colour, model_params.vertexColours[iA], (byte) 96),
                                                    ColourShading.shade(displayTarget.colour | fog[iB] << 24, model_params.vertexColours[iB], (byte) 96),

                                                    ColourShading.shade(displayTarget.colour | fog[iC] << 24, model_params.vertexColours[iC], (byte) 96));
                                        }
                                    }

                                    // Reset after every non-flat triangle, so a special texture's
                                    // alpha applies to that triangle only.
                                    rasterizer.alpha = 0;
                                }
                            }
                        }

                        return;
                    }

                    // Untextured-only cells. Fogged triangles blend each vertex colour toward the
                    // fog colour with MapDataLoader.blendColour instead of ColourShading.shade,
                    // and alpha is never raised.
                    for (int triangle = 0; triangle < model_params.triangleCount; triangle++) {
                        int iA = triangle * 3;
                        int iB = 1 + iA;
                        int iC = iB - -1;
                        int xA = c[iA];
                        int xB = c[iB];
                        int xC = c[iC];
                        int yA = restore[iA];
                        int yB = restore[iB];
                        int yC = restore[iC];
                        // fog[iA] - -fog[iC] is addition; the sum has the same 0..765 range and
                        // meaning as above.
                        int fogSum = fog[iB] + fog[iA] - -fog[iC];

                        // Same facing test as the textured loop, with the products written in a
                        // different order.
                        if (-((xC - xB) * (yA - yB)) + (yC - yB) * (xA - xB) > 0) {
                            rasterizer.clipEdges = xA < 0 || xB < 0 || xC < 0 || xA > rasterizer.clipWidth || xB > rasterizer.clipWidth || rasterizer.clipWidth < xC;

                            if (fogSum >= 765) {
                                rasterizer.drawFlat(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC], displayTarget.colour);
                            } else {
                                // The same zero-colour test on vertex A applies to both the fogged
                                // and unfogged cases, so a skipped triangle is never drawn even
                                // under fog.
                                if (fogSum <= 0) {
                                    if ((0xffffff & model_params.vertexColours[iA]) != 0)
                                        rasterizer.drawGouraud(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC], model_params.vertexColours[iA], model_params.vertexColours[iB], model_params.vertexColours[iC]);
                                } else {
                                    if ((0xffffff & model_params.vertexColours[iA]) != 0)
                                        rasterizer.drawGouraud(yA, yB, yC, xA, xB, xC, b[iA], b[iB], b[iC],

                                                MapDataLoader.blendColour(model_params.vertexColours[iA], -111, displayTarget.colour, fog[iA]), MapDataLoader.blendColour(model_params.vertexColours[iB], -116, displayTarget.colour, fog[iB]), MapDataLoader.blendColour(model_params.vertexColours[iC], -127, displayTarget.colour, fog[iC]));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each counter is incremented once on entry to one method: surfaceScanCount by markVisible,
     * tileDrawCount by markDirty, bufferResetCount by resetHistory, fenceDrawCount by
     * drawGroundMinimap, overlayDrawCount by drawSimpleMinimap, regionDrawCount by
     * computeVisibility, scanlineFillCount by drawBorderBox, shadedDrawCount by drawSimpleTile and
     * groundDrawCount by drawGroundTile.
     */
    static int surfaceScanCount;
    static int tileDrawCount;
    static int bufferResetCount;
    static int fenceDrawCount;
    static int overlayDrawCount;
    static int regionDrawCount;
    /**
     * Set to 90 by resetCaches unless its mode is -7; no other method in this class writes it.
     */
    static int idleTimeout;
    static int scanlineFillCount;
    static int shadedDrawCount;
    static int groundDrawCount;

    /**
     * Loads the camera terms used by every projection in this class and sets cachedKey to -1, so
     * depths are computed per vertex. It then scans a 2s by 2s window: each true tiles[dx][dz]
     * maps to tile (px - s + dx, pz - s + dz). For example, px 50, pz 40 and s 25 cover X 25..74
     * and Z 15..64. autoplace is not read.
     */
    @Override
    final void markVisible(int px, int pz, int s, boolean tiles[][], boolean autoplace) {
        surfaceScanCount++;
        CameraMatrix cameraMatrix = displayTarget.camera;
        cachedKey = -1;
        // The copied terms form three rows. Depth uses tileSetId, colourTint, shadowStrength and
        // renderFlagsEx; screen X uses blendMode, occlusionLevel, heightScale and textureFilter;
        // screen Y uses lightAmbient, sampleSize, priorityLevel and lodLevel.
        lightAmbient = cameraMatrix.screenYX;
        shadowStrength = cameraMatrix.depthZ;
        priorityLevel = cameraMatrix.screenYZ;
        heightScale = cameraMatrix.screenXZ;
        lodLevel = cameraMatrix.screenYOffset;
        sampleSize = cameraMatrix.screenYY;
        textureFilter = cameraMatrix.screenXOffset;
        renderFlagsEx = cameraMatrix.depthOffset;
        colourTint = cameraMatrix.depthY;
        occlusionLevel = cameraMatrix.screenXY;
        tileSetId = cameraMatrix.depthX;
        blendMode = cameraMatrix.screenXX;
        // s - -s is 2s, so dx and dz run from 0 to 2s-1, and tiles must be at least 2s by 2s.
        for (int dx = 0; s - -s > dx; dx++) {
            for (int dz = 0; s - -s > dz; dz++) {
                if (tiles[dx][dz]) {
                    int tileX = px - (s + -dx);
                    int tileZ = dz + (-s + pz);
                    // Keeps 0 ≤ tileX < width and 0 ≤ tileZ < height, so a window that hangs over
                    // the map edge silently skips the outside tiles.
                    if (tileX >= 0 && width > tileX && tileZ >= 0 && height > tileZ) {
                        markDirty(tileX, tileZ);
                    }
                }
            }
        }
    }

    /**
     * Draws one tile using the current thread's RasterContext. Its scratch arrays receive
     * per-vertex screen X, screen Y, depth and fog, and its drawer is the rasterizer.
     * heightFogEnabled is passed through as skip_border to choose height fog. Nothing is drawn
     * when both quad grids are null.
     */
    @Override
    final void markDirty(int tileX, int tileZ) {
        tileDrawCount++;
        RasterContext context = displayTarget.startThread(Thread.currentThread());
        // Every tile starts opaque, so an alpha left on the drawer by an earlier draw does not
        // carry over.
        context.drawer.alpha = 0;
        // Ground quads take precedence; overlayQuads is consulted only when groundQuads is null.
        if (groundQuads != null) {
            // Arguments map onto differently named parameters: tileZ goes to y, tileX to a,
            // screenY to restore, screenX to c and depths to b.
            drawGroundTile(tileZ, context.screenY, context.drawer, context.fogLevels, tileX, context.screenX,
                    displayTarget.heightFogEnabled, false, context.depths);
        } else if (overlayQuads != null) {
            // -1854471730 is the value drawSimpleTile compares its check against; passing it skips
            // the extra drawGroundMinimap call there.
            drawSimpleTile(-1854471730, context.depths, tileX, context.screenY, context.screenX, tileZ,
                    context.fogLevels, context.drawer);
        }
    }

    /**
     * Every argument is passed unchanged to AbstractGround.
     */
    FullTileRenderer(SoftwareDisplayTarget toolkit, int originX, int mode, int widthTiles, int lengthTiles,
                     int heightMap[][], int shadeMap[][], int tileSizeShift) {
        super(toolkit, originX, mode, widthTiles, lengthTiles, heightMap, shadeMap, tileSizeShift);
    }

    /**
     * Draws overlay tiles startX..endX-1 by startZ..endZ-1 as screen-aligned squares without depth
     * testing. X grows rightward from originX, and Z grows upward from originY + offsetY. Quad
     * cells become two Gouraud HSL triangles; null cells fall back to their OverlayTriangleGrid,
     * scaled into the square. visible is indexed relative to startX and startZ. With check 4995,
     * which computeVisibility passes, every check-derived lighting argument is 127.
     */
    private final void drawSimpleMinimap(int scale, boolean visible[][], int startZ, int endX, int originY,
                                         TriangleRasterizer rasterizer, int screenY[], int endZ, int startX,
                                         int originX, int screenX[], int check) {
        overlayDrawCount++;
        // scale is pixels per tile times 256. Scale 1024 gives tilePixels 4; with endZ - startZ =
        // 64, offsetY is 256, so the first row sits 256 pixels below originY and each later Z step
        // moves 4 pixels up.
        int offsetY = scale * (-startZ + endZ) / 256;
        int tilePixels = scale >> 8;
        // The value read from depthTestEnabled is passed back to setVsync at the end, after the
        // pass runs with setVsync(false).
        boolean highDetail = displayTarget.depthTestEnabled();
        displayTarget.setVsync(false);
        rasterizer.alphaEnabled = false;
        // Depth buffering is off for the whole pass, which is why every triangle gets the constant
        // depths 100. It is switched back on after the loops.
        rasterizer.depthBufferEnabled = false;
        int drawX = originX;
        int drawY = originY - -offsetY;
        // computeVisibility passes 4995, which leaves cachedBuffers in place.
        if (check != 4995) {
            cachedBuffers = null;
        }
        for (int tileX = startX; endX > tileX; tileX++) {
            for (int tileZ = startZ; tileZ < endZ; tileZ++) {
                if (visible[-startX + tileX][-startZ + tileZ]) {
                    if (overlayQuads[tileX][tileZ] == null) {
                        if (overlayTriangles[tileX][tileZ] != null) {
                            OverlayTriangleGrid model = overlayTriangles[tileX][tileZ];
                            for (int vertex = 0; model.vertexCount > vertex; vertex++) {
                                // Vertex coordinates are in world units within the tile;
                                // multiplying by tilePixels/size fits them into the square. Y is
                                // subtracted because Z grows upward on screen. With size 512 and
                                // tilePixels 4, a vertex at 256 lands 2 pixels in.
                                screenX[vertex] = drawX + model.vertexX[vertex] * tilePixels / size;
                                screenY[vertex] = drawY - model.vertexY[vertex] * tilePixels / size;
                            }
                            for (int triangle = 0; model.triangleCount > triangle; triangle++) {
                                short vA = model.triangleVertexA[triangle];
                                short vB = model.triangleVertexB[triangle];
                                short vC = model.triangleVertexC[triangle];
                                int xA = screenX[vA];
                                int xB = screenX[vB];
                                int xC = screenX[vC];
                                int yA = screenY[vA];
                                int yB = screenY[vB];
                                int yC = screenY[vC];
                                // Colour precedence per triangle: first a secondary colour other
                                // than -1, then a texture other than -1 replaced by its tile
                                // colour, then the triangle's own colour. In each case the colour
                                // is lit by the three vertex light values.
                                if (model.triangleSecondaryColours != null && model.triangleSecondaryColours[triangle] != -1) {
                                    int colour = model.triangleSecondaryColours[triangle];
                                    // check - 4868 is 127 when check is 4995, matching the literal
                                    // 127 used for the other two vertices.
                                    rasterizer.drawGouraudHsl(yA, yB, yC, xA, xB, xC, 100, 100, 100,
                                            ColourLighting.apply(colour, 127, model.vertexLight[vA]),
                                            ColourLighting.apply(colour, check - 4868, model.vertexLight[vB]),
                                            ColourLighting.apply(colour, 127, model.vertexLight[vC]));
                                } else if (model.triangleTextures != null && model.triangleTextures[triangle] != -1) {
                                    int textureColour = displayTarget.getTileColour(model.triangleTextures[triangle]);
                                    rasterizer.drawGouraudHsl(yA, yB, yC, xA, xB, xC, 100, 100, 100,
                                            ColourLighting.apply(textureColour, 127, model.vertexLight[vA]),
                                            ColourLighting.apply(textureColour, check ^ 0x13fc, model.vertexLight[vB]),
                                            ColourLighting.apply(textureColour, 127, model.vertexLight[vC]));
                                } else {
                                    int colour = model.triangleColours[triangle];
                                    rasterizer.drawGouraudHsl(yA, yB, yC, xA, xB, xC, 100, 100, 100,
                                            ColourLighting.apply(colour, 127, model.vertexLight[vA]),
                                            ColourLighting.apply(colour, 127, model.vertexLight[vB]),
                                            ColourLighting.apply(colour, 127, model.vertexLight[vC]));
                                }
                            }
                        }
                    } else {
                        OverlayQuadGrid tile = overlayQuads[tileX][tileZ];
                        // The tile colour is used only for a textured quad that is not hidden by
                        // flag 2 and has no secondary colour. A hidden textured quad with no
                        // secondary colour falls through to the corner colours in the last branch.
                        if (tile.texture != -1 && (tile.flags & 2) == 0 && tile.secondaryColour == -1) {
                            int textureColour = displayTarget.getTileColour(tile.texture);
                            // Each square splits along its top-left to bottom-right diagonal. This
                            // triangle is top-right, top-left, bottom-right; the next is
                            // bottom-left, bottom-right, top-left. Both give the top-left corner
                            // colourSE and the bottom-right colourNE, so shading matches across
                            // the diagonal.
                            rasterizer.drawGouraudHsl(drawY + -tilePixels, -tilePixels + drawY, drawY, drawX + tilePixels,
                                    drawX, tilePixels + drawX, 100, 100, 100,
                                    ColourLighting.apply(textureColour, 127, 0xffff & tile.colourSW),
                                    ColourLighting.apply(textureColour, 127, 0xffff & tile.colourSE),
                                    ColourLighting.apply(textureColour, 127, tile.colourNE & 0xffff));
                            // check ^ 0x13fc is 127 when check is 4995.
                            rasterizer.drawGouraudHsl(drawY, drawY, -tilePixels + drawY, drawX, tilePixels + drawX, drawX,
                                    100, 100, 100,
                                    ColourLighting.apply(textureColour, check ^ 0x13fc, tile.colourNW & 0xffff),
                                    ColourLighting.apply(textureColour, 127, 0xffff & tile.colourNE),
                                    ColourLighting.apply(textureColour, 127, tile.colourSE & 0xffff));
                        } else if (tile.secondaryColour != -1) {
                            // A secondary colour fills the whole square uniformly, with no
                            // per-corner lighting.
                            int colour = tile.secondaryColour;
                            rasterizer.drawGouraudHsl(-tilePixels + drawY, -tilePixels + drawY, drawY, tilePixels + drawX,
                                    drawX, drawX + tilePixels, 100, 100, 100, colour, colour, colour);
                            rasterizer.drawGouraudHsl(drawY, drawY, -tilePixels + drawY, drawX, drawX + tilePixels, drawX,
                                    100, 100, 100, colour, colour, colour);
                        } else {
                            // Corner colours are masked to their low 16 bits and used directly as
                            // HSL values, following the same diagonal split.
                            rasterizer.drawGouraudHsl(drawY + -tilePixels, drawY - tilePixels, drawY, drawX + tilePixels,
                                    drawX, tilePixels + drawX, 100, 100, 100, 0xffff & tile.colourSW,
                                    tile.colourSE & 0xffff, tile.colourNE & 0xffff);
                            rasterizer.drawGouraudHsl(drawY, drawY, -tilePixels + drawY, drawX, drawX + tilePixels, drawX,
                                    100, 100, 100, 0xffff & tile.colourNW, tile.colourNE & 0xffff,
                                    tile.colourSE & 0xffff);
                        }
                    }
                }
                // The next Z is one tile up. After each column, drawY returns to the bottom row
                // and drawX moves one tile right.
                drawY -= tilePixels;
            }
            drawX += tilePixels;
            drawY = offsetY + originY;
        }
        // Restores depth buffering; alphaEnabled keeps the false value set above.
        rasterizer.depthBufferEnabled = true;
        displayTarget.setVsync(highDetail);
    }

    /**
     * Draws one overlayQuads cell, or its OverlayTriangleGrid when the cell is null. Colours go through
     * drawGouraudHsl, and no fog is applied on this path.
     */
    private final void drawSimpleTile(int check, int depth[], int tileX, int screenY[], int screenX[], int tileZ,
                                      int fog[], TriangleRasterizer rasterizer) {
        shadedDrawCount++;
        // markDirty passes -1854471730, so this call is not made on that path.
        if (check != -1854471730) {
            drawGroundMinimap(105, 18, 83, (boolean[][]) null, null, -57, null, -88, 80, -20, -12, null);
        }
        // Unlike drawGroundTile, there is no fog, no height fog and no flat-fog shortcut here.
        // Depth, projection and the near-clip rejection follow the same camera rows and rules.
        OverlayQuadGrid tile = overlayQuads[tileX][tileZ];
        if (tile != null) {
            if ((tile.flags & 2) == 0) {
                int x0 = tileX * size;
                int x1 = size + x0;
                int z0 = tileZ * size;
                int z1 = z0 - -size;
                int depthA, depthB, depthC, depthD;
                int viewXA, viewYA, screenXA, screenYA;
                int viewXB, viewYB, screenXB, screenYB;
                int screenXC, screenYC;
                int viewXD, viewYD, screenXD, screenYD;
                // Flag 1 again means one shared height, and there is no skip_border override on
                // this path.
                if ((tile.flags & 1) != 0) {
                    int height = tileHeights[tileX][tileZ];
                    // A cachedKey other than -1 gives all corners that depth and skips the
                    // near-clip tests, as on the ground path.
                    if (cachedKey != -1) {
                        depthD = depthC = depthB = depthA = cachedKey;
                    } else {
                        int heightZ = colourTint * height;
                        depthA = renderFlagsEx - -(shadowStrength * z0 + (heightZ + x0 * tileSetId) >> 14);
                        // One corner at or before nearClip rejects the whole tile.
                        if (displayTarget.nearClip >= depthA) {
                            return;
                        }
                        depthB = renderFlagsEx - -(z0 * shadowStrength + heightZ + x1 * tileSetId >> 14);
                        if (depthB <= displayTarget.nearClip) {
                            return;
                        }
                        depthC = (z1 * shadowStrength + (tileSetId * x1 + heightZ) >> 14) + renderFlagsEx;
                        if (displayTarget.nearClip >= depthC) {
                            return;
                        }
                        depthD = (tileSetId * x0 + (heightZ - -(z1 * shadowStrength)) >> 14) + renderFlagsEx;
                        if (depthD <= displayTarget.nearClip) {
                            return;
                        }
                    }
                    // Same view and perspective projection as the flat ground quad, with the
                    // height products computed once.
                    int heightX = height * occlusionLevel;
                    viewXA = textureFilter + (heightX + (blendMode * x0 + heightScale * z0) >> 14);
                    int heightY = height * sampleSize;
                    screenXA = rasterizer.centreX - -(viewXA * displayTarget.focalX / depthA);
                    viewYA = lodLevel - -(x0 * lightAmbient + (heightY + z0 * priorityLevel) >> 14);
                    viewXB = textureFilter + (heightX + (blendMode * x1 - -(heightScale * z0)) >> 14);
                    screenYA = rasterizer.centreY - -(viewYA * displayTarget.focalY / depthA);
                    viewYB = (x1 * lightAmbient + heightY + priorityLevel * z0 >> 14) + lodLevel;
                    screenXB = displayTarget.focalX * viewXB / depthB + rasterizer.centreX;
                    screenYB = rasterizer.centreY - -(displayTarget.focalY * viewYB / depthB);
                    int viewXC = (x1 * blendMode + heightX - -(z1 * heightScale) >> 14) + textureFilter;
                    int viewYC = lodLevel - -(priorityLevel * z1 + (heightY + x1 * lightAmbient) >> 14);
                    screenXC = viewXC * displayTarget.focalX / depthC + rasterizer.centreX;
                    viewXD = textureFilter + (heightScale * z1 + (x0 * blendMode + heightX) >> 14);
                    screenYC = rasterizer.centreY + viewYC * displayTarget.focalY / depthC;
                    viewYD = lodLevel + (lightAmbient * x0 - -heightY + priorityLevel * z1 >> 14);
                    screenXD = rasterizer.centreX + displayTarget.focalX * viewXD / depthD;
                    screenYD = rasterizer.centreY - -(viewYD * displayTarget.focalY / depthD);
                } else {
                    // Corner heights use +1 indices, so tileX+1 and tileZ+1 must be valid in
                    // tileHeights.
                    int heightA = tileHeights[tileX][tileZ];
                    int heightB = tileHeights[tileX + 1][tileZ];
                    int heightC = tileHeights[1 + tileX][1 + tileZ];
                    int heightD = tileHeights[tileX][1 + tileZ];
                    // cachedKey handling matches the flat case above.
                    if (cachedKey != -1) {
                        depthD = depthC = depthB = depthA = cachedKey;
                    } else {
                        depthA = (shadowStrength * z0 + (heightA * colourTint + x0 * tileSetId) >> 14) + renderFlagsEx;
                        if (displayTarget.nearClip >= depthA) {
                            return;
                        }
                        depthB = (z0 * shadowStrength + (heightB * colourTint + tileSetId * x1) >> 14) + renderFlagsEx;
                        if (displayTarget.nearClip >= depthB) {
                            return;
                        }
                        depthC = renderFlagsEx - -(colourTint * heightC + (x1 * tileSetId - -(shadowStrength * z1)) >> 14);
                        if (depthC <= displayTarget.nearClip) {
                            return;
                        }
                        depthD = renderFlagsEx - -(z1 * shadowStrength + (colourTint * heightD + tileSetId * x0) >> 14);
                        if (displayTarget.nearClip >= depthD) {
                            return;
                        }
                    }
                    // Projection of each corner from its own height, following the same row split
                    // as the ground path.
                    viewXA = textureFilter - -(blendMode * x0 + (heightA * occlusionLevel - -(heightScale * z0)) >> 14);
                    screenXA = rasterizer.centreX - -(viewXA * displayTarget.focalX / depthA);
                    viewYA = lodLevel + (z0 * priorityLevel + lightAmbient * x0 + sampleSize * heightA >> 14);
                    screenYA = rasterizer.centreY + viewYA * displayTarget.focalY / depthA;
                    viewXB = textureFilter + (heightScale * z0 + occlusionLevel * heightB + blendMode * x1 >> 14);
                    screenXB = rasterizer.centreX - -(viewXB * displayTarget.focalX / depthB);
                    viewYB = (z0 * priorityLevel + (sampleSize * heightB + lightAmbient * x1) >> 14) + lodLevel;
                    int viewXC = textureFilter - -(z1 * heightScale + (occlusionLevel * heightC + x1 * blendMode) >> 14);
                    screenYB = viewYB * displayTarget.focalY / depthB + rasterizer.centreY;
                    int viewYC = lodLevel + (x1 * lightAmbient + sampleSize * heightC + z1 * priorityLevel >> 14);
                    screenXC = rasterizer.centreX + displayTarget.focalX * viewXC / depthC;
                    viewXD = (heightScale * z1 + (occlusionLevel * heightD + blendMode * x0) >> 14) + textureFilter;
                    screenYC = rasterizer.centreY + displayTarget.focalY * viewYC / depthC;
                    screenXD = displayTarget.focalX * viewXD / depthD + rasterizer.centreX;
                    viewYD = lodLevel - -(heightD * sampleSize + x0 * lightAmbient + z1 * priorityLevel >> 14);
                    screenYD = viewYD * displayTarget.focalY / depthD + rasterizer.centreY;
                }
                // back-face test for the (C, D, B) triangle
                if (-((screenYC + -screenYD) * (-screenXD + screenXB)) + (screenXC + -screenXD) * (-screenYD + screenYB) > 0) {
                    rasterizer.clipEdges = screenXC < 0 || screenXD < 0 || screenXB < 0 || rasterizer.clipWidth < screenXC
                            || screenXD > rasterizer.clipWidth || screenXB > rasterizer.clipWidth;
                    // Textures in both triangles map through the A, B, D view coordinates and
                    // depths, even for this C, D, B triangle. Colours pair C with colourSW, D with
                    // colourSE and B with colourNE, each masked to 16 bits.
                    if (tile.texture >= 0) {
                        if (isSpecialType(displayTarget.owner.getTile(-99, tile.texture).effectType)) {
                            rasterizer.alpha = 100;
                        }
                        rasterizer.drawTextured(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD,
                                depthB, tile.colourSW & 0xffff, tile.colourSE & 0xffff, 0xffff & tile.colourNE, viewXA,
                                viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, tile.texture);
                        // alpha is reset right after the textured draw. Untextured triangles never
                        // raise it.
                        rasterizer.alpha = 0;
                    } else {
                        rasterizer.drawGouraudHsl(screenYC, screenYD, screenYB, screenXC, screenXD, screenXB, depthC, depthD,
                                depthB, 0xffff & tile.colourSW, 0xffff & tile.colourSE, tile.colourNE & 0xffff);
                    }
                }
                // back-face test for the (A, B, D) triangle
                if (-((screenXD + -screenXB) * (screenYA + -screenYB)) + (-screenXB + screenXA) * (screenYD - screenYB) > 0) {
                    rasterizer.clipEdges = screenXA < 0 || screenXB < 0 || screenXD < 0 || screenXA > rasterizer.clipWidth
                            || screenXB > rasterizer.clipWidth || rasterizer.clipWidth < screenXD;
                    if (tile.texture < 0) {
                        // The second triangle pairs A with colourNW, B with colourNE and D with
                        // colourSE, so B and D keep the same colours as in the first triangle.
                        rasterizer.drawGouraudHsl(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB,
                                depthD, 0xffff & tile.colourNW, tile.colourNE & 0xffff, tile.colourSE & 0xffff);
                    } else {
                        // check + 1854471624 is -106 for the value markDirty passes. It serves
                        // only as the first argument to getTile.
                        if (isSpecialType(displayTarget.owner.getTile(check + 1854471624, tile.texture).effectType)) {
                            rasterizer.alpha = 100;
                        }
                        rasterizer.drawTextured(screenYA, screenYB, screenYD, screenXA, screenXB, screenXD, depthA, depthB,
                                depthD, 0xffff & tile.colourNW, tile.colourNE & 0xffff, 0xffff & tile.colourSE, viewXA,
                                viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, tile.texture);
                        rasterizer.alpha = 0;
                    }
                }
            }
        } else {
            // Overlay triangle cells index vertices through triangleVertexA, B and C instead of 3t
            // slots, so one vertex can serve several triangles.
            OverlayTriangleGrid model = overlayTriangles[tileX][tileZ];
            if (model != null) {
                // Per-vertex depth is used only when cachedKey is -1. One vertex at or before
                // nearClip abandons the whole cell before any triangle is drawn.
                if (cachedKey == -1) {
                    for (int vertex = 0; vertex < model.vertexCount; vertex++) {
                        int vx = model.vertexX[vertex] - -(tileX << sizeShift);
                        short vy = model.vertexHeight[vertex];
                        int vz = model.vertexY[vertex] + (tileZ << sizeShift);
                        // Same depth row and tile-origin offset as the ground model path; vy is
                        // read as a short.
                        int vertexDepth = renderFlagsEx + (shadowStrength * vz + (vy * colourTint + vx * tileSetId) >> 14);
                        if (vertexDepth <= displayTarget.nearClip) {
                            return;
                        }
                        int viewY = (vz * priorityLevel + sampleSize * vy + lightAmbient * vx >> 14) + lodLevel;
                        int viewX = (vy * occlusionLevel + (vx * blendMode + vz * heightScale) >> 14) + textureFilter;
                        screenX[vertex] = rasterizer.centreX + viewX * displayTarget.focalX / vertexDepth;
                        screenY[vertex] = rasterizer.centreY - -(displayTarget.focalY * viewY / vertexDepth);
                        depth[vertex] = vertexDepth;
                    }
                } else {
                    // With a cachedKey, vertices skip the near-clip test and all share that depth.
                    for (int vertex = 0; model.vertexCount > vertex; vertex++) {
                        int vx = model.vertexX[vertex] - -(tileX << sizeShift);
                        short vy = model.vertexHeight[vertex];
                        int vz = model.vertexY[vertex] - -(tileZ << sizeShift);
                        int viewY = (priorityLevel * vz + (vy * sampleSize + vx * lightAmbient) >> 14) + lodLevel;
                        int viewX = textureFilter - -(heightScale * vz + (occlusionLevel * vy + blendMode * vx) >> 14);
                        screenX[vertex] = rasterizer.centreX - -(displayTarget.focalX * viewX / cachedKey);
                        screenY[vertex] = displayTarget.focalY * viewY / cachedKey + rasterizer.centreY;
                        depth[vertex] = cachedKey;
                    }
                }
                // Without a texture list, a triangle whose colour is -1 is skipped after the
                // facing test. The others are lit per vertex through ColourLighting.apply.
                if (model.triangleTextures == null) {
                    for (int triangle = 0; triangle < model.triangleCount; triangle++) {
                        short vA = model.triangleVertexA[triangle];
                        short vB = model.triangleVertexB[triangle];
                        short vC = model.triangleVertexC[triangle];
                        int xA = screenX[vA];
                        int xB = screenX[vB];
                        int xC = screenX[vC];
                        int yA = screenY[vA];
                        int yB = screenY[vB];
                        int yC = screenY[vC];
                        if ((-yB + yC) * (xA + -xB) + -((yA - yB) * (xC - xB)) > 0) {
                            int colour = model.triangleColours[triangle];
                            if (colour != -1) {
                                rasterizer.clipEdges = xA < 0 || xB < 0 || xC < 0 || rasterizer.clipWidth < xA
                                        || rasterizer.clipWidth < xB || xC > rasterizer.clipWidth;
                                // check + 1854471857 is 127 when check is -1854471730, the same
                                // value as the third vertex's literal.
                                rasterizer.drawGouraudHsl(yA, yB, yC, xA, xB, xC, depth[vA], depth[vB], depth[vC],
                                        ColourLighting.apply(colour, check + 1854471857, model.vertexLight[vA]),
                                        ColourLighting.apply(colour, check + 1854471857, model.vertexLight[vB]),
                                        ColourLighting.apply(colour, 127, model.vertexLight[vC]));
                            }
                        }
                    }
                } else {
                    // Textured triangles map through the tile's A, B and D corners, recomputed
                    // from tileHeights, not through their own vertices.
                    int heightA = tileHeights[tileX][tileZ];
                    int heightB = tileHeights[1 + tileX][tileZ];
                    int heightD = tileHeights[tileX][tileZ - -1];
                    int x0 = size * tileX;
                    int x1 = size + x0;
                    int z0 = size * tileZ;
                    int z1 = size + z0;
                    int viewXA = (z0 * heightScale + (heightA * occlusionLevel + blendMode * x0) >> 14) + textureFilter;
                    int viewYA = lodLevel - -(x0 * lightAmbient - (-(heightA * sampleSize) - priorityLevel * z0) >> 14);
                    int depthA = (tileSetId * x0 + (colourTint * heightA + shadowStrength * z0) >> 14) + renderFlagsEx;
                    int viewXB = textureFilter + (heightB * occlusionLevel + (x1 * blendMode - -(z0 * heightScale)) >> 14);
                    int viewYB = (z0 * priorityLevel + lightAmbient * x1 + sampleSize * heightB >> 14) + lodLevel;
                    int depthB = renderFlagsEx - -(z0 * shadowStrength + heightB * colourTint + tileSetId * x1 >> 14);
                    int viewXD = textureFilter - -(x0 * blendMode - (-(heightD * occlusionLevel) - heightScale * z1) >> 14);
                    int viewYD = lodLevel + (priorityLevel * z1 + (heightD * sampleSize + x0 * lightAmbient) >> 14);
                    int depthD = renderFlagsEx - -(shadowStrength * z1 + (colourTint * heightD + tileSetId * x0) >> 14);
                    for (int triangle = 0; triangle < model.triangleCount; triangle++) {
                        short vA = model.triangleVertexA[triangle];
                        short vB = model.triangleVertexB[triangle];
                        short vC = model.triangleVertexC[triangle];
                        int xA = screenX[vA];
                        int xB = screenX[vB];
                        int xC = screenX[vC];
                        int yA = screenY[vA];
                        int yB = screenY[vB];
                        int yC = screenY[vC];
                        if (-((yA + -yB) * (-xB + xC)) + (-yB + yC) * (xA + -xB) > 0) {
                            rasterizer.clipEdges = xA < 0 || xB < 0 || xC < 0 || rasterizer.clipWidth < xA
                                    || rasterizer.clipWidth < xB || xC > rasterizer.clipWidth;
                            short texture = model.triangleTextures[triangle];
                            if (texture == -1) {
                                int colour = model.triangleColours[triangle];
                                if (colour != -1) {
                                    // check ^ 0x917701b1 also evaluates to 127 for check
                                    // -1854471730, so all three vertices get the same lighting
                                    // argument.
                                    rasterizer.drawGouraudHsl(yA, yB, yC, xA, xB, xC, depth[vA], depth[vB], depth[vC],
                                            ColourLighting.apply(colour, 127, model.vertexLight[vA]),
                                            ColourLighting.apply(colour, check ^ 0x917701b1, model.vertexLight[vB]),
                                            ColourLighting.apply(colour, 127, model.vertexLight[vC]));
                                }
                            } else {
                                // check + 1854471629 is -101 for the value markDirty passes, and
                                // is used only as getTile's first argument.
                                if (isSpecialType(displayTarget.owner.getTile(check + 1854471629, texture).effectType)) {
                                    rasterizer.alpha = 100;
                                }
                                // Textured triangles pass the raw vertexLight values as their
                                // three colours, while untextured ones pass lit colours.
                                rasterizer.drawTextured(yA, yB, yC, xA, xB, xC, depth[vA], depth[vB], depth[vC],
                                        model.vertexLight[vA], model.vertexLight[vB], model.vertexLight[vC], viewXA,
                                        viewXB, viewXD, viewYA, viewYB, viewYD, depthA, depthB, depthD, texture);
                                rasterizer.alpha = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints a rectangle into GameApplet.pixelRows: a border thickness wide in borderColour and an
     * interior in fillColour, over rows top..bottom inclusive. Example: top 10, bottom 20,
     * thickness 2 makes rows 10–11 and 19–20 solid border, and rows 12–18 get left border, fill,
     * right border. Every fillSpan call passes its right-hand value first and its left-hand value
     * second.
     */
    static final void drawBorderBox(int check, int top, int borderColour, int bottom, int fillColour, int thickness,
                                    int right, int left) {
        scanlineFillCount++;
        int innerTop = thickness + top;
        int innerBottom = -thickness + bottom;
        for (int row = top; innerTop > row; row++) {
            ScanlineFill.fillSpan(right, left, false, borderColour, GameApplet.pixelRows[row]);
        }
        int innerLeft = thickness + left;
        int innerRight = right - thickness;
        // Counting down from bottom makes the bottom row part of the border, so the box includes
        // row bottom, while the top loop stops before innerTop.
        for (int row = bottom; row > innerBottom; row--) {
            ScanlineFill.fillSpan(right, left, false, borderColour, GameApplet.pixelRows[row]);
        }
        // Horizontal spans per middle row: left..innerLeft is border, innerLeft..innerRight is
        // fill, and innerRight..right is border. With left 0, right 100 and thickness 2, those
        // inner bounds are 2 and 98.
        for (int row = innerTop; row <= innerBottom; row++) {
            int pixels[] = GameApplet.pixelRows[row];
            ScanlineFill.fillSpan(innerLeft, left, false, borderColour, pixels);
            ScanlineFill.fillSpan(innerRight, innerLeft, false, fillColour, pixels);
            ScanlineFill.fillSpan(right, innerRight, false, borderColour, pixels);
        }
        // A check of -31998 keeps the cache; any other value clears cachedBuffers.
        if (check != -31998) {
            cachedBuffers = null;
        }
    }

    /**
     * Draws the region startX..endX-1 by startZ..endZ-1 top-down for the tiles marked in visible.
     * It binds the current thread's RasterContext, clears clipping and alpha, and calls
     * displayTarget.begin(). Ground data is drawn when present; overlay data is used only when
     * groundQuads is null. Nothing is drawn when both are null.
     */
    @Override
    final void computeVisibility(int originX, int originY, int scale, int startX, int startZ, int endX, int endZ,
                           boolean visible[][]) {
        regionDrawCount++;
        RasterContext context = displayTarget.startThread(Thread.currentThread());
        TriangleRasterizer rasterizer = context.drawer;
        // The top-down methods never set clipEdges, so this false value applies to every triangle
        // they draw.
        rasterizer.clipEdges = false;
        rasterizer.alpha = 0;
        displayTarget.begin();
        if (groundQuads == null) {
            if (overlayQuads != null) {
                drawSimpleMinimap(scale, visible, startZ, endX, originY, rasterizer, context.screenY, endZ, startX,
                        originX, context.screenX, 4995);
            }
        } else {
            drawGroundMinimap(endZ, startZ, startX, visible, rasterizer, 8879, context.screenX, scale, originX, originY,
                    endX, context.screenY);
        }
    }

    /**
     * Ground counterpart of drawSimpleMinimap, with the same layout, loop order and depth
     * settings. computeVisibility calls it with check 8879, so cachedBuffers is kept and every
     * check-derived lighting argument is 127. Quad cells use drawGouraud with RGB corner colours,
     * except textures, which use drawGouraudHsl. Null cells draw their ModelBuffers triangles from
     * consecutive vertex triples.
     */
    private final void drawGroundMinimap(int endZ, int startZ, int startX, boolean visible[][],
                                         TriangleRasterizer rasterizer, int check, int screenX[], int scale,
                                         int originX, int originY, int endX, int screenY[]) {
        if (check != 8879) {
            cachedBuffers = null;
        }
        fenceDrawCount++;
        // Same scale arithmetic as drawSimpleMinimap: scale 1024 gives 4 pixels per tile.
        int offsetY = scale * (-startZ + endZ) / 256;
        int tilePixels = scale >> 8;
        boolean highDetail = displayTarget.depthTestEnabled();
        displayTarget.setVsync(false);
        rasterizer.depthBufferEnabled = false;
        rasterizer.alphaEnabled = false;
        int drawX = originX;
        int drawY = offsetY + originY;
        for (int tileX = startX; endX > tileX; tileX++) {
            for (int tileZ = startZ; tileZ < endZ; tileZ++) {
                if (visible[tileX - startX][tileZ + -startZ]) {
                    if (groundQuads[tileX][tileZ] == null) {
                        if (modelBuffers[tileX][tileZ] != null) {
                            ModelBuffers model = modelBuffers[tileX][tileZ];
                            for (int vertex = 0; model.vertexCount > vertex; vertex++) {
                                screenX[vertex] = drawX - -(model.vertexX[vertex] * tilePixels / size);
                                screenY[vertex] = drawY - tilePixels * model.vertexY[vertex] / size;
                            }
                            for (int triangle = 0; triangle < model.triangleCount; triangle++) {
                                int iA = triangle * 3;
                                int iB = 1 + iA;
                                int iC = iB + 1;
                                int xA = screenX[iA];
                                int xB = screenX[iB];
                                int xC = screenX[iC];
                                int yA = screenY[iA];
                                int yB = screenY[iB];
                                int yC = screenY[iC];
                                // Secondary colour 0 means none here, unlike -1 on the overlay
                                // path. It also applies only to triangles without a texture.
                                if (model.triangleSecondaryColours != null && model.triangleSecondaryColours[triangle] != 0 && (model.triangleTextures
                                        == null || model.triangleTextures != null && model.triangleTextures[triangle] == -1)) {
                                    int tint = model.triangleSecondaryColours[triangle];
                                    // -(~0xffffff & v) - 16777216 equals the top byte of v
                                    // inverted, with the low 24 bits cleared. A top byte of 0x40
                                    // becomes 0xBF000000, and 0x00 becomes 0xFF000000. That value
                                    // is paired with tint in ColourShading.shade.
                                    rasterizer.drawGouraud(yA, yB, yC, xA, xB, xC, 100, 100, 100,
                                            ColourShading.shade(-(~0xffffff & model.vertexColours[iA]) - 16777216,
                                            tint, (byte) 96),
                                            ColourShading.shade(-16777216 + -(model.vertexColours[iB] & ~0xffffff),
                                            tint, (byte) 96),
                                            ColourShading.shade(-16777216 + -(~0xffffff & model.vertexColours[iC]),
                                            tint, (byte) 96));
                                } else if (model.triangleTextures != null && model.triangleTextures[triangle] != -1) {
                                    int textureColour = displayTarget.getTileColour(model.triangleTextures[triangle]);
                                    rasterizer.drawGouraudHsl(yA, yB, yC, xA, xB, xC, 100, 100, 100, textureColour,
                                            textureColour, textureColour);
                                } else {
                                    rasterizer.drawGouraud(yA, yB, yC, xA, xB, xC, 100, 100, 100, model.vertexColours[iA],
                                            model.vertexColours[iB], model.vertexColours[iC]);
                                }
                            }
                        }
                    } else {
                        GroundQuadGrid tile = groundQuads[tileX][tileZ];
                        // The texture colour is used only for a visible textured quad with no
                        // minimapColour; minimapColour 0 means none.
                        if (tile.textureId != -1 && (2 & tile.flags) == 0 && tile.minimapColour == 0) {
                            int textureColour = displayTarget.getTileColour(tile.textureId);
                            // check - 8752 and check ^ 0x22d0 are both 127 for check 8879. The
                            // split follows drawSimpleMinimap's diagonal, giving the top-left
                            // corner colourB and the bottom-right corner colourC in both
                            // triangles.
                            rasterizer.drawGouraudHsl(-tilePixels + drawY, drawY - tilePixels, drawY, drawX + tilePixels,
                                    drawX, drawX - -tilePixels, 100, 100, 100,
                                    ColourLighting.apply(textureColour, check - 8752, tile.colourA),
                                    ColourLighting.apply(textureColour, check ^ 0x22d0, tile.colourB),
                                    ColourLighting.apply(textureColour, check ^ 0x22d0, tile.colourC));
                            rasterizer.drawGouraudHsl(drawY, drawY, -tilePixels + drawY, drawX, drawX + tilePixels, drawX,
                                    100, 100, 100,
                                    ColourLighting.apply(textureColour, check - 8752, tile.colourD),
                                    ColourLighting.apply(textureColour, 127, tile.colourC),
                                    ColourLighting.apply(textureColour, 127, tile.colourB));
                        } else if (tile.minimapColour != 0) {
                            int colour = tile.minimapColour;
                            // Only the top byte of each corner colour is kept (& ~0xffffff) and
                            // passed to ColourShading.shade with minimapColour. Unlike the model
                            // secondary colour, that byte is not inverted.
                            rasterizer.drawGouraud(drawY + -tilePixels, -tilePixels + drawY, drawY, drawX + tilePixels,
                                    drawX, tilePixels + drawX, 100, 100, 100,
                                    ColourShading.shade(tile.colourA & ~0xffffff, colour, (byte) 96),
                                    ColourShading.shade(~0xffffff & tile.colourB, colour, (byte) 96),
                                    ColourShading.shade(tile.colourC & ~0xffffff, colour, (byte) 96));
                            rasterizer.drawGouraud(drawY, drawY, drawY - tilePixels, drawX, drawX + tilePixels, drawX,
                                    100, 100, 100,
                                    ColourShading.shade(~0xffffff & tile.colourD, colour, (byte) 96),
                                    ColourShading.shade(~0xffffff & tile.colourC, colour, (byte) 96),
                                    ColourShading.shade(~0xffffff & tile.colourB, colour, (byte) 96));
                        } else {
                            // Plain quads draw their four corner colours unchanged, using the same
                            // diagonal split.
                            rasterizer.drawGouraud(-tilePixels + drawY, -tilePixels + drawY, drawY, tilePixels + drawX,
                                    drawX, drawX - -tilePixels, 100, 100, 100, tile.colourA, tile.colourB, tile.colourC);
                            rasterizer.drawGouraud(drawY, drawY, drawY - tilePixels, drawX, drawX + tilePixels, drawX,
                                    100, 100, 100, tile.colourD, tile.colourC, tile.colourB);
                        }
                    }
                }
                // Moves one tile up. After each column, drawY returns to the bottom row and drawX
                // advances one tile.
                drawY -= tilePixels;
            }
            drawX += tilePixels;
            drawY = offsetY + originY;
        }
        rasterizer.depthBufferEnabled = true;
        displayTarget.setVsync(highDetail);
    }

    /**
     * Clears the pending message queue, zeroes entries 0 to 31 of both TimingHistory.samples and
     * DelayHistory.samples, and sets HistoryIndex.position to 0, so recording restarts from the
     * first slot.
     */
    static final void resetHistory(int check) {
        bufferResetCount++;
        MessageQueues.pending.clear(-19014);
        for (int i = 0; i < 32; i++) {
            TimingHistory.samples[i] = 0L;
        }
        int guard = 85 / ((31 - check) / 47);
        for (int i = 0; i < 32; i++) {
            DelayHistory.samples[i] = 0L;
        }
        // Reset after both sample arrays are zeroed, so the next sample is written into a cleared
        // slot 0.
        HistoryIndex.position = 0;
    }

}
