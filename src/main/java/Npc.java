/**
 * Npc is a Mobile whose looks, heights and overhead sprites come from an ObjectDefinition.
 * Whenever that definition has childIds, most readers first resolve a child through
 * getChildDefinition with SlotHolderG.varpCache, then fall back to the parent's value.
 * buildModelSet fills the inherited models array: slot 0 holds the base model, 1 the current
 * animation component, 3 the queued component and 2 a timed effect. createModel, prepare and
 * checkRegion draw or hit-test those slots and then null all four. teleportTo and walkStep keep a
 * path history of up to 9 queued steps in posX, posY and posZ. The static drawOverheads paints
 * overhead text, bars, icons, arrows and hitmarks for on-screen players and npcs, and setGameState
 * switches the client's game state.
 */
final class Npc extends Mobile {

	/**
	 * Each static *Calls counter is only incremented in this class, and some are bumped by a
	 * differently named method: updateOverlayCalls by drawTo, moveToCalls by resetState,
	 * getRenderInfoCalls by createHitbox, tryRedrawCalls by isReady and getTransformedWidthCalls
	 * by computeSpeed.
	 */
	static int updateOverlayCalls;
	/**
	 * A null definition makes createModel and checkRegion return null or false, and makes prepare
	 * return, before any model is built.
	 */
	ObjectDefinition definition;
	static int tryRedrawCalls;
	static int teleportToCalls;
	static int isDefinitionFlagSetCalls;
	static int getRenderInfoCalls;
	static int setGameStateCalls;
	/**
	 * Set to 113 by teleportTo when its check is not 107, and to -125 by setDefinition when its
	 * check is not -30929.
	 */
	int lastUpdateTick = -1;
	static int moveToCalls;
	static int drawOverheadsCalls;
	/**
	 * Written by drawOverheads whenever its cacheFlag argument is false.
	 */
	static float lastOverlayAngle;
	static int renderModelCalls;
	static int getModelHeightCalls;
	static int hasDefinitionCalls;
	static int hitTestCalls;
	static int getHeadIconOffsetCalls;
	static int walkStepCalls;
	static int redrawModelsCalls;
	static int setDefinitionCalls;
	static int buildModelSetCalls;
	/**
	 * Nulled by clearStaticCaches with a check above 31, and by buildModelSet when its check is
	 * not -83.
	 */
	static int[] scratchIntArray = new int[1];
	static int getRenderHeightCalls;
	static int getTransformedWidthCalls;
	/**
	 * Nulled by clearStaticCaches with a check above 31, and by setGameState when its check is not
	 * -22149.
	 */
	static IncomingPacket incomingOpcode = new IncomingPacket(68, 8);
	/**
	 * Set to 34 only by isDefinitionFlagSet(true).
	 */
	int lastMoveStep = -1;
	static String[] scratchStrings;
	static boolean[] scratchFlags = new boolean[5];

	/**
	 * Returns the resolved child's mapSceneId when a child exists and its value is not -1.
	 * Otherwise it returns this definition's own mapSceneId.
	 */
	@Override
	final int computeSpeed(boolean check) {
		getTransformedWidthCalls++;
		if (definition.childIds != null) {
			ObjectDefinition definition = this.definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
			if (definition != null && definition.mapSceneId != -1) {
				return definition.mapSceneId;
			}
		}
		if (check) {
			setDefinition(null, 113);
		}
		return this.definition.mapSceneId;
	}

	/**
	 * Takes the child's groupId, then this definition's groupId, and otherwise Mobile's default
	 * height. The first division needs (check + 59) / 56 to be non-zero, so check must lie outside
	 * -114 to -4. drawOverheads passes -124 and -127, which both give -1.
	 */
	@Override
	final int getDefaultHeight(int check) {
		getRenderHeightCalls++;
		int unusedQuotient = -42 / ((check + 59) / 56);
		if (definition.childIds != null) {
			ObjectDefinition child = definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
			if (child != null && child.groupId != -1) {
				return child.groupId;
			}
		}
		if (definition.groupId == -1) {
			return super.getDefaultHeight(19);
		}
		return definition.groupId;
	}

	/**
	 * Reports the height that buildModelSet stored from the last base model. Any check other than
	 * 3891 returns -78 and is not counted.
	 */
	@Override
	final int getModelHeight(int check) {
		if (check != 3891) {
			return -78;
		}
		getModelHeightCalls++;
		return modelHeight;
	}

	/**
	 * Moves the npc to tile (x, y) on a plane. It first drops any animation whose route has
	 * routeType 1; note that ~id != 0 is the same test as id != -1. A jump is instant when either
	 * axis moves more than 8 tiles from posX[0] and posY[0]. For example, with posX[0] at 20, an x
	 * of 29 gives a delta of 9 and snaps, while 28 gives 8 and is queued as a path step.
	 */
	final void teleportTo(int plane, int y, int x, byte check, boolean instant, int size) {
		teleportToCalls++;
		this.z = (byte) plane;
		if (thirdAnimationId != -1 && ClientConstants.soundConfig.getRoute(thirdAnimationId, (byte) -116).routeType == 1) {
			thirdAnimationId = -1;
		}
		if (currentAnimation != -1) {
			// An animation is also dropped when its component is flagged and its animationId route
			// has routeType 1.
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(currentAnimation, (byte) -102);
			if (component.flagged && ~component.animationId != 0 && (ClientConstants.soundConfig.getRoute(component.animationId, (byte) -100).routeType == 1)) {
				currentAnimation = -1;
			}
		}
		if (check != 107) {
			lastUpdateTick = 113;
		}
		if (queuedAnimation != -1) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(queuedAnimation, (byte) -68);
			if (component.flagged && ~component.animationId != 0 && (ClientConstants.soundConfig.getRoute(component.animationId, (byte) 57).routeType == 1)) {
				queuedAnimation = -1;
			}
		}
		// A snap clears the path and the step counters, then rebuilds the world position from the
		// tile.
		if (instant || -posX[0] + x < -8 || -posX[0] + x > 8 || -posY[0] + y < -8 || -posY[0] + y > 8) {
			stepCounter = 0;
			posX[0] = x;
			pathIndex = 0;
			pathLength = 0;
			posY[0] = y;
			// World units are 512 per tile, plus half of size tiles to centre the npc. For
			// example, x 10 with size 1 gives 5120 + 256 = 5376.
			worldZ = (posY[0] << 9) + (size << 8);
			worldX = (posX[0] << 9) + (size << 8);
			// The 3D model is reset so that it does not keep state from the old location.
			if (model3d != null) {
				model3d.reset();
			}
		} else {
			// History is capped at 9, so posX, posY and posZ need at least 10 slots. Once it
			// is full, the oldest step falls off the end.
			if (pathLength < 9) {
				pathLength++;
			}
			for (int step = pathLength; step > 0; step--) {
				posX[step] = posX[step - 1];
				posY[step] = posY[-1 + step];
				posZ[step] = posZ[-1 + step];
			}
			posX[0] = x;
			// Queued teleport steps are tagged with step type 1 in posZ. walkStep stores its own
			// stepType there instead.
			posZ[0] = (byte) 1;
			posY[0] = y;
		}
	}

	/**
	 * Yields no hitbox for every check value.
	 */
	@Override
	final CircleHitbox createHitbox(byte check, DisplayTarget toolkit) {
		getRenderInfoCalls++;
		if (check < 121) {
			return null;
		}
		return null;
	}

	/**
	 * Always returns false. A non-zero check makes prepare run with check -27 and a null toolkit,
	 * and prepare returns at its check < 91 test before drawing.
	 */
	@Override
	final boolean isReady(int check) {
		tryRedrawCalls++;
		if (check != 0) {
			prepare((byte) -27, null);
		}
		return false;
	}

	/**
	 * True only when a definition is set. A check other than -119 recurses once with -119, which
	 * only counts the call again.
	 */
	final boolean hasDefinition(byte check) {
		hasDefinitionCalls++;
		if (definition == null) {
			return false;
		}
		if (check != -119) {
			hasDefinition((byte) -119);
		}
		return true;
	}

	/**
	 * createModel uses this flag to decide whether to obtain a LightingPool batch for the draw.
	 */
	private final boolean isDefinitionFlagSet(boolean check) {
		if (check) {
			lastMoveStep = 34;
		}
		isDefinitionFlagSetCalls++;
		return definition.flagSet;
	}

	/**
	 * Does nothing except for check -8763, which counts the call and throws IllegalStateException.
	 */
	@Override
	final void drawTo(RenderTarget target, int offsetX, DisplayTarget toolkit, int offsetY, int check, int offsetZ, boolean flag) {
		if (check == -8763) {
			updateOverlayCalls++;
			throw new IllegalStateException();
		}
	}

	/**
	 * Always ends by throwing IllegalStateException. For a check below 118 it first runs
	 * teleportTo with fixed arguments.
	 */
	@Override
	final void resetState(int check) {
		moveToCalls++;
		if (check < 118) {
			teleportTo(94, 96, 34, (byte) 35, false, 73);
		}
		throw new IllegalStateException();
	}

	/**
	 * Builds the model set with flag 2048, poses the surface, optionally draws an overlay model
	 * and then submits all slots. Callers must pass check below -47; otherwise null is returned
	 * after buildModelSet has already filled models.
	 */
	@Override
	final QueuedModel createModel(DisplayTarget toolkit, byte check) {
		renderModelCalls++;
		if (definition == null || !buildModelSet(toolkit, (byte) -83, 2048)) {
			return null;
		}
		RenderSurface surface = toolkit.getBuffer();
		int angle = heading.getAngle(1);
		// The surface is rotated to the heading and lifted 20 units for the overlay pass. It is
		// re-posed 5 units up below for the main pass.
		surface.a(angle);
		surface.G(worldX, -20 + worldY, worldZ);
		DebugFlag renderConfig = getTurnDefinition(5832);
		ObjectDefinition activeDefinition;
		if (definition.childIds == null) {
			activeDefinition = definition;
		} else {
			activeDefinition = definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
		}
		if (check >= -47) {
			return null;
		}
		// The overlay model is drawn only when the setting, the active definition's castShadow and
		// the turn definition's enabled flag are all true.
		if (Settings.current.overlayModelsEnabled && activeDefinition.castShadow && renderConfig.enabled) {
			LocRouteDef route = null;
			// The third animation's route counts only once its delay has reached 0. The base
			// animation's route is skipped when turnRouteSkip is set and a third route exists.
			if (~thirdAnimationId != 0 && thirdAnimationDelay == 0) {
				route = ClientConstants.soundConfig.getRoute(thirdAnimationId, (byte) 83);
			}
			LocRouteDef turnRoute = null;
			if (~baseAnimationId != 0 && (!turnRouteSkip || route == null)) {
				turnRoute = ClientConstants.soundConfig.getRoute(baseAnimationId, (byte) 85);
			}
			int delay = 0;
			// turnFlags other than 0 supply getBlockedEdges(4) as the delay argument of the
			// coloured model.
			if (turnFlags != 0) {
				delay = getBlockedEdges(4);
			}
			// The base frame pairs with the turn route and the third frame with the third route.
			// Byte and short definition fields are masked to stay unsigned.
			Model model = ConfigKeyTableJ.createColoredModel(turnRoute != null ? baseFrame : thirdFrame, slopeStepA, (byte) 88, toolkit, models[0], 0xff & definition.lodBias, turnRoute != null ? turnRoute : route, slopeHeight, 0xff & definition.shadowLevel, definition.minimapStyle, slopeStepB, angle, 0xffff & definition.fogStart, delay, 0xffff & definition.fogEnd);
			if (model != null) {
				// Vsync is turned off only around the overlay render and turned back on before the
				// main draw.
				toolkit.setVsync(false);
				model.render(surface, null, 0);
				toolkit.setVsync(true);
			}
		}
		surface.a(angle);
		surface.G(worldX, -5 + worldY, worldZ);
		QueuedModel batch = null;
		if (isDefinitionFlagSet(false)) {
			// The batch is sized to one entry per model slot, and its entries go to the draw call.
			// A null batch passes null entries.
			batch = LightingPool.obtain(models.length, (byte) -122);
		}
		buildModel(models, false, surface, toolkit, (byte) 8);
		// Without model3d, models are drawn textured. With it, the model3d scene flags drive a
		// sprite draw.
		if (model3d == null) {
			toolkit.drawTextured(models, surface, batch == null ? null : batch.entries, 0);
		} else {
			ClientSceneFlags sceneFlags = model3d.getSceneFlags();
			toolkit.drawSprites(models, sceneFlags, surface, batch == null ? null : batch.entries, 0);
		}
		// drawOverheads compares lastMode with FrameState.mode to tell whether this npc was drawn
		// in the current frame.
		lastMode = FrameState.mode;
		// The slots are cleared so that the next build starts empty and no drawn model is held
		// past this frame.
		models[0] = models[1] = models[3] = models[2] = null;
		return batch;
	}

	/**
	 * Draws the model set without the overlay pass or batching. The set is rebuilt with flag 0
	 * only when hasMultiModel is false; when it is true, buildModel is told so and draws the slots
	 * as they stand.
	 */
	@Override
	final void prepare(byte check, DisplayTarget toolkit) {
		redrawModelsCalls++;
		if (definition == null) {
			return;
		}
		if (!hasMultiModel) {
			if (!buildModelSet(toolkit, (byte) -83, 0)) {
				return;
			}
		}
		// A check below 91 returns after any rebuild but before drawing, which leaves the slots
		// filled.
		if (check < 91) {
			return;
		}
		RenderSurface surface = toolkit.getBuffer();
		int angle = heading.getAngle(1);
		surface.a(angle);
		surface.G(worldX, -20 + worldY, worldZ);
		buildModel(models, hasMultiModel, surface, toolkit, (byte) 8);
		models[0] = models[1] = models[3] = models[2] = null;
	}

	/**
	 * Hit-tests screen point (x, y) against the slots built with flag 131072. The surface is posed
	 * at the world position with no lift, unlike the draw paths.
	 */
	@Override
	final boolean checkRegion(int x, int y, int check, DisplayTarget toolkit) {
		hitTestCalls++;
		if (definition == null || !buildModelSet(toolkit, (byte) -83, 131072)) {
			return false;
		}
		RenderSurface surface = toolkit.getBuffer();
		surface.a(heading.getAngle(1));
		if (check < 117) {
			// This drawTo call passes check -37, so it does nothing.
			drawTo(null, 68, null, -108, -37, -46, false);
		}
		surface.G(worldX, worldY, worldZ);
		boolean hit = false;
		// The loop stops at the first slot that contains the point. Empty slots, such as slot 2
		// with no active effect, are skipped.
		for (int k = 0; k < models.length; k++) {
			// minimapStyle 1 is passed to containsPoint as its boolean argument, and createModel
			// passes the same value to the overlay model.
			if (models[k] != null && models[k].containsPoint(x, y, surface, definition.minimapStyle == 1)) {
				hit = true;
				break;
			}
		}
		models[0] = models[1] = models[3] = models[2] = null;
		return hit;
	}

	/**
	 * Only a check above 31 nulls the four static scratch fields; getAnimationIndex passes -69,
	 * which clears nothing.
	 */
	public static void clearStaticCaches(int check) {
		if (check > 31) {
			incomingOpcode = null;
			scratchIntArray = null;
			scratchStrings = null;
			scratchFlags = null;
		}
	}

	/**
	 * Prefers the child's textureId when it is not -1, otherwise uses this definition's textureId.
	 */
	@Override
	final int getAnimationIndex(int check) {
		getHeadIconOffsetCalls++;
		if (check != 1) {
			clearStaticCaches(-69);
		}
		if (definition.childIds != null) {
			ObjectDefinition definition = this.definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
			if (definition != null && definition.textureId != -1) {
				return definition.textureId;
			}
		}
		return definition.textureId;
	}

	// Draws overhead text, health and timer bars, head icons, hint arrows and hitmarks of on-screen players and npcs
	static final void drawOverheads(int height, boolean cacheFlag, int width, int top, int left, int sceneY, int sceneX) {
		drawOverheadsCalls++;
		// Indexes 0 to inScreenCount-1 are players and the rest are npcs. For example, with 3
		// players and 2 npcs, index 3 reads NpcList.npcIndexes[0].
		int inScreenCount = InScreenPlayers.inScreenCount;
		WrappedRuntimeException.overheadTextCount = 0;
		int[] inScreenIndexes = InScreenPlayerIndexes.inScreenIndexes;
		for (int index = 0; index < inScreenCount + NpcList.npcsInScreenCount; index++) {
			ObjectDefinition definition = null;
			Mobile entity;
			if (inScreenCount <= index) {
				entity = ((NpcNode) NpcStore.npcTable.get(11, NpcList.npcIndexes[-inScreenCount + index])).npc;
				definition = ((Npc) entity).definition;
				if (definition.childIds != null) {
					definition = definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
					// An npc whose child definition does not resolve is skipped completely,
					// including its text, bars and hitmarks.
					if (definition == null) {
						continue;
					}
				}
			} else {
				entity = Players.players[inScreenIndexes[index]];
			}
			// An entity is shown if it is in the scene and was either drawn this frame or is on
			// the local player's plane.
			if (entity.sceneIndex >= 0 && (entity.lastMode == FrameState.mode || GameWorld.myPlayer.z == entity.z)) {
				ScreenProjection.project(sceneX, entity.getDefaultHeight(-124), sceneY, 94, height >> 1, entity, width >> 1);
				// A negative x from the projection means the point is off screen, so nothing is
				// drawn for this entity.
				if (ProjectionResult.coords[0] >= 0) {
					// Npc labels always qualify. Player labels qualify in chat modes 0 and 3, or
					// in mode 1 only for a friend or self. The queue is capped at
					// ClientApplet.maxOverheadTexts.
					if (entity.label != null && (index >= inScreenCount || InteractionState.publicChatMode == 0 || InteractionState.publicChatMode == 3 || InteractionState.publicChatMode == 1 && Texture2D.isFriendOrSelf(((Player) entity).displayName, 29)) && WrappedRuntimeException.overheadTextCount < ClientApplet.maxOverheadTexts) {
						ClientApplet.overheadTextHalfWidths[WrappedRuntimeException.overheadTextCount] = Fonts.metrics.measureString(-23728, entity.label) / 2;
						ClientApplet.overheadTextX[WrappedRuntimeException.overheadTextCount] = ProjectionResult.coords[0];
						ClientApplet.overheadTextY[WrappedRuntimeException.overheadTextCount] = ProjectionResult.coords[1];
						ClientApplet.overheadTextColors[WrappedRuntimeException.overheadTextCount] = entity.textColour;
						ClientApplet.overheadTextEffects[WrappedRuntimeException.overheadTextCount] = entity.textEffect;
						ClientApplet.overheadTextCycles[WrappedRuntimeException.overheadTextCount] = entity.textTimer;
						ClientApplet.overheadTexts[WrappedRuntimeException.overheadTextCount] = entity.label;
						WrappedRuntimeException.overheadTextCount++;
					}
					// drawY starts above the projected point by the larger of the font top pad and
					// the bar height, and each element drawn moves it further up.
					int baseY = ProjectionResult.coords[1] + top;
					int drawY;
					if (!entity.overheadsHidden && GameClock.defaultCounter < entity.healthBarEndCycle) {
						int unusedMarker = -1;
						int barIndex = 1;
						int healthSpriteId;
						// An npc's health sprite comes from its definition, and the turn
						// definition is used when that value is -1. Players always use the turn
						// definition, and altHealthBar selects frame 2 instead of frame 1.
						if (inScreenCount <= index) {
							healthSpriteId = definition.healthBarSprite;
							if (~healthSpriteId == 0) {
								healthSpriteId = entity.getTurnDefinition(5832).healthBarSprite;
							}
						} else {
							Player player = Players.players[inScreenIndexes[index]];
							healthSpriteId = entity.getTurnDefinition(5832).healthBarSprite;
							if (player.altHealthBar) {
								barIndex = 2;
							}
						}
						Sprite[] healthSprites = DefaultSprites.healthBar;
						if (~healthSpriteId != 0) {
							// Custom sprite sets are loaded from idx8 once and cached. A set is
							// used only when it has at least two frames, and otherwise the default
							// bar stays.
							Sprite[] sprites = (Sprite[]) OverheadCaches.healthSpriteCache.get(healthSpriteId, -36);
							if (sprites == null) {
								IndexedSprite[] spriteData = IndexedSprite.loadSpritesFromFile(IndexHost.idx8, healthSpriteId, 0);
								if (spriteData != null) {
									sprites = new Sprite[spriteData.length];
									for (int k = 0; spriteData.length > k; k++) {
										sprites[k] = ComponentDrawer.renderContext.createFontBuffer(spriteData[k], true);
									}
									OverheadCaches.healthSpriteCache.put(healthSpriteId, true, sprites);
								}
							}
							if (sprites != null && sprites.length >= 2) {
								healthSprites = sprites;
							}
						}
						// A frame index past the end of a short set falls back to frame 1.
						if (barIndex >= healthSprites.length) {
							barIndex = 1;
						}
						Sprite emptyBar = healthSprites[0];
						Sprite filledBar = healthSprites[barIndex];
						drawY = baseY - Math.max(Fonts.metrics.padTop, emptyBar.b());
						int barX = ProjectionResult.coords[0] + left - (emptyBar.QA() >> 1);
						// The fill is the bar width scaled by healthRatio out of 255, and any
						// positive health is at least 2 pixels. For example, a width of 30 and a
						// ratio of 10 give 300 / 255 = 1, which is raised to 2.
						int filledWidth = emptyBar.QA() * entity.healthRatio / 255;
						if (entity.healthRatio > 0 && filledWidth < 2) {
							filledWidth = 2;
						}
						emptyBar.draw(barX, drawY);
						// Clipping to the fill width makes the full bar drawn next show only its
						// filled part. The clip then goes back to the viewport.
						ComponentDrawer.renderContext.Q(barX, drawY, barX + filledWidth, drawY + emptyBar.b());
						filledBar.draw(barX, drawY);
						ComponentDrawer.renderContext.ca(left, top, left + width, top + height);
					} else {
						drawY = baseY - Math.max(Fonts.metrics.padTop, DefaultSprites.healthBar[0].b());
					}
					drawY -= 2;
					if (!entity.overheadsHidden) {
						if (entity.timerBarEndCycle > GameClock.defaultCounter) {
							// The default timer bar uses frames 0 and 1, or 2 and 3 when reversed.
							// A custom set replaces them only when it has exactly 4 frames.
							Sprite emptyBar = DefaultBarSprites.timerBar[!entity.timerBarReversed ? 0 : 2];
							Sprite filledBar = DefaultBarSprites.timerBar[entity.timerBarReversed ? 3 : 1];
							int unusedMarker = -1;
							int timerSpriteId;
							if (entity instanceof Npc) {
								timerSpriteId = definition.timerBarSprite;
								if (timerSpriteId == -1) {
									timerSpriteId = entity.getTurnDefinition(5832).timerBarSprite;
								}
							} else {
								timerSpriteId = entity.getTurnDefinition(5832).timerBarSprite;
							}
							if (timerSpriteId != -1) {
								Sprite[] sprites = (Sprite[]) OverheadData.timerSpriteCache.get(timerSpriteId, -45);
								if (sprites == null) {
									IndexedSprite[] spriteData = IndexedSprite.loadSpritesFromFile(IndexHost.idx8, timerSpriteId, 0);
									if (spriteData != null) {
										sprites = new Sprite[spriteData.length];
										for (int k = 0; spriteData.length > k; k++) {
											sprites[k] = ComponentDrawer.renderContext.createFontBuffer(spriteData[k], true);
										}
										// Unlike the health cache, which is always passed true,
										// the timer cache is passed the caller's cacheFlag.
										OverheadData.timerSpriteCache.put(timerSpriteId, cacheFlag, sprites);
									}
								}
								if (sprites != null && sprites.length == 4) {
									filledBar = sprites[entity.timerBarReversed ? 3 : 1];
									emptyBar = sprites[entity.timerBarReversed ? 2 : 0];
								}
							}
							// The bar is full while the remaining time is within timerBarDelay.
							// After that, the fill is the duration minus the excess time, rounded
							// down to a multiple of timerBarStep, and a step of 0 gives an empty
							// bar.
							int remaining = -GameClock.defaultCounter + entity.timerBarEndCycle;
							int filledWidth;
							if (entity.timerBarDelay >= remaining) {
								filledWidth = emptyBar.QA();
							} else {
								int elapsed = remaining - entity.timerBarDelay;
								// For example, with duration 100, step 10, an excess of 35 and a
								// width of 40, (65 / 10) * 10 = 60, and 60 * 40 / 100 gives 24
								// pixels.
								filledWidth = (entity.timerBarStep == 0 ? 0
										: entity.timerBarStep * ((entity.timerBarDuration + -elapsed) / entity.timerBarStep)) * emptyBar.QA()
										/ entity.timerBarDuration;
							}
							int barHeight = emptyBar.b();
							drawY -= barHeight;
							int barX = left + ProjectionResult.coords[0] + -(emptyBar.QA() >> 1);
							emptyBar.draw(barX, drawY);
							ComponentDrawer.renderContext.Q(barX, drawY, barX + filledWidth, drawY + barHeight);
							filledBar.draw(barX, drawY);
							drawY -= 2;
							ComponentDrawer.renderContext.ca(left, top, left + width, height + top);
						}
						if (index >= inScreenCount) {
							// An npc head icon is drawn only when its index falls inside
							// headIconSprites. Each icon takes 25 pixels plus a 2-pixel gap.
							if (definition.headIcon >= 0 && NpcNode.headIconSprites.length > definition.headIcon) {
								Sprite icon = NpcNode.headIconSprites[definition.headIcon];
								drawY -= 25;
								icon.draw(left + ProjectionResult.coords[0] - (icon.QA() >> 1), drawY);
								drawY -= 2;
							}
						} else {
							Player player = (Player) entity;
							// A player's pk icon is stacked first and the prayer icon above it.
							// Either one is skipped when it is -1.
							if (~player.pkIcon != 0) {
								drawY -= 25;
								PvpSprites.icons[player.pkIcon].draw(-12 + left + ProjectionResult.coords[0], drawY);
								drawY -= 2;
							}
							if (~player.prayerIcon != 0) {
								drawY -= 25;
								NpcNode.headIconSprites[player.prayerIcon].draw(-12 + (ProjectionResult.coords[0] + left), drawY);
								drawY -= 2;
							}
						}
					}
					if (!(entity instanceof Player)) {
						int maxHeight = 0;
						HintIcon[] loadedIcons = HintIconStore.loadedIcons;
						for (int k = 0; k < loadedIcons.length; k++) {
							HintIcon icon = loadedIcons[k];
							// Npc arrows match target type 1 by npc index and blink, shown for 10
							// of every 20 ticks. Player arrows match type 10 by player index and
							// are drawn steadily.
							if (icon != null && icon.targetType == 1 && icon.targetIndex == NpcList.npcIndexes[-inScreenCount + index]) {
								Sprite arrow = HintArrowSprites.sprites[icon.arrowType];
								if (arrow.b() > maxHeight) {
									maxHeight = arrow.b();
								}
								if (GameClock.defaultCounter % 20 < 10) {
									arrow.draw(-12 + (left + ProjectionResult.coords[0]), drawY + -arrow.b());
								}
							}
						}
						if (maxHeight > 0) {
							int unusedY = drawY - (maxHeight + 2);
						}
					} else if (index >= 0) {
						int maxHeight = 0;
						HintIcon[] loadedIcons = HintIconStore.loadedIcons;
						for (int k = 0; k < loadedIcons.length; k++) {
							HintIcon icon = loadedIcons[k];
							if (icon != null && icon.targetType == 10 && inScreenIndexes[index] == icon.targetIndex) {
								Sprite arrow = HintArrowSprites.sprites[icon.arrowType];
								if (arrow.b() > maxHeight) {
									maxHeight = arrow.b();
								}
								arrow.draw(-12 + (left + ProjectionResult.coords[0]), -arrow.b() + drawY);
							}
						}
						if (maxHeight > 0) {
							int unusedY = drawY - (maxHeight + 2);
						}
					}
					// Each hitmark slot re-projects at half of the entity's height, so the offsets
					// below never add up across slots.
					for (int slot = 0; slot < 4; slot++) {
						if (GameClock.defaultCounter < entity.hitmarkEndCycles[slot]) {
							ScreenProjection.project(sceneX, entity.getDefaultHeight(-127) / 2, sceneY, 69, height >> 1, entity, width >> 1);
							if (ProjectionResult.coords[0] > -1) {
								int spriteWidth = HitmarkSprites.sprites[entity.hitmarkTypes[slot]].QA();
								// Slot 0 sits centred. Slot 1 moves 20 pixels up, while slots 2
								// and 3 move 10 up and shift left or right by the sprite width
								// minus 9.
								if (slot == 1) {
									ProjectionResult.coords[1] -= 20;
								}
								if (slot == 2) {
									ProjectionResult.coords[0] -= spriteWidth - 9;
									ProjectionResult.coords[1] -= 10;
								}
								if (slot == 3) {
									ProjectionResult.coords[0] += -9 + spriteWidth;
									ProjectionResult.coords[1] -= 10;
								}
								HitmarkSprites.sprites[entity.hitmarkTypes[slot]].draw(left + (ProjectionResult.coords[0] + -(spriteWidth >> 1)), ProjectionResult.coords[1] + (top - 12));
								// The damage value is drawn centred, 15 pixels below the top of
								// its hitmark sprite.
								FrameState.hitmarkFont.drawShadowCentered(-1 + (left + ProjectionResult.coords[0]), 0, Integer.toString(entity.hitmarkValues[slot]), ProjectionResult.coords[1] + top + 3, -1, -28812);
							}
						}
					}
				}
			}
		}
		if (!cacheFlag) {
			lastOverlayAngle = -0.80895174F;
		}
		for (int k = 0; k < LinkState.count; k++) {
			int sourceIndex = OverheadData.linkSources[k];
			Mobile source;
			// Link ends below 2048 are player indexes. Higher values are npc indexes offset by
			// 2048.
			if (sourceIndex < 2048) {
				source = Players.players[sourceIndex];
			} else {
				source = ((NpcNode) NpcStore.npcTable.get(114, sourceIndex - 2048)).npc;
			}
			int targetIndex = InteractionState.linkTargets[k];
			Mobile target;
			if (targetIndex >= 2048) {
				target = ((NpcNode) NpcStore.npcTable.get(14, -2048 + targetIndex)).npc;
			} else {
				target = Players.players[targetIndex];
			}
			// The source's linkCounter is decremented before it is passed in.
			LinkRenderer.draw(target, sceneY, width, height, sceneX, source, --source.linkCounter, 24442, left, top);
		}
		// The line height adds 2 pixels of spacing to the font's top and bottom padding.
		int lineHeight = 2 + Fonts.metrics.padTop + Fonts.metrics.padBottom;
		for (int k = 0; k < WrappedRuntimeException.overheadTextCount; k++) {
			int x = ClientApplet.overheadTextX[k];
			int y = ClientApplet.overheadTextY[k];
			int halfWidth = ClientApplet.overheadTextHalfWidths[k];
			int moved = 1;
			// Push the text up until it no longer overlaps an earlier one
			while (moved != 0) {
				moved = 0;
				for (int other = 0; other < k; other++) {
					if (ClientApplet.overheadTextY[other] - lineHeight < 2 + y && 2 + ClientApplet.overheadTextY[other] > y - lineHeight
							&& -halfWidth + x < ClientApplet.overheadTextX[other] + ClientApplet.overheadTextHalfWidths[other]
							&& x + halfWidth > ClientApplet.overheadTextX[other] + -ClientApplet.overheadTextHalfWidths[other]
							&& ClientApplet.overheadTextY[other] - lineHeight < y) {
						moved = 1;
						y = ClientApplet.overheadTextY[other] + -lineHeight;
					}
				}
			}
			ClientApplet.overheadTextY[k] = y;
			String text = ClientApplet.overheadTexts[k];
			// Outside effects mode 0, every text is drawn plain with argb -256.
			if (TextSettings.effectsMode == 0) {
				int color = 16776960;
				// Codes 0 to 5 read the palette, and codes 6 to 8 alternate between two values
				// every 10 frames of FrameState.mode. Codes of 12 and above keep the default.
				if (ClientApplet.overheadTextColors[k] < 6) {
					color = OverheadColors.palette[ClientApplet.overheadTextColors[k]];
				}
				if (ClientApplet.overheadTextColors[k] == 6) {
					color = FrameState.mode % 20 >= 10 ? 16776960 : 16711680;
				}
				if (ClientApplet.overheadTextColors[k] == 7) {
					color = FrameState.mode % 20 < 10 ? 255 : 65535;
				}
				if (ClientApplet.overheadTextColors[k] == 8) {
					color = FrameState.mode % 20 < 10 ? 45056 : 8454016;
				}
				if (ClientApplet.overheadTextColors[k] == 9) {
					// Codes 9 to 11 run three 50-step segments on phase = 150 - remaining cycles.
					// For code 9, phase 25 gives 16711680 + 25 * 1280 = 16743680.
					int phase = -ClientApplet.overheadTextCycles[k] + 150;
					if (phase >= 50) {
						if (phase < 100) {
							color = -(327680 * (phase - 50)) + 16776960;
						} else if (phase < 150) {
							color = 65280 + (-100 + phase) * 5;
						}
					} else {
						color = 16711680 + phase * 1280;
					}
				}
				if (ClientApplet.overheadTextColors[k] == 10) {
					int phase = -ClientApplet.overheadTextCycles[k] + 150;
					if (phase >= 50) {
						if (phase < 100) {
							color = 16711935 - 327680 * phase + 16384000;
						} else if (phase < 150) {
							color = 500 + -(5 * phase) + 255 + (phase - 100) * 327680;
						}
					} else {
						color = 16711680 + 5 * phase;
					}
				}
				if (ClientApplet.overheadTextColors[k] == 11) {
					int phase = -ClientApplet.overheadTextCycles[k] + 150;
					if (phase >= 50) {
						if (phase >= 100) {
							if (phase < 150) {
								color = 16777215 - (327680 * phase - 32768000);
							}
						} else {
							color = (-50 + phase) * 327685 + 65280;
						}
					} else {
						color = 16777215 - phase * 327685;
					}
				}
				// The alpha byte is forced to full opacity.
				int argb = color | 0xff000000;
				if (ClientApplet.overheadTextEffects[k] == 0) {
					OverheadFont.font.drawShadowCentered(left + x, -16777216, text, top + y, argb, -28812);
				}
				if (ClientApplet.overheadTextEffects[k] == 1) {
					OverheadFont.font.drawWaveCentered(FrameState.mode, !cacheFlag, argb, text, -16777216, x + left, top + y);
				}
				if (ClientApplet.overheadTextEffects[k] == 2) {
					OverheadFont.font.drawWaveDual(text, (byte) -89, top + y, argb, -16777216, left + x, FrameState.mode);
				}
				if (ClientApplet.overheadTextEffects[k] == 3) {
					// The scaled wave is driven by the time elapsed, which is 150 minus the
					// remaining cycles.
					OverheadFont.font.drawWaveScaled(FrameState.mode, x + left, argb, 150 + -ClientApplet.overheadTextCycles[k], top + y, text, -16777216, 0);
				}
				if (ClientApplet.overheadTextEffects[k] == 4) {
					// The text scrolls through a 100-pixel clip centred on x. At elapsed 0 it
					// starts at x + 50, and at 150 it has moved 100 plus its width left, which
					// takes it fully out of view.
					int scroll = (-ClientApplet.overheadTextCycles[k] + 150) * (100 + Fonts.metrics.measureString(-23728, text)) / 150;
					ComponentDrawer.renderContext.Q(left + x - 50, top, 50 + (x + left), top + height);
					OverheadFont.font.drawText(text, -123, x + left + (50 - scroll), argb, y + top, -16777216);
					ComponentDrawer.renderContext.ca(left, top, width + left, top + height);
				}
				if (ClientApplet.overheadTextEffects[k] == 5) {
					int elapsed = -ClientApplet.overheadTextCycles[k] + 150;
					int slide = 0;
					// The text drops in from 25 pixels above during the first 25 elapsed cycles,
					// rests until 125, and then slides down. The clip hides whatever leaves the
					// line band.
					if (elapsed >= 25) {
						if (elapsed > 125) {
							slide = -125 + elapsed;
						}
					} else {
						slide = -25 + elapsed;
					}
					int textHeight = Fonts.metrics.padTop + Fonts.metrics.padBottom;
					ComponentDrawer.renderContext.Q(left, -textHeight + (y + top - 1), width + left, 5 + top + y);
					OverheadFont.font.drawShadowCentered(x + left, -16777216, text, top + y + slide, argb, -28812);
					ComponentDrawer.renderContext.ca(left, top, left + width, height + top);
				}
			} else {
				OverheadFont.font.drawShadowCentered(left + x, -16777216, text, top + y, -256, -28812);
			}
		}
	}

	/**
	 * Fills models with the base model, the current and queued animation components and an effect,
	 * and returns false only when the base model fails to build. The flags are widened as the base
	 * model needs: 0x7 when any op26, op33 or op36 value is set, and 0x80000 while tinted.
	 */
	private final boolean buildModelSet(DisplayTarget toolkit, byte check, int flags) {
		buildModelSetCalls++;
		int baseFlags = flags;
		DebugFlag renderConfig = getTurnDefinition(5832);
		LocRouteDef route = null;
		if (~thirdAnimationId != 0 && thirdAnimationDelay == 0) {
			route = ClientConstants.soundConfig.getRoute(thirdAnimationId, (byte) 58);
		}
		LocRouteDef turnRoute = null;
		if (baseAnimationId != -1 && (!turnRouteSkip || route == null)) {
			turnRoute = ClientConstants.soundConfig.getRoute(baseAnimationId, (byte) -84);
		}
		// Callers pass check -83. That value keeps scratchIntArray, and it makes the angle
		// argument below equal 1 and both getScale arguments equal -25747.
		if (check != -83) {
			scratchIntArray = null;
		}
		int op26Value = renderConfig.op26Value;
		int op26Other = renderConfig.op26Other;
		if (op26Value != 0 || op26Other != 0 || renderConfig.op33Value != 0 || renderConfig.op36Value != 0) {
			flags |= 0x7;
		}
		// The tint applies only while GameClock.defaultCounter is within [modelStart, modelEnd)
		// and tintStrength is not 0.
		boolean tinted = tintStrength != 0 && modelStart <= GameClock.defaultCounter && GameClock.defaultCounter < modelEnd;
		if (tinted) {
			flags |= 0x80000;
		}
		Model model = ((models[0])
				= (definition.buildModel(thirdFrameTick, slotEntries, thirdFrame, thirdNextFrame, 229963619, FrameHost.frameSetter, route, ClientConstants.soundConfig, SlotHolderG.varpCache, baseFrameTick, turnRoute, baseFrame, flags, toolkit, baseNextFrame)));
		// On failure, slots 1 to 3 keep whatever they held before.
		if (model == null) {
			return false;
		}
		// The base model's height is stored before any transform is applied, and getModelHeight
		// returns it.
		modelHeight = model.DA();
		applyRotations(model, 2);
		// -83 XOR 0xffffffac is 1, matching the getAngle(1) used by the drawing methods.
		int angle = heading.getAngle(check ^ 0xffffffac);
		if (op26Value != 0 || op26Other != 0) {
			// updateSlope sets slopeStepA, slopeStepB and slopeHeight, and the steps below apply
			// each of them only when it is non-zero.
			updateSlope(op26Value, angle, renderConfig.op54Y, renderConfig.op54X, true, op26Other);
			if (slopeStepA != 0) {
				models[0].AA(slopeStepA);
			}
			if (slopeStepB != 0) {
				models[0].v(slopeStepB);
			}
			if (slopeHeight != 0) {
				models[0].m(0, slopeHeight, 0);
			}
		} else {
			// Without op26 values, the default transform uses getScale values scaled by 512.
			int defaultX = getScale(check ^ 0x64c0) << 9;
			int defaultZ = getScale(-25747) << 9;
			updateSlope(defaultX, angle, 0, 0, true, defaultZ);
		}
		if (tinted) {
			// The tint strength is masked to 0 to 255.
			model.setLighting(tintHue, tintSaturation, tintLightness, 0xff & tintStrength);
		}
		if (currentAnimation != -1 && currentFrame != -1) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(currentAnimation, (byte) -57);
			// Only typeCode 3 components with op26 values receive the full slopeStepA, slopeStepB and slopeHeight of
			// the base model.
			boolean fullTransform = component.blendMode == 3 && (op26Value != 0 || op26Other != 0);
			// Component flags start from the caller's flags, before the op26 and tint additions. A
			// pitch offset adds 0x5 and a yaw offset adds 0x2.
			int componentFlags = baseFlags;
			if (!fullTransform) {
				if (pitchOffset != 0) {
					componentFlags |= 0x5;
				}
				if (yawOffset != 0) {
					componentFlags |= 0x2;
				}
			} else {
				componentFlags |= 0x7;
			}
			Model componentModel = ((models[1])
					= component.getModel(turnAccumulator, currentNextFrame, currentFrame, componentFlags, toolkit, ClientConstants.soundConfig, 0));
			if (componentModel != null) {
				if (yawOffset != 0) {
					// The yaw offset lowers the component by four units per step, and the pitch
					// offset rotates it by 2048 per step.
					componentModel.m(0, -yawOffset << 2, 0);
				}
				if (pitchOffset != 0) {
					componentModel.I(pitchOffset * 2048);
				}
				if (fullTransform) {
					if (slopeStepA != 0) {
						componentModel.AA(slopeStepA);
					}
					if (slopeStepB != 0) {
						componentModel.v(slopeStepB);
					}
					if (slopeHeight != 0) {
						componentModel.m(0, slopeHeight, 0);
					}
				}
			}
		} else {
			models[1] = null;
		}
		// The queued component builds only when turnTimer is set, and it follows the same flag and
		// transform rules into slot 3.
		if (queuedAnimation != -1 && turnTimer != -1) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(queuedAnimation, (byte) 122);
			boolean fullTransform = component.blendMode == 3 && (op26Value != 0 || op26Other != 0);
			int componentFlags = baseFlags;
			if (!fullTransform) {
				if (secondaryPitchOffset != 0) {
					componentFlags |= 0x5;
				}
				if (secondaryYawOffset != 0) {
					componentFlags |= 0x2;
				}
			} else {
				componentFlags |= 0x7;
			}
			Model secondaryModel = ((models[3])
					= component.getModelAlt(queuedRotation, componentFlags, (byte) 90, ClientConstants.soundConfig, turnTimer, toolkit, secondaryNextFrame));
			if (secondaryModel != null) {
				if (secondaryYawOffset != 0) {
					secondaryModel.m(0, -secondaryYawOffset << 2, 0);
				}
				if (secondaryPitchOffset != 0) {
					secondaryModel.I(secondaryPitchOffset * 2048);
				}
				if (fullTransform) {
					if (slopeStepA != 0) {
						secondaryModel.AA(slopeStepA);
					}
					if (slopeStepB != 0) {
						secondaryModel.v(slopeStepB);
					}
					if (slopeHeight != 0) {
						secondaryModel.m(0, slopeHeight, 0);
					}
				}
			}
		} else {
			models[3] = null;
		}
		models[2] = null;
		if (effect != null) {
			// An expired effect is dropped here. One that has not started yet keeps its slot
			// empty.
			if (GameClock.defaultCounter >= effect.endTick) {
				effect = null;
			} else if (effect.startTick <= GameClock.defaultCounter) {
				Model effectModel = effect.getModel(7 | baseFlags, toolkit, 85);
				if (effectModel != null) {
					// The effect is placed relative to the npc's world position, 5 units up, and
					// turned by the heading.
					effectModel.m(effect.offsetX + -worldX, effect.offsetY + -worldY + 5, effect.offsetZ + -worldZ);
					if (angle != 0) {
						effectModel.I(angle);
					}
					models[2] = effectModel;
				}
			}
		}
		return true;
	}

	/**
	 * Moves the head of the path one tile. Directions 0 to 7 run clockwise from +y: 1 is +x+y, 2
	 * is +x, through to 7, which is -x+y. Any other value repeats the current tile but still
	 * pushes a step.
	 */
	final void walkStep(int direction, int stepType, byte check) {
		walkStepCalls++;
		int newX = posX[0];
		int newY = posY[0];
		if (direction == 0) {
			newY++;
		}
		if (direction == 1) {
			newX++;
			newY++;
		}
		if (direction == 2) {
			newX++;
		}
		if (direction == 3) {
			newX++;
			newY--;
		}
		if (direction == 4) {
			newY--;
		}
		if (direction == 5) {
			newX--;
			newY--;
		}
		if (direction == 6) {
			newX--;
		}
		if (direction == 7) {
			newX--;
			newY++;
		}
		// Animations with routeType 1 routes are cleared, as in teleportTo.
		if (thirdAnimationId != -1 && ClientConstants.soundConfig.getRoute(thirdAnimationId, (byte) 77).routeType == 1) {
			thirdAnimationId = -1;
		}
		if (check > -62) {
			// A check above -62 switches the game state to 75.
			setGameState(-76, 75);
		}
		if (~currentAnimation != 0) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(currentAnimation, (byte) 126);
			if (component.flagged && ~component.animationId != 0 && (ClientConstants.soundConfig.getRoute(component.animationId, (byte) -80).routeType == 1)) {
				currentAnimation = -1;
			}
		}
		if (queuedAnimation != -1) {
			ComponentRegistry component = CacheIndexes.configCache.loadDefinition(queuedAnimation, (byte) 118);
			if (component.flagged && ~component.animationId != 0 && (ClientConstants.soundConfig.getRoute(component.animationId, (byte) 125).routeType == 1)) {
				queuedAnimation = -1;
			}
		}
		// The new step is pushed onto the same 9-step history that teleportTo uses, with stepType
		// kept in posZ.
		if (pathLength < 9) {
			pathLength++;
		}
		for (int step = pathLength; step > 0; step--) {
			posX[step] = posX[step - 1];
			posY[step] = posY[-1 + step];
			posZ[step] = posZ[-1 + step];
		}
		posX[0] = newX;
		posY[0] = newY;
		posZ[0] = (byte) stepType;
	}

	/**
	 * Switches ClientState.gameState to newState and runs the login, session, cache and viewport
	 * work that goes with it. Setting the current state again does nothing.
	 */
	static final void setGameState(int check, int newState) {
		setGameStateCalls++;
		if (ClientState.gameState == newState) {
			return;
		}
		int oldState = ClientState.gameState;
		// Whether the viewport must be synced is decided from the old state before anything
		// changes.
		boolean syncViewport = (CameraState.getDisplayMode() == 1 && ClientViewportManager.isFixedGameViewportState(ClientState.gameState) != ClientViewportManager.isFixedGameViewportState(newState));
		// States 13, 6 and 9 load the session when a session token exists, and otherwise log in
		// with the stored credentials.
		if (newState == 13) {
			if (LaunchParameters.sessionToken != null) {
				BasicMouseHandler.loadSession((byte) -29, LoginSettings.loginMode);
			} else {
				LoginHandler.login(LoginSettings.loginMode, false, PasswordHolder.loginPassword, ViewState.loginUsername);
			}
		}
		// A pending title task is closed on every switch except one into state 13.
		if (newState != 13 && TitleState.pendingTask != null) {
			TitleState.pendingTask.close(3289650);
			TitleState.pendingTask = null;
		}
		if (newState == 3) {
			LobbyTransition.enter(-16294, InputStreamSource.expectedState != ConnectionInfo.status);
		}
		if (newState == 7) {
			ReconnectTransition.enter(ClearState.clearCount != ConnectionInfo.status, (byte) 123);
		}
		// States 5 and 12 restore the session state when a token exists, and otherwise reset the
		// session with the stored credentials.
		if (newState == 5) {
			if (LaunchParameters.sessionToken != null) {
				Bounds.restoreState(51572 + check);
			} else {
				CachedModel2.resetSession(PasswordHolder.loginPassword, ViewState.loginUsername, 6673);
			}
		} else if (newState == 6) {
			if (LaunchParameters.sessionToken != null) {
				BasicMouseHandler.loadSession((byte) -29, LoginSettings.loginMode);
			} else {
				LoginHandler.login(LoginSettings.loginMode, false, PasswordHolder.loginPassword, ViewState.loginUsername);
			}
		} else if (newState == 9) {
			if (LaunchParameters.sessionToken != null) {
				BasicMouseHandler.loadSession((byte) -29, LoginSettings.loginMode);
			} else {
				LoginHandler.login(LoginSettings.loginMode, false, PasswordHolder.loginPassword, ViewState.loginUsername);
			}
		} else if (newState == 12) {
			if (LaunchParameters.sessionToken == null) {
				CachedModel2.resetSession(PasswordHolder.loginPassword, ViewState.loginUsername, 6673);
			} else {
				Bounds.restoreState(51572 + check);
			}
		}
		// Leaving a supported state sets the cache indexes to read mode 2. Entering one runs
		// afterwards, resets the counters and sets read mode 1, so when both states qualify the
		// indexes end in mode 1.
		if (RenderPipeline.isFormatSupported(false, ClientState.gameState)) {
			StageState.idx2.readMode = 2;
			LimitHolder.idx17.readMode = 2;
			KeyedCache.idx16.readMode = 2;
			ClientScript.opcodeCache.readMode = 2;
			KeyedCache.idx19.readMode = 2;
			SlotHolderG.idx20.readMode = 2;
			ConfigKeyTableQ.idx21.readMode = 2;
		}
		if (RenderPipeline.isFormatSupported(false, newState)) {
			ViewState.defaultScale = 1;
			NpcList.pendingUpdates = 0;
			NetworkState.pending = 0;
			OutgoingPacket.queued = 0;
			RegionState.mode = 1;
			ClientRenderSettings.resetGameState(64, true);
			StageState.idx2.readMode = 1;
			LimitHolder.idx17.readMode = 1;
			KeyedCache.idx16.readMode = 1;
			ClientScript.opcodeCache.readMode = 1;
			KeyedCache.idx19.readMode = 1;
			SlotHolderG.idx20.readMode = 1;
			ConfigKeyTableQ.idx21.readMode = 1;
		}
		if (check != -22149) {
			incomingOpcode = null;
		}
		if (newState == 11 || newState == 3) {
			TabState.triggerTabRefresh(-79);
		}
		// With check -22149, the new-state filter receives 121 while the old-state filter receives
		// 119.
		boolean newInGame = (newState == 2 || ActionHandler.isRangedType((byte) 106, newState) || StateFilters.matches(check ^ 0xffffa902, newState));
		boolean oldInGame = (ClientState.gameState == 2 || ActionHandler.isRangedType((byte) -100, ClientState.gameState) || StateFilters.matches(119, ClientState.gameState));
		// The viewport and controller are switched only when the in-game status actually changes.
		if (!oldInGame != !newInGame) {
			if (newInGame) {
				IndexState.unsetIndex = ScriptEnvironment.activeId;
				if (Settings.current.viewportMode == 0) {
					ViewReset.apply(2, -78);
				} else {
					EntityLabelCache.setViewport(false, ScriptEnvironment.activeId, 16383, ComponentRegistry.opcodeCache, 2, Settings.current.viewportMode, 0);
				}
				SystemState.controller.setActive((byte) 77, false);
			} else {
				ViewReset.apply(2, check + 22051);
				SystemState.controller.setActive((byte) 103, true);
			}
		}
		if (RenderPipeline.isFormatSupported(false, newState) || newState == 13) {
			ComponentDrawer.renderContext.resetState();
		}

		// The state is assigned only after every handler above has run, so they all read the old
		// gameState.
		ClientState.gameState = newState;
		if (syncViewport) {
			ResizeDiagnostics.log("Class24_Sub2_Sub3_Sub1.method420.forceViewportSync", "oldState=" + oldState + " newState=" + newState);
			try {
				// Any throwable from the viewport sync is caught and ignored, so the state change
				// still stands.
				if (AppletHolder.applet instanceof new_GUI) ((new_GUI) AppletHolder.applet).forceViewportSync();
			} catch (Throwable throwable) {}
		}
	}

	/**
	 * Replaces the definition, which may be null, and resets model3d so that the next build does
	 * not reuse state from the old definition.
	 */
	final void setDefinition(ObjectDefinition definition, int check) {
		this.definition = definition;
		if (check != -30929) {
			lastUpdateTick = -125;
		}
		setDefinitionCalls++;
		if (model3d != null) {
			model3d.reset();
		}
	}

	public Npc() {
	}
}
