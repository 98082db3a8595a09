/**
 * Models a projectile that flies from a source actor to a target actor, plus two static helpers
 * that share the class. launch reads a packet and queues a Projectile in LinkedNode.bufferPool.
 * Each tick, advanceAll re-aims it with setTrajectory at the target's current position, then
 * advance moves it and steps its angles and animation frame, and updateBounds refreshes its
 * bounds. createModel and prepare build the model for the current frame, apply the projectile's
 * angles and position to the display buffer, and attach ModelEffects. The trajectorySet flag makes
 * only the first setTrajectory pick the start point and launch slope; later calls just re-aim.
 * appendUpdateBlock decodes a player's flagged update block, and drawCircle fills a ringed circle
 * into GameApplet.pixelRows.
 */
final class Projectile extends SceneEntity {

	/**
	 * Null when the graphic has no animation; otherwise its frame lengths and loop length drive
	 * frameIndex, nextFrameIndex and frameTimer in advance.
	 */
	private LocRouteDef routeDef;
	private int pitch;
	private int graphicId;
	private int initialSpeed;
	/**
	 * Length of the horizontal velocity, used both for the launch slope in setTrajectory and for
	 * the vertical angle in advance.
	 */
	private double horizontalSpeed;
	private double accelerationY;
	private double worldX;
	private double worldZ;
	private double worldY;
	private double velocityY;
	private double velocityZ;
	private double velocityX;
	private int heightOffset;
	private int horizontalAngle;
	private int verticalAngle;
	/**
	 * When true, height follows the ground minus heightOffset instead of being integrated from
	 * velocityY.
	 */
	private boolean terrainBound;
	/**
	 * Stays false until the first advance; while false, setTrajectory places the start point and
	 * sets the initial vertical velocity.
	 */
	private boolean trajectorySet = false;
	/**
	 * Value from model.DA() on the last draw, returned by getLastResult; -32768 until a model has
	 * been drawn.
	 */
	private int lastResult = -32768;
	/**
	 * -1 means there is no following frame to blend toward.
	 */
	private int nextFrameIndex = -1;
	private int frameIndex = 0;
	/**
	 * Ticks already spent in the current frame.
	 */
	private int frameTimer = 0;
	/**
	 * Absolute cycle from which advanceAll starts moving the projectile.
	 */
	int startDelay;
	/**
	 * Absolute cycle after which advanceAll drops the projectile.
	 */
	int flightTime;
	int targetIndex;
	int sourceIndex;

	static String cachedString = null;
	static boolean active = true;
	static int readyCheckCalls = 0;
	static int getModelCalls = 0;
	static int onEventCalls = 0;
	static int updatePositionCalls = 0;
	static int expiryCheckCalls = 0;
	static int releaseCalls = 0;
	static int createModelCalls = 0;
	static int updateModelCalls = 0;
	static int setTrajectoryCalls = 0;
	static int resetCalls = 0;
	static int buildModelCalls = 0;
	static int getResultCalls = 0;
	static int finalizeCalls = 0;
	static ActionQueues actionQueues;
	static int attachAudioCalls = 0;
	static int appendUpdateBlockCalls = 0;
	static int advanceCalls = 0;
	static int drawCircleCalls = 0;
	static int renderCalls = 0;

	static final void renderSpotAnimation(int priority, int modelIndex, int yOffset, int x1, int z1, int x2, int z2, byte flag, int zoom, int angle) {
		renderCalls++;

		if (CameraState.loadInterfaceGroup(modelIndex, 0)) {
			if (ReportedRuntimeException.overrideComponents[modelIndex] == null) {
				client.drawComponents(ComponentRegistry.interfaceDefinitions[modelIndex], -1, x1, x2, z2, z1, zoom, priority, angle, yOffset);
			} else {
				client.drawComponents(ReportedRuntimeException.overrideComponents[modelIndex], -1, x1, x2, z2, z1, zoom, priority, angle, yOffset);
			}

			int check = 48 % ((flag - -6) / 55);
		}
	}

	@Override
	final void resetState(int stage) {
		resetCalls++;

		if (stage < 118) {
			nextFrameIndex = 58;
		}

		throw new IllegalStateException();
	}

	@Override
	final void drawTo(RenderTarget renderTarget, int index, DisplayTarget displayTarget, int mode, int key, int delay, boolean flag) {
		onEventCalls++;

		if (key == -8763) {
			throw new IllegalStateException();
		}
	}

	@Override
	final CircleHitbox createHitbox(byte phase, DisplayTarget displayTarget) {
		if (phase < 121) {
			release(-108);
		}

		getModelCalls++;
		return null;
	}

	@Override
	final void updateBounds(byte phase) {
		updatePositionCalls++;
		// Each bound collapses to one cell, for example worldX 3200 gives 6 for both minX and
		// maxX.
		minX = maxX = (short) (int) (worldX / 512.0);
		minY = maxY = (short) (int) (worldZ / 512.0);
		int check = -127 / ((phase - -7) / 55);
	}

	@Override
	final int getLastResult(int value) {
		getResultCalls++;

		if (value != 3891) {
			graphicId = -45;
		}

		return lastResult;
	}

	Projectile(int graphicId, int x, int y, int z, int heightOffset, int sourceIndex, int flightTime, int pitch, int initialSpeed, int startDelay, int targetIndex, boolean terrainBound) {
		// The start height is the ground height minus heightOffset; y >> 9 and z >> 9 seed the
		// bounds, which is the same division by 512 that updateBounds uses.
		super(x, y, NamedQueueEntry.getHeightAt(y, -1, x, z) - heightOffset, z, y >> 9, y >> 9, z >> 9, z >> 9, false, (byte) 0);
		this.sourceIndex = sourceIndex;
		this.graphicId = graphicId;
		this.initialSpeed = initialSpeed;
		this.startDelay = startDelay;
		this.pitch = pitch;
		this.targetIndex = targetIndex;
		this.flightTime = flightTime;
		this.terrainBound = terrainBound;
		this.heightOffset = heightOffset;
		int animationId = CacheIndexes.configCache.loadDefinition(this.graphicId, (byte) -100).animationId;

		// ~animationId is 0 only for -1, so a graphic with animation id -1 gets no route and keeps
		// frame 0.
		if (~animationId == 0) {
			routeDef = null;
		} else {
			routeDef = ClientConstants.soundConfig.getRoute(animationId, (byte) 96);
		}

	}

	@Override
	final boolean checkRegion(int startTime, int endTime, int threshold, DisplayTarget displayTarget) {
		expiryCheckCalls++;

		if (threshold < 117) {
			return false;
		}

		return false;
	}

	final void advance(int flag, int ticks) {
		// velocityX pairs with worldZ and velocityZ with worldX, the same pairing setTrajectory
		// uses, so the step heads toward the target.
		worldZ += velocityX * ticks;
		worldX += velocityZ * ticks;
		trajectorySet = true;
		advanceCalls++;

		if (!terrainBound) {
			if (~pitch == 0) {
				worldY += velocityY * ticks;
			} else {
				// Exact constant-acceleration step for the elapsed ticks, matching the formula
				// setTrajectory solves, so worldY lands on the target height at the end.
				worldY += accelerationY * 0.5 * ticks * ticks + ticks * velocityY;
				velocityY += ticks * accelerationY;
			}
		} else {
			// Terrain-bound projectiles ignore vertical velocity and hug the ground at a fixed
			// offset.
			worldY = NamedQueueEntry.getHeightAt((int) worldX, -1, super.z, (int) worldZ) + -heightOffset;
		}

		// atan2 gives -π..π, and scaling by 2607.59 maps that to about -8192..8192; the mask folds
		// it into 0..16383, and the horizontal angle is shifted by a half turn (8192).
		horizontalAngle = 8192 + (int) (2607.5945876176133 * Math.atan2(velocityZ, velocityX)) & 0x3fff;
		verticalAngle = 0x3fff & (int) (2607.5945876176133 * Math.atan2(velocityY, horizontalSpeed));

		if (routeDef != null) {
			frameTimer += ticks;

			// Step through the animation frames covered by the elapsed ticks, looping back when the end is passed.
			while (frameTimer > routeDef.baseIndices[frameIndex]) {
				frameTimer -= routeDef.baseIndices[frameIndex];
				frameIndex++;

				if (routeDef.modelRefs.length <= frameIndex) {
					// Past the last frame, the index steps back by mapIcon frames. With 4 frames
					// and mapIcon 2, index 4 becomes 2; an out-of-range result resets to 0.
					frameIndex -= routeDef.mapIcon;

					if (frameIndex < 0 || frameIndex >= routeDef.modelRefs.length) {
						frameIndex = 0;
					}
				}

				// The following frame is wrapped the same way, but becomes -1 instead of 0 when
				// out of range, so getModel gets no blend target.
				nextFrameIndex = frameIndex - -1;

				if (nextFrameIndex >= routeDef.modelRefs.length) {
					nextFrameIndex -= routeDef.mapIcon;

					if (nextFrameIndex < 0 || nextFrameIndex >= routeDef.modelRefs.length) {
						nextFrameIndex = -1;
					}
				}
			}

		}

		// Only flag 256 skips the draw call; advanceAll always passes 256.
		if (flag != 256) {
			renderSpotAnimation(31, 12, -95, -30, 119, 31, 38, (byte) 62, -25, -11);
		}
	}

	@Override
	final boolean isReady(int value) {
		if (value != 0) {
			return true;
		}

		readyCheckCalls++;

		return false;
	}

	final void release(int stage) {
		releaseCalls++;

		if (stage < 67) {
			prepare((byte) 106, null);
		}

		if (attachedAudio != null) {
			attachedAudio.release();
		}
	}

	@Override
	final QueuedModel createModel(DisplayTarget displayTarget, byte phase) {
		createModelCalls++;

		if (phase > -47) {
			createHitbox((byte) -69, null);
		}

		// Built with model flags 2048, whereas prepare uses 0.
		Model model = buildModel(2048, true, displayTarget);

		if (model == null) {
			return null;
		}

		// The angles and position from advance are handed to the display buffer before effects are
		// attached and the model is drawn.
		RenderSurface surface = displayTarget.getBuffer();
		surface.XA(verticalAngle);
		surface.P(horizontalAngle);
		surface.G((int) worldX, (int) worldY, (int) worldZ);
		applyModelAndAudio(displayTarget, model, 0, surface);

		// With effects attached, drawing goes through the display target with the effects' scene
		// flags; otherwise the model renders itself.
		if (attachedAudio == null) {
			model.render(surface, null, 0);
		} else {
			displayTarget.drawModel(model, attachedAudio.getSceneFlags(), surface, null, 0);
		}

		// Stored so that getLastResult can report it.
		lastResult = model.DA();

		return null;
	}

	@Override
	final void prepare(byte phase, DisplayTarget displayTarget) {
		updateModelCalls++;
		Model model = buildModel(0, true, displayTarget);

		// Nothing is applied unless a model exists and phase is at least 91; unlike createModel,
		// lastResult is taken before the effects are attached.
		if (model != null && phase >= 91) {
			RenderSurface surface = displayTarget.getBuffer();
			surface.XA(verticalAngle);
			surface.P(horizontalAngle);
			surface.G((int) worldX, (int) worldY, (int) worldZ);
			lastResult = model.DA();
			applyModelAndAudio(displayTarget, model, 0, surface);
		}
	}

	private final Model buildModel(int modelFlags, boolean resetVelocity, DisplayTarget displayTarget) {
		buildModelCalls++;
		ComponentRegistry component = CacheIndexes.configCache.loadDefinition(graphicId, (byte) 113);

		if (!resetVelocity) {
			velocityX = 1.0658550782293377;
		}

		// The current frame, the next frame and the ticks spent in the frame pick the pose from
		// the definition loaded for graphicId.
		return component.getModel(frameTimer, nextFrameIndex, frameIndex, modelFlags, displayTarget, ClientConstants.soundConfig, 0);
	}

	final void setTrajectory(int targetZ, int targetY, int elapsed, int seed, int targetX) {
		int check = 89 % ((seed - 8) / 51);

		// First call only: the start point is placed initialSpeed units from the source, toward
		// the target. Source (0,0), target (300,400): distance 500, initialSpeed 50, start
		// (30,40).
		if (!trajectorySet) {
			// Start from a point offset from the source toward the target.
			double dx = targetX - super.worldX;
			double dz = -super.worldZ + targetZ;
			double distance = Math.sqrt(dz * dz + dx * dx);
			worldZ = dz * initialSpeed / distance + super.worldZ;
			worldX = dx * initialSpeed / distance + super.worldX;

			if (!terrainBound) {
				worldY = super.worldY;
			} else {
				worldY = NamedQueueEntry.getHeightAt((int) worldX, -1, super.z, (int) worldZ) + -heightOffset;
			}
		}

		setTrajectoryCalls++;
		// Ticks left, counting the current one. flightTime 100 at cycle 90 gives 11, so a gap of
		// 110 needs a velocity of 10 per tick.
		double remaining = -elapsed + 1 + flightTime;
		velocityX = (targetZ - worldZ) / remaining;
		velocityZ = (targetX - worldX) / remaining;
		horizontalSpeed = Math.sqrt(velocityZ * velocityZ + velocityX * velocityX);

		// pitch -1 flies in a straight line with constant vertical velocity.
		if (~pitch == 0) {
			velocityY = (-worldY + targetY) / remaining;
		} else {
			if (!trajectorySet) {
				// Set only on the first call, so later re-aims keep the current vertical speed and
				// adjust only the acceleration; 128 pitch units times 0.02454369 is about π
				// radians.
				velocityY = -horizontalSpeed * Math.tan(pitch * 0.02454369);
			}

			// Solves worldY + v·t + a·t²/2 = targetY. With worldY 0, targetY 100, v -20 and t 10:
			// a = 2(200+100)/100 = 6.
			accelerationY = 2.0 * (-(velocityY * remaining) + (targetY - worldY)) / (remaining * remaining);
		}
	}

	private final void applyModelAndAudio(DisplayTarget displayTarget, Model model, int depth, RenderSurface surface) {
		model.updateAttachments(surface);

		if (depth != 0) {
			applyModelAndAudio(null, null, 26, null);
		}

		attachAudioCalls++;
		PathStep[] pathSteps = model.getPathSteps();
		CameraBlendState[] cameraBlends = model.getBlendStates();

		// A new ModelEffects is made only when there is none or the old one has expired, and only
		// if the model has path steps or blend states.
		if ((attachedAudio == null || attachedAudio.expired) && (pathSteps != null || cameraBlends != null)) {
			attachedAudio = ModelEffects.create(GameClock.defaultCounter, true);
		}

		if (attachedAudio != null) {
			attachedAudio.attach(displayTarget, GameClock.defaultCounter, pathSteps, cameraBlends, false);
			// Uses the bounds from the last updateBounds, which advanceAll runs right after each
			// advance.
			attachedAudio.setBounds(super.z, minY, maxY, minX, maxX);
		}
	}

	@Override
	protected final void finalize() {
		if (attachedAudio != null) {
			attachedAudio.release();
		}

		finalizeCalls++;
	}

	/**
	 * Created lazily in applyModelAndAudio and released by release and finalize.
	 */
	private ModelEffects attachedAudio;

	static final void appendUpdateBlock(Player target, int index, int mask, int salt, PacketStreamBuffer buffer) {
		appendUpdateBlockCalls++;

		// Each set mask bit consumes its own block in this fixed order, so reordering the blocks
		// changes which bytes each block reads.
		if ((mask & 0x200) != 0) {
			target.statusFlag = buffer.readUnsignedByteC(salt - 30249) == 1;
		}

		// -1 means no override, and the stored per-index movement type applies.
		byte moveTypeOverride = -1;

		if ((mask & 0x4000) != 0) {
			int count = buffer.readUnsignedByteC(-27);
			int[] ids = new int[count];
			int[] flags = new int[count];
			int[] values = new int[count];

			for (int i = 0; i < count; i++) {
				int id = buffer.readUnsignedLEShort(0);

				// 65535 on the wire means none and becomes -1.
				if (id == 65535) {
					id = -1;
				}

				ids[i] = id;
				flags[i] = buffer.readUnsigned128Byte((byte) -31);
				values[i] = buffer.readUnsignedShort();
			}

			AnimationBlock.apply(target, ids, flags, values, -105);
		}

		if ((0x10000 & mask) != 0) {
			int cycle = GameClock.defaultCounter;
			target.addHit(buffer.readSmart(salt - 30414), buffer.readUnsigned128Byte((byte) -31), false, cycle);
		}

		if ((0x20000 & mask) != 0) {
			target.tintHue = buffer.readByte(false);
			target.tintSaturation = buffer.readByte(false);
			target.tintLightness = buffer.readByteC((byte) -55);
			target.tintStrength = (byte) buffer.readUnsignedByte();
			// Both cycles become absolute by adding offsets to the current counter.
			target.modelStart = GameClock.defaultCounter - -buffer.readUnsignedShort128(false);
			target.modelEnd = GameClock.defaultCounter + buffer.readUnsignedLEShort(0);
		}

		if ((mask & 0x80) != 0) {
			int animationId = buffer.readUnsignedShort128(false);

			if (animationId == 65535) {
				animationId = -1;
			}

			EntityAnimator.animate(target, buffer.readUnsigned128Byte((byte) -31), animationId, 0);
		}

		if ((mask & 0x8000) != 0) {
			target.forceMoveStartX = buffer.readByteA(11923);
			target.forceMoveStartY = buffer.readByteC((byte) -55);
			target.forceMoveEndX = buffer.readByteA(11923);
			target.forceMoveEndY = buffer.readByteA(salt ^ 0x5836);
			target.forceMoveStartCycle = buffer.readUnsignedShortLE128((byte) 96) - -GameClock.defaultCounter;
			target.forceMoveEndCycle = buffer.readUnsignedLEShort(0) - -GameClock.defaultCounter;
			target.forceMoveDirection = buffer.readUnsignedByte();
			target.stepCounter = 0;

			// The read offsets are relative: to the pending position (movementMode 0) when a move
			// is pending, otherwise to the current posX[0]/posY[0] (movementMode 1).
			if (target.pendingMove) {
				target.forceMoveStartX += target.pendingX;
				target.forceMoveStartY += target.pendingY;
				target.forceMoveEndY += target.pendingY;
				target.forceMoveEndX += target.pendingX;
				target.movementMode = 0;
			} else {
				target.movementMode = 1;
				target.forceMoveStartX += target.posX[0];
				target.forceMoveEndY += target.posY[0];
				target.forceMoveStartY += target.posY[0];
				target.forceMoveEndX += target.posX[0];
			}
		}

		if (salt != 30373) {
			cachedString = null;
		}

		if ((mask & 0x1000) != 0) {
			int graphicId = buffer.readUnsignedShort128(false);
			int settings = buffer.readInt();

			if (graphicId == 65535) {
				graphicId = -1;
			}

			target.setAnimation(false, true, graphicId, buffer.readUnsignedByte(), settings);
		}

		if ((mask & 0x10) != 0) {
			MovementTypes.moveType[index] = buffer.readByteC((byte) -55);
		}

		if ((0x400 & mask) != 0) {
			target.label = buffer.readString();

			// A leading "~" is stripped and launchUrl is always called; messages without it call
			// launchUrl only for the local player.
			if (target.label.startsWith("~")) {
				target.label = target.label.substring(1);
				DebugFlag.launchUrl(target.getChatIcon(-1, false), 2, target.getChatTitle(true, true), target.label, 0, -68, target.displayName);
			} else if (GameWorld.myPlayer == target) {
				DebugFlag.launchUrl(target.getChatIcon(-1, false), 2, target.getChatTitle(true, true), target.label, 0, -54, target.displayName);
			}

			// The text is shown with effect 0 and colour 0 for 150 cycles.
			target.textEffect = 0;
			target.textTimer = 150;
			target.textColour = 0;
		}

		if ((2 & mask) != 0) {
			int entityIndex = buffer.readUnsignedShort128(false);

			if (entityIndex == 65535) {
				entityIndex = -1;
			}

			target.interactingIndex = entityIndex;
		}

		if ((mask & 0x20) != 0) {
			int length = buffer.readUnsigned128Byte((byte) -31);
			// The bytes are copied into their own buffer and kept at the player's index in
			// MapBaseY.appearenceStream before being parsed.
			byte[] bs = new byte[length];
			StreamBuffer appearance = new StreamBuffer(bs);
			buffer.readBytes128(bs, 0, length);
			MapBaseY.appearenceStream[index] = appearance;
			target.readAppearence(52, appearance);
		}

		if ((mask & 0x100) != 0) {
			// The high bit marks a reversed bar and the low 15 bits hold the duration; 0x8064
			// gives reversed with duration 100, ending delay + 100 cycles from now.
			int packed = buffer.readUnsignedShort();
			target.timerBarDelay = buffer.readUnsigned128Byte((byte) -31);
			target.timerBarStep = buffer.readUnsigned128Byte((byte) -31);
			target.timerBarDuration = packed & 0x7fff;
			target.timerBarReversed = (packed & 0x8000) != 0;
			target.timerBarEndCycle = target.timerBarDelay + (target.timerBarDuration + GameClock.defaultCounter);
		}

		if ((0x2000 & mask) != 0) {
			// Only recorded here; it takes effect in the move step at the end, after all blocks
			// are read.
			moveTypeOverride = buffer.readByteC((byte) -55);
		}

		if ((mask & 0x40) != 0) {
			target.addHit(buffer.readSmart(salt - 30281), buffer.readUnsignedByte(), false, GameClock.defaultCounter);
			// The health bar stays up for 300 cycles.
			target.healthBarEndCycle = GameClock.defaultCounter - -300;
			target.healthRatio = buffer.readUnsignedByte();
		}

		if ((mask & 0x4) != 0) {
			target.pendingDirection = buffer.readUnsignedLEShort(0);

			// movementMode may have just been set by the 0x8000 block above; in mode 0 the heading
			// is applied at once and the pending value is cleared.
			if (target.movementMode == 0) {
				target.setHeadingTarget(0, target.pendingDirection);
				target.pendingDirection = -1;
			}
		}

		if ((0x8 & mask) != 0) {
			int graphicId = buffer.readUnsignedShortLE128((byte) 96);
			int settings = buffer.readInt1(salt - 30351);

			if (graphicId == 65535) {
				graphicId = -1;
			}

			target.setAnimation(false, false, graphicId, buffer.readUnsigned128Byte((byte) -31), settings);
		}

		if (target.pendingMove) {
			// Override 127 teleports. Otherwise a given override wins, and -1 falls back to the
			// stored type, which the 0x10 block may have updated in this same call.
			if (moveTypeOverride == 127) {
				target.teleport((byte) -102, target.pendingX, target.pendingY);
			} else {
				byte moveType;

				if (~moveTypeOverride != 0) {
					moveType = moveTypeOverride;
				} else {
					moveType = MovementTypes.moveType[index];
				}

				target.moveTo(moveType, target.pendingX, (byte) -19, target.pendingY);
			}
		}

	}

	/**
	 * The projectile packet (CHOSEN layout): source and target actor (shorts: an npc index, or 32768
	 * + a player index, as Mobile.interactingIndex), graphic (short), height above the ground at
	 * both ends (byte), start and end cycle (shorts, cycles from now), pitch (signed byte, -1 a
	 * straight line), distance from the source where it starts (byte). The projectile joins the
	 * flying ones (LinkedNode.bufferPool) when its source is there.
	 */
	static final void launch(PacketStreamBuffer buffer) {
		int sourceIndex = buffer.readUnsignedShort();
		int targetIndex = buffer.readUnsignedShort();
		int graphicId = buffer.readUnsignedShort();
		int height = buffer.readUnsignedByte();
		int start = GameClock.defaultCounter + buffer.readUnsignedShort();
		int end = GameClock.defaultCounter + buffer.readUnsignedShort();
		int pitch = buffer.readByte(false);
		int distance = buffer.readUnsignedByte();
		// If the source actor is absent, the packet's data is dropped.
		Mobile source = actor(sourceIndex);
		if (source != null) {
			// source.z, worldX and worldZ become the constructor's x, y and z; start becomes
			// startDelay, end becomes flightTime, and terrainBound is false.
			LinkedNode.bufferPool.addLast(new EntityNode(new Projectile(graphicId, source.z, source.worldX, source.worldZ, height, sourceIndex, end, pitch, distance, start, targetIndex, false)), 31316);
		}
	}

	/**
	 * One game tick of the flying projectiles: one past its end cycle leaves the list; from its
	 * start cycle on, one is aimed at its target (heightOffset above the ground under it) and moves.
	 */
	static final void advanceAll() {
		int now = GameClock.defaultCounter;
		for (EntityNode node = (EntityNode) LinkedNode.bufferPool.cursorFirst((byte) 76); node != null; node = (EntityNode) LinkedNode.bufferPool.cursorNext(-20740)) {
			Projectile projectile = (Projectile) node.target;
			// The comparison is strict, so a projectile still moves on its end cycle.
			if (now > projectile.flightTime) {
				node.unlink(30604);
			} else if (now >= projectile.startDelay) {
				Mobile target = actor(projectile.targetIndex);
				// If the target is missing, the projectile keeps its previous velocity.
				if (target != null) {
					projectile.setTrajectory(target.worldZ, NamedQueueEntry.getHeightAt(target.worldX, -1, target.z, target.worldZ) - projectile.heightOffset, now, 59, target.worldX);
				}
				// One tick, with flag 256 so advance skips its draw call; bounds are then
				// refreshed for the effects.
				projectile.advance(256, 1);
				projectile.updateBounds((byte) 48);
			}
		}
	}

	/** The actor an index names (an npc index, or 32768 + a player index), null when not there. */
	private static Mobile actor(int index) {
		if (index >= 32768) {
			return Players.players[index - 32768];
		}
		NpcNode node = (NpcNode) NpcStore.npcTable.get(0, index);
		return node == null ? null : node.npc;
	}

	public static void clearStatics(byte phase) {
		cachedString = null;
		actionQueues = null;

		// Any other phase repeats the clear once with 12, which stops the recursion.
		if (phase != 12) {
			clearStatics((byte) 12);
		}
	}

	// Midpoint circle fill: outer edge and inner (outline) edge are tracked per row.
	static final void drawCircle(int fillColour, int plane, byte salt, int centerX, int centerY, int radius, int outlineColour) {
		drawCircleCalls++;
		// Called with the outer half-width before ScanlineBuffer.edges is written.
		CircleBuffer.ensureCapacity(centerX, -16236);
		int dummy = 2 / ((salt - -60) / 47);
		int x = 0;
		// Inner half-width is the outer one minus the ring thickness: centerX 10 and radius 3 give
		// 7, and a thickness at or above centerX gives 0, so the whole disc takes the outline
		// colour.
		int innerLimit = -radius + centerX;

		if (innerLimit < 0) {
			innerLimit = 0;
		}

		// yCount is the outer half-width at row offset x; both error terms start at minus their
		// radius, and adding odd numbers grows them by squares.
		int yCount = centerX;
		int errorY = -centerX;
		int xLimitA = innerLimit;
		int errorX = -innerLimit;

		int deltaY = -1;
		int deltaX = -1;

		// The centre row gets outline, fill, outline spans, clipped to the visible columns.
		if (SceneObjectFactory.minPlane <= plane && plane <= ClipRegion.maxPlane) {
			int[] row = GameApplet.pixelRows[plane];
			int clampedA = ByteDataNode.clampValue(-centerX + centerY, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
			int clampedB = ByteDataNode.clampValue(centerY + centerX, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
			int clampedC = ByteDataNode.clampValue(centerY - innerLimit, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
			int clampedD = ByteDataNode.clampValue(centerY - -innerLimit, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
			DataSource.fillInts(clampedC, clampedA, false, outlineColour, row);
			DataSource.fillInts(clampedD, clampedC, false, fillColour, row);
			DataSource.fillInts(clampedB, clampedD, false, outlineColour, row);
		}

		while (x < yCount) {
			deltaY += 2;
			deltaX += 2;
			errorY += deltaY;
			errorX += deltaX;

			// Inner circle steps: edges[xLimitA] records half-width x for row offset xLimitA,
			// filling the table from the inner radius downward.
			if (errorX >= 0 && xLimitA >= 1) {
				ScanlineBuffer.edges[--xLimitA] = x;
				errorX -= xLimitA << 1;
			}

			x++;

			// When the outer circle steps in, rows plane ± yCount get a span of half-width x.
			if (errorY >= 0) {
				yCount--;
				errorY -= yCount << 1;
				int lowPlane = -yCount + plane;
				int highPlane = yCount + plane;

				if (SceneObjectFactory.minPlane <= highPlane && lowPlane <= ClipRegion.maxPlane) {
					// Rows still inside the inner circle get fill between ±edges[yCount] and
					// outline on both sides; other rows are all outline.
					if (yCount < innerLimit) {
						int edge = ScanlineBuffer.edges[yCount];
						int clampedA = ByteDataNode.clampValue(x + centerY, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
						int clampedB = ByteDataNode.clampValue(centerY - x, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
						int clampedC = ByteDataNode.clampValue(centerY + edge, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
						int clampedD = ByteDataNode.clampValue(centerY + -edge, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);

						if (ClipRegion.maxPlane >= highPlane) {
							int[] row = GameApplet.pixelRows[highPlane];
							DataSource.fillInts(clampedD, clampedB, false, outlineColour, row);
							DataSource.fillInts(clampedC, clampedD, false, fillColour, row);
							DataSource.fillInts(clampedA, clampedC, false, outlineColour, row);
						}

						if (SceneObjectFactory.minPlane <= lowPlane) {
							int[] row = GameApplet.pixelRows[lowPlane];
							DataSource.fillInts(clampedD, clampedB, false, outlineColour, row);
							DataSource.fillInts(clampedC, clampedD, false, fillColour, row);
							DataSource.fillInts(clampedA, clampedC, false, outlineColour, row);
						}
					} else {
						int clampedA = ByteDataNode.clampValue(x + centerY, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
						int clampedB = ByteDataNode.clampValue(-x + centerY, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);

						if (ClipRegion.maxPlane >= highPlane) {
							DataSource.fillInts(clampedA, clampedB, false, outlineColour, GameApplet.pixelRows[highPlane]);
						}

						if (lowPlane >= SceneObjectFactory.minPlane) {
							DataSource.fillInts(clampedA, clampedB, false, outlineColour, GameApplet.pixelRows[lowPlane]);
						}
					}
				}
			}

			int highPlane;
			int lowPlane;

			// Rows plane ± x get a span of half-width yCount; rows outside minPlane..maxPlane are
			// skipped.
			if (SceneObjectFactory.minPlane <= (highPlane = x + plane) && ClipRegion.maxPlane >= (lowPlane = -x + plane)) {
				int edgeA = yCount + centerY;
				int edgeB = centerY - yCount;

				// Spans lying wholly left or right of the clip columns are skipped.
				if (OutgoingPacket.clipLeft <= edgeA && edgeB <= BoundsConstants.clipRight) {
					int clampedA = ByteDataNode.clampValue(edgeA, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
					int clampedB = ByteDataNode.clampValue(edgeB, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);

					if (x >= innerLimit) {
						if (highPlane <= ClipRegion.maxPlane) {
							DataSource.fillInts(clampedA, clampedB, false, outlineColour, GameApplet.pixelRows[highPlane]);
						}

						if (lowPlane >= SceneObjectFactory.minPlane) {
							DataSource.fillInts(clampedA, clampedB, false, outlineColour, GameApplet.pixelRows[lowPlane]);
						}
					} else {
						// Inner half-width for this row comes from the table once recorded,
						// otherwise from the current inner step xLimitA.
						int clipX = xLimitA < x ? ScanlineBuffer.edges[x] : xLimitA;
						int clampedC = ByteDataNode.clampValue(centerY - -clipX, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);
						int clampedD = ByteDataNode.clampValue(-clipX + centerY, OutgoingPacket.clipLeft, BoundsConstants.clipRight, 16);

						if (ClipRegion.maxPlane >= highPlane) {
							int[] row = GameApplet.pixelRows[highPlane];
							DataSource.fillInts(clampedD, clampedB, false, outlineColour, row);
							DataSource.fillInts(clampedC, clampedD, false, fillColour, row);
							DataSource.fillInts(clampedA, clampedC, false, outlineColour, row);
						}

						if (SceneObjectFactory.minPlane <= lowPlane) {
							int[] row = GameApplet.pixelRows[lowPlane];
							DataSource.fillInts(clampedD, clampedB, false, outlineColour, row);
							DataSource.fillInts(clampedC, clampedD, false, fillColour, row);
							DataSource.fillInts(clampedA, clampedC, false, outlineColour, row);
						}
					}
				}
			}
		}

	}
}
