/**
 * A player in the scene: appearance and name from the 0x20 update block, combat level and icons,
 * and the move or teleport the player update queued (pendingMove, pendingX, pendingY).
 */
final class Player extends Mobile {
	String displayName;
	PlayerModel appearance;
	int combatLevel;
	int fullCombatLevel;
	int skillTotal;
	int levelRange = -1;
	int team;
	int partyId;
	int pkIcon = -1;
	int prayerIcon = -1;
	boolean altHealthBar;
	boolean statusFlag;
	boolean female;
	int renderAnimationId = -1;
	int standAnimationId = -1;
	int moveAnimationId = -1;
	boolean pendingMove;
	int pendingX;
	int pendingY;
	int movementMode;
	int pendingDirection = -1;
	// Kept in the player slot while the player is out of view.
	boolean isFlagged;
	// Drawn with the highlighted marker on the minimap.
	boolean highlighted;

	/**
	 * Appearance block: flags (1 female, 2 alternate health bar), pk icon and prayer icon (-1 none),
	 * 12 equipment slots (a 0 byte for an empty slot, else a short), 5 colour bytes, the render
	 * animation, stand and move ids (65535 none), then name, combat level, full combat level,
	 * skill total, level range (-1 none) and team.
	 */
	final void readAppearence(int check, StreamBuffer buffer) {
		// Rewinds to 0, so the block is read from its start wherever the buffer was left.
		buffer.position = 0;
		int flags = buffer.readUnsignedByte();
		female = (flags & 0x1) != 0;
		altHealthBar = (flags & 0x2) != 0;
		// Signed bytes, so -1 can mark no icon.
		pkIcon = buffer.readByte(false);
		prayerIcon = buffer.readByte(false);
		int[] equipment = new int[12];
		for (int slot = 0; slot < 12; slot++) {
			int high = buffer.readUnsignedByte();
			// A zero first byte is the whole empty slot. Otherwise it is the high byte: 0x80 then
			// 0x05 gives 0x8005.
			equipment[slot] = high == 0 ? 0 : (high << 8) + buffer.readUnsignedByte();
		}
		int[] colours = new int[5];
		for (int k = 0; k < 5; k++) {
			colours[k] = buffer.readUnsignedByte();
		}
		renderAnimationId = buffer.readId();
		standAnimationId = buffer.readId();
		moveAnimationId = buffer.readId();
		displayName = buffer.readString();
		combatLevel = buffer.readUnsignedByte();
		fullCombatLevel = buffer.readUnsignedByte();
		skillTotal = buffer.readUnsignedShort();
		// Signed, so -1 can mark no range.
		levelRange = buffer.readByte(false);
		team = buffer.readUnsignedByte();
		// The model object is made once and then updated in place.
		if (appearance == null) {
			appearance = new PlayerModel();
		}
		// The arrays are new on every read, so the model never shares them with an earlier read.
		appearance.set(equipment, colours, female);
	}

	// True once an appearance has been read, so the player can be drawn.
	final boolean hasModel(byte check) {
		return appearance != null;
	}

	/**
	 * Name as shown in menus; the combat level is added by the caller.
	 */
	final String getDisplayName(boolean plain, boolean check) {
		return displayName == null ? "" : displayName;
	}

	final String getChatTitle(boolean plain, boolean check) {
		return getDisplayName(plain, check);
	}

	// Crown shown before the name in chat: none for a plain player.
	final String getChatIcon(int check, boolean plain) {
		return "";
	}

	/**
	 * Shows a hitmark for 70 cycles in the first slot that has run out, else in the oldest one.
	 */
	final void addHit(int value, int type, boolean check, int cycle) {
		// Slot 0 is the fallback. The first expired slot wins; otherwise the smallest end cycle
		// wins. Ends {90,80,95,85} at cycle 70 give slot 1.
		int slot = 0;
		for (int k = 0; k < 4; k++) {
			if (hitmarkEndCycles[k] <= cycle) {
				slot = k;
				break;
			}
			if (hitmarkEndCycles[k] < hitmarkEndCycles[slot]) {
				slot = k;
			}
		}
		hitmarkValues[slot] = value;
		hitmarkTypes[slot] = type;
		hitmarkEndCycles[slot] = cycle + 70;
	}

	/**
	 * Places the player on tile (x, y) at once and drops the path.
	 */
	final void teleport(byte check, int x, int y) {
		// Only an animation whose route type is 1 is cancelled by the jump; others keep running.
		if (thirdAnimationId != -1 && ClientConstants.soundConfig.getRoute(thirdAnimationId, (byte) 83).routeType == 1) {
			thirdAnimationId = -1;
		}
		// The path is emptied, so no queued step moves the player after the jump.
		pathLength = 0;
		stepCounter = 0;
		pathIndex = 0;
		posX[0] = x;
		posY[0] = y;
		// Tiles are 512 units (x << 9), and getScale << 8 centres on the footprint. Scale 1 at
		// tile 10 gives 5120 + 256 = 5376.
		int half = getScale(-25747) << 8;
		worldX = (x << 9) + half;
		worldZ = (y << 9) + half;
		if (model3d != null) {
			model3d.reset();
		}
	}

	/**
	 * Adds tile (x, y) to the path with the move type (0 crawl, 1 walk, 2 run); a target more than
	 * 8 tiles away teleports instead.
	 */
	final void moveTo(int moveType, int x, byte check, int y) {
		// Checked only with an empty path. A target more than 8 tiles from the current tile on
		// either axis teleports, so 100 to 109 jumps.
		if (pathLength == 0 && (x - posX[0] < -8 || x - posX[0] > 8 || y - posY[0] < -8 || y - posY[0] > 8)) {
			teleport((byte) -102, x, y);
			return;
		}
		// At most 9 queued steps plus the current tile at index 0. At the cap, the shift drops the
		// oldest step, so the arrays need 10 entries.
		if (pathLength < 9) {
			pathLength++;
		}
		// Copies from the end downwards, so each entry is moved before it is overwritten.
		for (int step = pathLength; step > 0; step--) {
			posX[step] = posX[step - 1];
			posY[step] = posY[step - 1];
			posZ[step] = posZ[step - 1];
		}
		posX[0] = x;
		posY[0] = y;
		// posZ holds the move type of each step.
		posZ[0] = (byte) moveType;
	}

	@Override
	final int computeSpeed(boolean check) {
		return 1;
	}

	@Override
	final int getAnimationIndex(int check) {
		return renderAnimationId;
	}

	@Override
	final int getModelHeight(int check) {
		return modelHeight;
	}

	@Override
	final void resetState(int check) {
		// Players never take this path; any call throws.
		throw new IllegalStateException();
	}

	@Override
	final boolean isReady(int check) {
		return false;
	}

	@Override
	final CircleHitbox createHitbox(byte check, DisplayTarget toolkit) {
		return null;
	}

	@Override
	final void drawTo(RenderTarget target, int offsetX, DisplayTarget toolkit, int offsetY, int check, int offsetZ, boolean flag) {
		// Players never take this path; any call throws.
		throw new IllegalStateException();
	}

	private final Model buildBody(DisplayTarget toolkit, int flags) {
		if (appearance == null) {
			return null;
		}
		// The third animation applies only once its delay has reached 0.
		LocRouteDef animation = thirdAnimationId == -1 || thirdAnimationDelay != 0 ? null : ClientConstants.soundConfig.getRoute(thirdAnimationId, (byte) 105);
		Model model = appearance.buildModel(ModelCache.kitLoader, 0, ClientConstants.soundConfig, -1, (byte) 84, thirdFrameTick, null, null, FrameHost.frameSetter, GameCanvas.baseLoader, toolkit, animation, 0, flags, thirdFrame, MapElementState.paletteLoader, InterfaceRenderer.locLoader, true, thirdNextFrame);
		if (model != null) {
			// modelHeight is refreshed only when a model was built; otherwise the last value
			// stays.
			modelHeight = model.DA();
			applyRotations(model, 2);
		}
		return model;
	}

	/**
	 * Spot animation models of the current (slot 1) and queued (slot 3) layers at their frames.
	 */
	private final void buildSpotModels(DisplayTarget toolkit, int flags) {
		// Cleared first, so a layer that stopped does not keep last frame's model.
		models[1] = null;
		models[3] = null;
		if (currentAnimation != -1 && currentFrame != -1) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(currentAnimation, (byte) -57);
			// With a yaw offset, flag 0x2 is added and the model is turned by -4 times the offset
			// (an offset of 64 gives -256).
			models[1] = component.getModel(turnAccumulator, currentNextFrame, currentFrame, yawOffset != 0 ? flags | 0x2 : flags, toolkit, ClientConstants.soundConfig, 0);
			if (models[1] != null && yawOffset != 0) {
				models[1].m(0, -yawOffset << 2, 0);
			}
		}
		if (queuedAnimation != -1 && turnTimer != -1) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(queuedAnimation, (byte) 122);
			models[3] = component.getModelAlt(queuedRotation, secondaryYawOffset != 0 ? flags | 0x2 : flags, (byte) 90, ClientConstants.soundConfig, turnTimer, toolkit, secondaryNextFrame);
			if (models[3] != null && secondaryYawOffset != 0) {
				models[3].m(0, -secondaryYawOffset << 2, 0);
			}
		}
	}

	@Override
	final QueuedModel createModel(DisplayTarget toolkit, byte check) {
		Model body = buildBody(toolkit, 2048);
		if (body == null) {
			return null;
		}
		// Only this path adds the spot models; prepare and checkRegion use the body alone.
		buildSpotModels(toolkit, 2048);
		RenderSurface surface = toolkit.getBuffer();
		surface.a(heading.getAngle(1));
		// The drawn position is 5 units below worldY, while checkRegion tests at worldY itself.
		surface.G(worldX, -5 + worldY, worldZ);
		models[0] = body;
		buildModel(models, false, surface, toolkit, (byte) 8);
		for (int k = 0; k < models.length; k++) {
			if (models[k] == null) {
				continue;
			}
			// Without model3d each model renders itself; with it, the toolkit draws the model with
			// the scene flags.
			if (model3d == null) {
				models[k].render(surface, null, 0);
			} else {
				toolkit.drawModel(models[k], model3d.getSceneFlags(), surface, null, 0);
			}
		}
		lastMode = FrameState.mode;
		// Cleared, so the array holds no models between frames.
		models[0] = models[1] = models[2] = models[3] = null;
		// Always null for players, so nothing is queued.
		return null;
	}

	@Override
	final void prepare(byte check, DisplayTarget toolkit) {
		Model body = buildBody(toolkit, 0);
		if (body == null) {
			return;
		}
		RenderSurface surface = toolkit.getBuffer();
		surface.a(heading.getAngle(1));
		surface.G(worldX, -5 + worldY, worldZ);
		models[0] = body;
		buildModel(models, false, surface, toolkit, (byte) 8);
		// Only slot 0 is set and cleared here; slots 1 to 3 are left as they were.
		models[0] = null;
	}

	@Override
	final boolean checkRegion(int x, int y, int check, DisplayTarget toolkit) {
		Model body = buildBody(toolkit, 131072);
		if (body == null) {
			return false;
		}
		RenderSurface surface = toolkit.getBuffer();
		surface.a(heading.getAngle(1));
		surface.G(worldX, worldY, worldZ);
		return body.containsPoint(x, y, surface, false);
	}
}
