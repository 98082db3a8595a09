/**
 * Simulates one particle. Its position is kept in 12-bit fixed point, its colour as a high and low
 * byte per channel, and its motion as a short direction vector scaled by a separate speed.
 * Construction or reset claims a slot in the manager's ring of particles and joins the owner's
 * list, and release undoes both and parks the object in a 1024-entry pool ring for later reuse
 * through reset. update ages the particle, steps colour, alpha, speed and size, applies distance
 * decay and effector forces, then moves it. updateMovement culls it against the scene bounds,
 * floor heights and tile objects, or adds it to the manager's list or to a scene tile's list
 * stamped with the cycle.
 */
final class Particle extends ParticleBase
{
    /*
    Low bytes of the 16-bit colour channels; color holds the matching high bytes in the same layout
     */
    private int extraColor;
    /**
     * Remaining lifetime, counted down by delta in update, which releases the particle once it
     * reaches zero or below; the short cast wraps values above 32767.
     */
    private short life;
    /**
     * Starting lifetime, so maxLife - life is the particle's age, which gates the colour, alpha,
     * speed and size changes in update.
     */
    private short maxLife;
    /**
     * Direction components, held within ±32767 by the halving loop in update; the distance moved
     * per call is a component times speed, not the component alone.
     */
    private short velX;
    private short velY;
    private short velZ;
    /**
     * Magnitude applied to the velocity components when moving; it is doubled each time the
     * components are halved, so the product and the travel rate stay about the same.
     */
    private int speed;
    /**
     * Emitter that supplies the manager, the type settings and the origin used for distance decay;
     * reset replaces it.
     */
    ParticleEmitter owner;

    /**
     * Index of this particle in owner.manager.particles, kept so release clears exactly its own
     * entry.
     */
    private short slot;

    /**
     * Coordinates are shifted left by 12 into fixed point, so x = 5 is stored as 20480; flag is
     * not read here.
     */
    Particle(final ParticleEmitter owner, final int x, final int y, final int z, final int velX, final int velY, final int velZ, final int speed, final int life, final int rgb, final int size, final int variant, final boolean flag, final boolean marked) {
        this.owner = owner;
        super.x =  x << 12;
        super.y =  y << 12;
        super.z =  z << 12;
        super.color = rgb;
        this.life = (short)life;
        maxLife = (short)life;
        super.size = size;
        super.variant = variant;
        super.marked = marked;
        this.velX = (short)velX;
        this.velY = (short)velY;
        this.velZ = (short)velZ;
        this.speed = speed;
        // The plane is copied from the manager at creation and not changed by update.
        super.plane = this.owner.manager.plane;
        // Runs last because register reads owner.manager, which must already be set.
        this.register();
    }

    /**
     * Claims the manager's next slot as a ring: whatever particle still holds that slot is
     * released first, so the oldest particle is evicted once the ring wraps.
     */
    private final void register() {
        final int ourSlot = this.owner.manager.nextSlot;
        if (this.owner.manager.particles[ourSlot] != null) {
            this.owner.manager.particles[ourSlot].release();
        }
        this.owner.manager.particles[ourSlot] = this;
        this.slot = (short)this.owner.manager.nextSlot;
        // The mask wraps the cursor within 0..8191, so from slot 8191 the next particle gets slot
        // 0.
        this.owner.manager.nextSlot = ourSlot + 1 & 0x1FFF;
        this.owner.particles.add(4,this);
    }

    /**
     * Hands this object back: it empties the manager slot, stores the object in the pool ring,
     * then calls unlink and unlink2.
     */
    final void release() {
        this.owner.manager.particles[this.slot] = null;
        ParticlePool.particles[WorldMapCacheHolder.nextPooledParticle] = this;
        // The pool cursor wraps within 0..1023, so the 1025th release overwrites the first pool
        // entry.
        WorldMapCacheHolder.nextPooledParticle = WorldMapCacheHolder.nextPooledParticle + 1 & 0x3FF;
        this.unlink(3553);
        this.unlink2(-126);
    }

    /**
     * Does the same as the constructor on a pooled object, so an instance taken from ParticlePool
     * can be placed again without allocation; extraColor keeps its earlier value.
     */
    final void reset(final ParticleEmitter owner, final int worldX, final int worldY, final int worldZ, final int velX, final int velY, final int velZ, final int speed, final int life, final int rgb, final int size, final int variant, final boolean flag, final boolean marked) {
        this.owner = owner;
        super.x = worldX << 12;
        super.y = worldY << 12;
        super.z = worldZ << 12;
        super.color = rgb;
        // life and maxLife both start from the same truncated value, so the age starts at 0.
        this.maxLife = (this.life = (short)life);
        super.size = size;
        super.variant = variant;
        super.marked = marked;
        this.velX = (short)velX;
        this.velY = (short)velY;
        this.velZ = (short)velZ;
        this.speed = speed;
        super.plane = this.owner.manager.plane;
        this.register();
    }

    /**
     * cycle is not read; delta is the number of time steps, and every rate below is multiplied by
     * it.
     */
    final void update(final long cycle, final int delta) {
        this.life -= delta;
        if (this.life <= 0) {
            this.release();
        }
        else {
            // Integer scene coordinates for the distance and effector tests; the fixed-point
            // fields themselves are updated further down.
            final int posX = super.x >> 12;
            final int posY = super.y >> 12;
            final int posZ = super.z >> 12;
            final ModelEffects manager = this.owner.manager;
            final SequenceFrame emitterType = this.owner.type;
            if (emitterType.tintColor != 0) {
                // Colour steps run only while the age is within blueColourMult, after which the
                // colour stays fixed.
                if (this.maxLife - this.life <= emitterType.blueColourMult) {
                    // Each channel is rebuilt as a 16-bit value, high byte from color and low byte
                    // from extraColor; for example a red byte 0x12 with low byte 0x34 gives
                    // 0x1234, and redStep 16 with delta 2 makes it 0x1254.
                    int red = delta * emitterType.redStep + ((super.color >> 8 & 0xFF00) + ((this.extraColor >> 16) & 0x0000FF));
                    int green = delta * emitterType.greenStep + ((super.color & 0xFF00) + ((this.extraColor >> 8) & 0x0000FF));
                    int blue = delta * emitterType.blueStep + ((super.color << 8 & 0xFF00) + (this.extraColor & 0x0000FF));
                    // Clamping to 0..65535 keeps the carry from spilling into the neighbouring
                    // channel when the value is split back into bytes.
                    if (red < 0) {
                        red = 0;
                    }
                    else if (red > 65535) {
                        red = 65535;
                    }
                    if (green < 0) {
                        green = 0;
                    }
                    else if (green > 65535) {
                        green = 65535;
                    }
                    if (blue < 0) {
                        blue = 0;
                    }
                    else if (blue > 65535) {
                        blue = 65535;
                    }
                    // The top byte is kept because it holds the alpha handled below.
                    super.color &= 0xFF000000; //clear out the RGB channels
                    // High bytes go back into color: red into bits 16-23, green into 8-15 and blue
                    // into 0-7.
                    super.color |= (red & 0xFF00) << 8 | (green & 0xFF00) + ((blue & 0xFF00) >> 8);
                    this.extraColor &= 0xFF000000;
                    // Low bytes go into the same positions in extraColor, so the fractional part
                    // of each step carries over to later calls.
                    this.extraColor |= (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
                }

                //Change the high byte of the colour over time
                if (this.maxLife - this.life <= emitterType.redColourMult) {
                    // The top byte is stepped the same way, combining color bits 24-31 with
                    // extraColor bits 24-31 into 16 bits and adding delta times greenColourMult.
                    int alpha = (super.color >> 16 & 0xFF00) + ((this.extraColor >> 24) & 0x0000FF) + delta * emitterType.greenColourMult;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    else if (alpha > 65535) {
                        alpha = 65535;
                    }
                    // Only bits 24-31 are replaced, so the RGB values written above survive.
                    super.color &= 0xFFFFFF;
                    super.color |= (alpha & 0xFF00) << 16;
                    this.extraColor &= 0xFFFFFF;
                    this.extraColor |= (alpha & 0xFF) << 24;
                }
            }
            //Speed change
            if (emitterType.blueTarget != -1 && this.maxLife - this.life <= emitterType.redStepCount) {
                // Speed changes only while blueTarget is set and the age is within redStepCount; a
                // negative rotationPosition slows the particle.
                this.speed += delta * emitterType.rotationPosition;
            }
            if (emitterType.rotateSpan != -1 && this.maxLife - this.life <= emitterType.rotateSteps) {
                // Size grows or shrinks by rotateStep per time step while the age is within
                // rotateSteps.
                super.size += delta * emitterType.rotateStep;
            }
            // Effectors work on local copies, and the fields are written back only when
            // velocityChanged is set.
            int vx = this.velX;
            int vy = this.velY;
            int vz = this.velZ;
            boolean velocityChanged = false;
            if (emitterType.distanceDecayType == 1) {
                final int dx = posX - this.owner.x;
                final int dy = posY - this.owner.y;
                final int dz = posZ - this.owner.z;
                // Type 1 decay grows linearly with distance from the emitter: with speed 1000,
                // delta 1, rate 64 and a distance of 1024, the shifted distance is 256, decay is
                // 16384, and speed loses 1000*16384>>18 = 62.
                final int distance = (int)Math.sqrt(dx * dx + dy * dy + dz * dz) >> 2;
                final long decay = delta * (emitterType.distanceDecayRate * distance);
                this.speed = (int)(this.speed - ((long)this.speed * decay >> 18));
            }
            else if (emitterType.distanceDecayType == 2) {
                final int dx = posX - this.owner.x;
                final int dy = posY - this.owner.y;
                final int dz = posZ - this.owner.z;
                // Type 2 uses the squared distance with no square root and divides by 2^28, so
                // decay rises much faster with distance.
                final long decay = delta * (emitterType.distanceDecayRate * (dx * dx + dy * dy + dz * dz));
                this.speed = (int)(this.speed - ((long)this.speed * decay >> 28));
            }
            if (emitterType.localEffectorIds != null) {
                // The manager's effectors form a circular list, and the walk ends when it comes
                // back to the sentinel.
                final LinkedNode sentinel = manager.effectors.sentinel;
                LinkedNode node = sentinel.next;
                while (node != sentinel) {
                    final ParticleEffector effector = (ParticleEffector)node;
                    final AnimationDefinition effectorType = effector.type;
                    // Effectors whose type has flagValue 1 are ignored by this local pass.
                    if (effectorType.flagValue != 1) {
                        boolean matched = false;
                        // An effector applies only when its type's unusedCount appears in the
                        // emitter's localEffectorIds; the search stops at the first hit.
                        for (int l = 0; l < emitterType.localEffectorIds.length; ++l) {
                            if (emitterType.localEffectorIds[l] == effectorType.unusedCount) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            final int dx = posX - effector.x;
                            final int dy = posY - effector.y;
                            final int dz = posZ - effector.z;
                            final long distSq = dx * dx + dy * dy + dz * dz;
                            // limit is compared with the squared distance, so no square root is
                            // needed to reject far effectors.
                            if (distSq <= effectorType.limit) {
                                int dist = (int)Math.sqrt(distSq);
                                // A particle exactly on the effector gets dist 1 so the divisions
                                // below cannot divide by zero.
                                if (dist == 0) {
                                    dist = 1;
                                }
                                // Cone test: the dot product of the offset with the effector
                                // direction, scaled by 65535 and divided by length times dist,
                                // must reach angle; particles outside the cone are left alone.
                                if ((dx * effector.directionX + dy * effectorType.offsetY + dz * effector.directionZ) * 65535L / (effectorType.length * dist) >= effectorType.angle) {
                                    // Falloff is zero for other modes, linear in dist/16 for mode
                                    // 1 and quadratic in dist/16 for mode 2.
                                    int falloff = 0;
                                    if (effectorType.mode == 1) {
                                        falloff = (dist >> 4) * effectorType.scale;
                                    }
                                    else if (effectorType.mode == 2) {
                                        falloff = (dist >> 4) * (dist >> 4) * effectorType.scale;
                                    }
                                    // hasOption 0 pushes along the effector's fixed direction,
                                    // with the same falloff subtracted from every axis.
                                    if (effectorType.hasOption == 0) {
                                        if (effectorType.hasOption2 == 0) {
                                            // hasOption2 0 adds to the velocity; otherwise the
                                            // push goes straight into the fixed-point position and
                                            // leaves the velocity as it was.
                                            vx += (effector.directionX - falloff) * delta;
                                            vy += (effectorType.offsetY - falloff) * delta;
                                            vz += (effector.directionZ - falloff) * delta;
                                            velocityChanged = true;
                                        }
                                        else {
                                            super.x += (effector.directionX - falloff) * delta;
                                            super.y += (effectorType.offsetY - falloff) * delta;
                                            super.z += (effector.directionZ - falloff) * delta;
                                        }
                                    }
                                    else {
                                        // Radial push away from the effector with falloff unused:
                                        // for dx = 100, dist 100 and length 3, forceX is 32768*3 =
                                        // 98304, and delta 2 adds 196608>>15 = 6.
                                        final int forceX = (dx << 15) / dist * effectorType.length;
                                        final int forceY = (dy << 15) / dist * effectorType.length;
                                        final int forceZ = (dz << 15) / dist * effectorType.length;
                                        if (effectorType.hasOption2 == 0) {
                                            vx += forceX * delta >> 15;
                                            vy += forceY * delta >> 15;
                                            vz += forceZ * delta >> 15;
                                            velocityChanged = true;
                                        }
                                        else {
                                            super.x += forceX * delta >> 15;
                                            super.y += forceY * delta >> 15;
                                            super.z += forceZ * delta >> 15;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    node = node.next;
                }
            }
            // Global effectors are found by key in FloorObject.effectors instead of the manager's
            // list, and they skip both the flagValue filter and the id match.
            if (emitterType.globalEffectorKeys != null) {
                for (int index = 0; index < emitterType.globalEffectorKeys.length; ++index) {
                    // get returns the first effector stored under the key and nextWithKey the
                    // following ones, so every effector that shares a key is applied.
                    for (ParticleEffector effector = (ParticleEffector)FloorObject.effectors.get(26, emitterType.globalEffectorKeys[index]); effector != null; effector = (ParticleEffector)FloorObject.effectors.nextWithKey(2721)) {
                        final AnimationDefinition effectorType = effector.type;
                        final int dx = posX - effector.x;
                        final int dy = posY - effector.y;
                        final int dz = posZ - effector.z;
                        final long distSq = dx * dx + dy * dy + dz * dz;
                        if (distSq <= effectorType.limit) {
                            int dist = (int)Math.sqrt(distSq);
                            if (dist == 0) {
                                dist = 1;
                            }
                            // The same cone, falloff and velocity-or-position rules as the local
                            // pass apply here.
                            if ((dx * effector.directionX + dy * effectorType.offsetY + dz * effector.directionZ) * 65535L / (effectorType.length * dist) >= effectorType.angle) {
                                int falloff = 0;
                                if (effectorType.mode == 1) {
                                    falloff = (dist >> 4) * effectorType.scale;
                                }
                                else if (effectorType.mode == 2) {
                                    falloff = (dist >> 4) * (dist >> 4) * effectorType.scale;
                                }
                                if (effectorType.hasOption == 0) {
                                    if (effectorType.hasOption2 == 0) {
                                        vx += (effector.directionX - falloff) * delta;
                                        vy += (effectorType.offsetY - falloff) * delta;
                                        vz += (effector.directionZ - falloff) * delta;
                                        velocityChanged = true;
                                    }
                                    else {
                                        super.x += (effector.directionX - falloff) * delta;
                                        super.y += (effectorType.offsetY - falloff) * delta;
                                        super.z += (effector.directionZ - falloff) * delta;
                                    }
                                }
                                else {
                                    final int forceX = (dx << 15) / dist * effectorType.length;
                                    final int forceY = (dy << 15) / dist * effectorType.length;
                                    final int forceZ = (dz << 15) / dist * effectorType.length;
                                    if (effectorType.hasOption2 == 0) {
                                        vx += forceX * delta >> 15;
                                        vy += forceY * delta >> 15;
                                        vz += forceZ * delta >> 15;
                                        velocityChanged = true;
                                    }
                                    else {
                                        super.x += forceX * delta >> 15;
                                        super.y += forceY * delta >> 15;
                                        super.z += forceZ * delta >> 15;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (emitterType.effectorIds != null) {
                // The ids are resolved to registry indices once and cached on the shared emitter
                // type, so later particles of that type skip the lookup.
                if (emitterType.effectorIndices == null) {
                    emitterType.effectorIndices = new int[emitterType.effectorIds.length];
                    for (int index = 0; index < emitterType.effectorIds.length; ++index) {
                        ObjectDefinitionLoader2.loadDefinition((byte) -110,emitterType.effectorIds[index]);
                        final IntegerNode integerNode = (IntegerNode) ExtendedDisplayTarget.registeredSlots.get(59, emitterType.effectorIds[index]);
                        emitterType.effectorIndices[index] = integerNode.value;
                    }
                }
                // These effectors have no position or range: each adds its constant offset per
                // time step, to the velocity or straight to the position depending on hasOption2.
                for (int index = 0; index < emitterType.effectorIndices.length; ++index) {
                    final AnimationDefinition effectorType = DefinitionRegistry.registered[emitterType.effectorIndices[index]];
                    if (effectorType.hasOption2 == 0) {
                        vx += delta * effectorType.offsetX;
                        vy += delta * effectorType.offsetY;
                        vz += delta * effectorType.offsetZ;
                        velocityChanged = true;
                    }
                    else {
                        super.x += delta * effectorType.offsetX;
                        super.y += delta * effectorType.offsetY;
                        super.z += delta * effectorType.offsetZ;
                    }
                }
            }
            // For example vx = 40000 with speed 500 becomes vx = 20000 with speed 1000, which fits
            // in a short and keeps the same travel rate and direction.
            if (velocityChanged) {
                //Keep the velocity within short range, compensating with speed
                while (vx > 32767 || vy > 32767 || vz > 32767 || vx < -32767 || vy < -32767 || vz < -32767) {
                    vx >>= 1;
                    vy >>= 1;
                    vz >>= 1;
                    this.speed <<= 1;
                }
                this.velX = (short)vx;
                this.velY = (short)vy;
                this.velZ = (short)vz;
            }
            // Each step moves velX*speed/2^21 fixed-point units, truncated before delta is
            // applied: velX 16384 and speed 4096 give 32 per step, so delta 2 adds 64, that is
            // 64/4096 of a unit.
            super.x += (int)((long)this.velX * (this.speed << 2) >> 23) * delta;
            super.y += (int)((long)this.velY * (this.speed << 2) >> 23) * delta;
            super.z += (int)((long)this.velZ * (this.speed << 2) >> 23) * delta;
        }
    }

    /**
     * cycle is used only to stamp tile particle lists; displayTarget is passed through to the
     * hitbox builders.
     */
    final void updateMovement(DisplayTarget displayTarget, final long cycle) {
        //Release particles outside the scene

        final int tileX = super.x >> 12 + SceneScale.tileShift;
        // Both tile coordinates shift by 12 + tileShift because + binds tighter than >>, dropping
        // the fixed-point bits and the within-tile bits together; with tileShift 9, x = 3<<21
        // gives tile 3.
        final int tileZ = super.z >> 12 + SceneScale.tileShift;
        final int height = super.y >> 12;
        // The test releases particles outside the scene grid or with heights above 0 or below
        // -262144.
        if (height > 0 || height < -262144 || tileX < 0 || tileX >= SceneBounds.sizeX || tileZ < 0 || tileZ >= SceneBounds.sizeY) {
            this.release();
        }
        else {
            int level = 0;
            final ModelEffects manager = this.owner.manager;
            final SequenceFrame emitterType = this.owner.type;

            //Get ground and ceiling height, and local plane
            final SceneRenderer[] heightmaps = SceneRendererArray.renderers;
            // The tile's own plane, when a tile exists, overrides the manager's plane for choosing
            // the ground heightmap.
            int plane = manager.plane;
            final SceneTile clientSceneTile = SceneTileGrid.tiles[manager.plane][tileX][tileZ];
            if (clientSceneTile != null) {
                plane = clientSceneTile.plane;
            }
            // Heights grow downward, so a height above this floor value means the particle is
            // under the floor.
            final int vertexHeightFast = heightmaps[plane].getTileLevel(tileX, tileZ);
            int ceiling;
            if (plane < SceneLimits.planeCount - 1) {
                ceiling = heightmaps[plane + 1].getTileLevel(tileX, tileZ);
            }
            else {
                // On the top plane there is no floor above, so the ceiling is taken as 8 tiles'
                // worth of height above the floor.
                ceiling = vertexHeightFast - (8 << SceneScale.tileShift);
            }
            // Emitters with hasRotation release particles below the chosen floor (their own, or
            // heightmap rotationTarget) or above the chosen ceiling (their own, or heightmap
            // blendMode + 1).
            if (emitterType.hasRotation) {
                //Cull particles below or above ground/ceiling
                if (emitterType.rotationTarget == -1 && height > vertexHeightFast) {
                    this.release();
                    return;
                }
                if (emitterType.rotationTarget >= 0 && height > heightmaps[emitterType.rotationTarget].getTileLevel(tileX, tileZ)) {
                    this.release();
                    return;
                }
                if (emitterType.blendMode == -1 && height < ceiling) {
                    this.release();
                    return;
                }
                if (emitterType.blendMode >= 0 && height < heightmaps[emitterType.blendMode + 1].getTileLevel(tileX, tileZ)) {
                    this.release();
                    return;
                }
            }

            // Inside the manager's tile box and between floor and ceiling, the particle joins the
            // manager's own list and skips the tile handling.
            if (tileX >= manager.minX && tileX <= manager.maxX && tileZ >= manager.minZ && tileZ <= manager.maxZ && height <= vertexHeightFast && height >= ceiling) {
                //Particle is within bounding box
                manager.sceneFlags.particles.addToTail((byte)97,this);
            } else {
                //Particle is outside the bounding box

                //Get the level based on the particles height
                for (int j = SceneLimits.planeCount - 1; j > 0; --j) {
                    // The scan runs from the top plane down, so level becomes the highest plane
                    // whose floor is at or below the particle; if none matches, level stays 0.
                    if (height <= heightmaps[j].getTileLevel(tileX, tileZ)) {
                        level = j;
                        break;
                    }
                }

                //Release below ground
                if (!(emitterType.cullBelowGround && level == 0 && height > heightmaps[0].getTileLevel(tileX, tileZ))) {

                    //Release when too far above the top level
                    if (level == SceneLimits.planeCount - 1 && heightmaps[level].getTileLevel(tileX, tileZ) - height > 8 << SceneScale.tileShift) {
                        // The particle is at the top level and more than 8 tiles' worth of height
                        // above that level's floor.
                        this.release();
                    } else {
                        //Finally in a legal spot

                        //Gets the tile for the particle to be added to
                        SceneTile clientSceneTile2 = SceneTileGrid.tiles[level][tileX][tileZ];
                        // A missing tile is created together with every missing tile beneath it,
                        // so the grid never has a tile above an empty ground slot.
                        if (clientSceneTile2 == null) {

                            //Create the missing tiles, starting at ground level
                            if (level == 0 || SceneTileGrid.tiles[0][tileX][tileZ] == null) {
                                // The chained assignment also makes the new ground tile the target
                                // when level is 0.
                                clientSceneTile2 = SceneTileGrid.tiles[0][tileX][tileZ] = new SceneTile(0, tileX, tileZ);
                            }

                            // When the ground tile has a linked tile, level 3 is refused and each
                            // tile created above gets its plane raised by one.
                            final boolean hasLinkedTile = SceneTileGrid.tiles[0][tileX][tileZ].linked != null;

                            if (level == 3 && hasLinkedTile) {
                                this.release();
                                return;
                            }

                            // The loop ends on level itself, so when that tile was missing
                            // clientSceneTile2 ends up pointing at it.
                            for (int tileLevel = 1; tileLevel <= level; ++tileLevel) {
                                if (SceneTileGrid.tiles[tileLevel][tileX][tileZ] == null) {
                                    clientSceneTile2 = SceneTileGrid.tiles[tileLevel][tileX][tileZ] = new SceneTile(tileLevel, tileX, tileZ);
                                    if (hasLinkedTile) {
                                        clientSceneTile2.plane++;
                                    }
                                }
                            }
                        }

                        //Release particles inside the objects on the tile
                        if (emitterType.collidesWithObjects) {
                            final int localX = super.x >> 12;
                            final int localZ = super.z >> 12;

                            // Each object's hitbox is built for displayTarget, and the particle is
                            // released as soon as any hitbox contains it; a null hitbox counts as
                            // no hit.
                            if (clientSceneTile2.wallObject != null) {

                                final CircleHitbox bounds = clientSceneTile2.wallObject.createHitbox((byte) 126, displayTarget);
                                if (bounds != null && bounds.containsPoint(localZ, height, localX, 110)) {
                                    this.release();
                                    return;
                                }
                            }
                            if (clientSceneTile2.wallObjectAlt != null) {
                                final CircleHitbox bounds = clientSceneTile2.wallObjectAlt.createHitbox((byte) 126, displayTarget);
                                if (bounds != null && bounds.containsPoint(localZ, height, localX, 116)) {
                                    this.release();
                                    return;
                                }
                            }
                            if (clientSceneTile2.floorDecor != null) {
                                final CircleHitbox bounds = clientSceneTile2.floorDecor.createHitbox((byte)122, displayTarget);
                                if (bounds != null && bounds.containsPoint(localZ, height, localX, 66)) {
                                    this.release();
                                    return;
                                }
                            }
                            // Every entity chained through viewStates on the tile is checked the
                            // same way.
                            ViewState link = clientSceneTile2.viewStates;
                            while (link != null) {
                                final CircleHitbox linkBounds = link.entity.createHitbox((byte)124, displayTarget);
                                final int mode = 87;
                                if (linkBounds != null && linkBounds.containsPoint(localZ, height, localX, mode)) {
                                    this.release();
                                    return;
                                }
                                link = link.next;
                            }
                        }


                        // The tile's list is created on first use and stamped with the low byte of
                        // cycle.
                        if (clientSceneTile2.sceneFlags == null) {
                            //Create the tile's particle list if it doesn't exist yet
                            clientSceneTile2.sceneFlags = new ClientSceneFlags();
                            clientSceneTile2.sceneFlagsByte = (byte)(cycle & 0xFFL);
                        } else if (clientSceneTile2.sceneFlagsByte != (byte)(cycle & 0xFFL)) {
                            //Reset if cycle changes
                            clientSceneTile2.sceneFlags.particles.clear(true);
                            // A stamp from another cycle means the list still holds particles from
                            // that cycle, so it is emptied and marked unprepared before this
                            // particle is added.
                            clientSceneTile2.sceneFlags.prepared = false;
                            clientSceneTile2.sceneFlagsByte = (byte)(cycle & 0xFFL);
                        }


                        //Add to the tile's particle list
                        clientSceneTile2.sceneFlags.particles.addToTail((byte)127,this);
                    }
                } else {
                    // Reached when cullBelowGround is set, the particle is on level 0, and it sits
                    // below that floor.
                    this.release();
                }
            }
        }
    }

}
