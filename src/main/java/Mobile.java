/**
 * Actor placed by the player and npc update packets: animation layers stepped by
 * AnimationUpdater, forced moves, combat bars, hitmarks and the entity link line.
 */
abstract class Mobile extends Actor {
	// Base (stand/walk) layer: animation id, frame, tick inside the frame and next frame.
	int baseAnimationId = -1;
	int baseFrame;
	int baseFrameTick;
	int baseNextFrame;
	boolean refreshBaseAnimation;
	// Next frames of the current (spot) and queued layers; -1 means none.
	int currentNextFrame = -1;
	int secondaryNextFrame = -1;
	// Sequence layer; a delay above 0 holds it.
	int thirdAnimationId = -1;
	int thirdAnimationDelay;
	int thirdFrame;
	int thirdFrameTick;
	int thirdLoopCount;
	int thirdNextFrame = -1;
	int animationAmbient;
	boolean turnRouteSkip;
	// Forced move: start and end tiles and cycles, and the facing applied on arrival (0..3).
	int forceMoveStartX;
	int forceMoveStartY;
	int forceMoveEndX;
	int forceMoveEndY;
	int forceMoveStartCycle;
	int forceMoveEndCycle;
	int forceMoveDirection;
	// Tint applied from modelStart until modelEnd.
	int modelStart;
	int modelEnd;
	byte tintHue;
	byte tintSaturation;
	byte tintLightness;
	byte tintStrength;
	int modelHeight;
	// Spot animation (current and queued layer) turn (1/8 turns); their height above the ground
	// (4 units a step) is Actor.yawOffset and secondaryYawOffset.
	int pitchOffset;
	int secondaryPitchOffset;
	// Model attached to the actor from startTick until endTick, placed in world space.
	AttachedModel effect;
	// Models built for drawing: body, spot animation, attached effect, queued spot animation.
	Model[] models = new Model[4];
	boolean hasMultiModel;
	int healthBarEndCycle = -1000;
	int healthRatio;
	int timerBarEndCycle = -1;
	int timerBarDelay;
	int timerBarDuration;
	int timerBarStep;
	boolean timerBarReversed;
	boolean overheadsHidden;
	int[] hitmarkEndCycles = new int[4];
	int[] hitmarkTypes = new int[4];
	int[] hitmarkValues = new int[4];
	int linkCounter;

	/**
	 * One game tick of every player and npc in the tables: forced move or path step, facing and
	 * animation layers. Call once per tick after GameClock.defaultCounter has advanced.
	 */
	static final void updateAll() {
		// Players are visited by slot with empty slots skipped; npcs follow in table order.
		for (int index = 0; index < Players.players.length; index++) {
			Player player = Players.players[index];
			if (player != null) {
				player.tick();
			}
		}
		for (NpcNode node = (NpcNode) NpcStore.npcTable.first(0); node != null; node = (NpcNode) NpcStore.npcTable.next(0)) {
			node.npc.tick();
		}
	}

	final void tick() {
		// Read once, so every branch below compares against the same cycle.
		int now = GameClock.defaultCounter;
		// A forced move: to its start tile until the start cycle, then from there to its end
		// tile, which it reaches at the end cycle.
		if (forceMoveStartCycle > now) {
			NewsLoader.smoothMove((byte) -119, this);
		} else if (forceMoveEndCycle >= now) {
			ValueTransformer.updateNpcMovement(this, (byte) 104);
		} else {
			stepPath();
		}
		// Height is taken after the move, so it matches the new position.
		worldY = NamedQueueEntry.getHeightAt(worldX, -1, z, worldZ);
		updateBounds((byte) 48);
		PathStep.updateFacing(256, this);
		// Runs only when idle and unanimated. A -1 pick leaves refreshBaseAnimation false.
		if (baseAnimationId == -1 && pathLength == 0) {
			// Idle: the base layer plays the render definition's stand animations.
			baseAnimationId = getTurnDefinition(5832).pickModelId(2733);
			refreshBaseAnimation = baseAnimationId != -1;
			baseFrame = 0;
			baseFrameTick = 0;
		}
		AnimationUpdater.updateAnimation((byte) -75, this);
	}

	/**
	 * Moves toward the oldest queued tile (posX/posY[pathLength - 1]) at the speed of its move
	 * type (posZ: 0 crawl, 1 walk, 2 run: 8, 16 or 32 units a tick) and faces the way it goes;
	 * the tile is dropped from the path once reached.
	 */
	final void stepPath() {
		if (pathLength == 0) {
			stepCounter = 0;
			return;
		}
		// scale << 8 is half of scale tiles of 512 units, so tile 10 at scale 1 gives 10*512 + 256
		// = 5376, the tile's centre.
		int half = getScale(-25747) << 8;
		int targetX = (posX[pathLength - 1] << 9) + half;
		int targetY = (posY[pathLength - 1] << 9) + half;
		int type = posZ[pathLength - 1];
		int speed = type == 2 ? 32 : type == 0 ? 8 : 16;
		int dx = targetX - worldX;
		int dy = targetY - worldZ;
		if (dx != 0 || dy != 0) {
			// 2607.59 is 16384 / 2π, which turns radians into 1/16384 turns, and the mask wraps
			// the result to 0..16383. Moving toward smaller worldZ gives heading 0.
			setHeadingTarget(0, 0x3fff & (int) (Math.atan2(-dx, -dy) * 2607.5945876176133));
		}
		// Each axis is clamped to speed, so a step never overshoots. For example, dx 20 at walk
		// speed moves 16, then 4.
		worldX += Math.max(-speed, Math.min(speed, dx));
		worldZ += Math.max(-speed, Math.min(speed, dy));
		stepCounter++;
		// The clamp guarantees exact arrival, so the tile is dropped once reached.
		if (worldX == targetX && worldZ == targetY) {
			pathLength--;
		}
	}

	/**
	 * A model shown with the actor for a while, at a world position (offsetX/Y/Z).
	 */
	static final class AttachedModel {
		Model model;
		int startTick;
		int endTick;
		int offsetX;
		int offsetY;
		int offsetZ;

		AttachedModel(Model model, int startTick, int endTick, int offsetX, int offsetY, int offsetZ) {
			this.model = model;
			this.startTick = startTick;
			this.endTick = endTick;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.offsetZ = offsetZ;
		}

		final Model getModel(int flags, DisplayTarget toolkit, int check) {
			// flags, toolkit and check are not read; every call returns the same model.
			return model;
		}
	}
}
