/**
 * Abstract base for a moving scene entity that tracks heading, animation, movement samples and
 * scene-tile bounds. Each advanceHeading call moves the heading tracker toward pose, and yaw and
 * pitch trackers toward lean values, using the turn definition that getTurnDefinition looks up
 * from the subclass's getAnimationIndex. setHeadingTarget and setFacing choose pose, and
 * applyRotations later applies the yaw and pitch trackers to a model. updateBounds turns worldX,
 * worldZ and scale into tile bounds, widened by getBlockedEdges and boundsOverride; buildModel
 * merges path steps and blend states from the model parts into model3d and, with guard 8, passes
 * it those bounds. Angles use 14-bit units where 16384 is a full turn.
 */
abstract class Actor extends SceneEntity {
	DepthFormatHolder heading;
	int walkTimer;
	int targetX;
	int targetY;
	int slopeHeight;
	static int callsTraversalMask;
	int moveDelay;
	int moveStart;
	int queuedRotation;
	int previousAnimation;
	int minRotation;
	int lastAnimation = -1;
	int pathLength;
	private int scale;
	int stepCounter;
	int yawOffset;
	int slopeStepA;
	byte directionFlags;
	int pathIndex;
	ConfigKeyTableD[] slotEntries = new ConfigKeyTableD[12];
	int slopeMarker;
	int secondaryYawOffset;
	int percentScale;
	int currentAnimation;
	int queuedLimit;
	static int callsBuild;
	static int callsCamera;
	int currentLoopCount;
	int turnLimit;
	static int callsRotation;
	int lastUpdate;
	int textTimer;
	int queuedAnimation;
	int overheadIcon;
	/**
	 * sampleAngles, turnFlagsByIndex and headingSamples form four parallel slots filled by
	 * addMovementSample; headingSamples holds the cycle at which each slot becomes free again.
	 */
	int[] sampleAngles;
	boolean hidden;
	int combatCycle;
	int interactingIndex;
	int spotAnimation;
	byte stepMode;
	static int callsHeading;
	int facingTarget;
	int index;
	int[] headingSamples;
	byte movementType;
	int currentFrame;
	int headingStep;
	static int callsSlope;
	static HuffmanCoder textDecoder;
	static int callsBoundsB;
	static int callsSet;
	int renderX;
	int headingTarget;
	int defaultTurnSpeed;
	int[] turnFlagsByIndex;
	int headingRate;
	static int callsDefault;
	int renderY;
	/**
	 * Bit mask read by getBlockedEdges (bits 1, 2, 4 and 8); zero turns off all bound widening in
	 * updateBounds.
	 */
	int turnFlags;
	int renderZ;
	int turnTimer;
	static int callsBounds;
	/**
	 * -32768 means unset, which makes getDefaultHeight fall back to 200.
	 */
	int heightOverride;
	static int callsSample;
	static float slopeFactor;
	int sizeOffset;
	boolean sampleQueued;
	int pose;
	boolean moving;
	int turnAccumulator;
	int slopeStepB;
	int textColour;
	int textEffect;
	int soundId;
	int queuedWalkTimer;
	int lastMoveCycle;
	static int instanceCount;
	int idleTimer;
	int moveStepX;
	static int callsAdvance;
	static int callsSlopeB;
	int moveStepY;
	String label;
	static int callsLabel;
	int maxRotation;
	static int callsApply;
	int hintCounter;
	int hintIndex;
	byte renderFlags;
	static SharedCache sharedCache;
	int drawPriority;
	static int callsGetBlockedEdges;
	int drawCycle;
	private DepthFormatHolder yawTracker;
	private DepthFormatHolder pitchTracker;
	int[] posY;
	byte[] posZ;
	ModelEffects model3d;
	boolean modelDirty;
	int walkSpeed;
	int stepDelta;
	Model[] modelParts;
	int historyStart;
	int historyLength;
	/**
	 * When set, updateBounds only grows the computed bounds to include this area and never shrinks
	 * them.
	 */
	BoundsArea boundsOverride;
	int[] posX;

	/**
	 * stepDelta is always cleared, but walkSpeed is cleared only when guard is 4.
	 */
	final void resetWalk(byte guard) {
		stepDelta = 0;
		callsTraversalMask++;
		if (guard == 4) {
			walkSpeed = 0;
		}
	}

	/**
	 * Returns how far the heading moved during this call, signed by direction. A definition whose
	 * op29Value is zero makes the turn use defaultTurnSpeed for both rate arguments.
	 */
	final int advanceHeading(int guard) {
		callsLabel++;
		DebugFlag definition = getTurnDefinition(5832);
		int previous = heading.current;
		boolean turning;
		if (definition.op29Value == 0) turning = heading.approach(defaultTurnSpeed, defaultTurnSpeed, pose, -74);
		else turning = heading.approach(definition.op30Value, definition.op29Value, pose, -77);
		int delta = heading.current - previous;
		// Result unused; throws ArithmeticException for some guard values
		int check = -103 % ((34 - guard) / 53);
		// idleTimer counts consecutive calls in which the heading moved; a still call resets it
		// and snaps heading exactly onto pose.
		if (delta == 0) {
			idleTimer = 0;
			heading.set((byte) -122, pose);
		} else idleTimer++;
		// While turning, the yaw tracker's target (op33Value) is negated for negative deltas, so
		// the lean follows the turn direction, whereas pitch uses op36Value either way.
		if (turning) {
			if (definition.op31Value != 0) {
				if (delta > 0) yawTracker.approach((definition.op32Value), definition.op31Value, definition.op33Value, -91);
				else yawTracker.approach((definition.op32Value), definition.op31Value, -definition.op33Value, -81);
			}
			if (definition.op34Value != 0) pitchTracker.approach((definition.op35Value), definition.op34Value, definition.op36Value, -119);
		} else {
			// Once turning stops, each tracker eases back to 0 at its rate, or jumps to 0 when
			// that rate (op31Value or op34Value) is zero.
			if (definition.op31Value == 0) yawTracker.set((byte) -106, 0);
			else yawTracker.approach(definition.op32Value, definition.op31Value, 0, -126);
			if (definition.op34Value == 0) pitchTracker.set((byte) -107, 0);
			else pitchTracker.approach(definition.op35Value, definition.op34Value, 0, -91);
		}
		return delta;
	}

	/**
	 * Clears both static references whatever guard is.
	 */
	public static void releaseStatics(int guard) {
		textDecoder = null;
		if (guard < 53) sharedCache = null;
		sharedCache = null;
	}

	// Returns the edges to widen: 1 max x, 2 min x, 4 max y, 8 min y.
	final int getBlockedEdges(int guard) {
		callsGetBlockedEdges++;
		// Without turn flags nothing can be widened, so the heading and tile checks are skipped.
		if (turnFlags == 0) return 0;
		// The four windows below are each 6144 units wide and overlap near the diagonals, so two
		// flag mappings can apply together. At angle 0 only the third window applies: flag 1
		// widens min x, 2 max x, 4 max y, 8 min y. At 10000 the first two windows both apply.
		int angle = heading.getAngle(guard ^ 0x5);
		if (guard != 4) finalize();
		boolean extendMaxX = false;
		boolean extendMaxY = false;
		boolean extendMinX = false;
		boolean extendMinY = false;
		if (angle > 5120 && angle < 11264) {
			if ((turnFlags & 0x4) != 0) extendMinY = true;
			if ((turnFlags & 0x2) != 0) extendMinX = true;
			if ((turnFlags & 0x1) != 0) extendMaxX = true;
			if ((turnFlags & 0x8) != 0) extendMaxY = true;
		}
		if (angle > 9216 && angle < 15360) {
			if ((turnFlags & 0x8) != 0) extendMinX = true;
			if ((turnFlags & 0x2) != 0) extendMinY = true;
			if ((turnFlags & 0x1) != 0) extendMaxY = true;
			if ((turnFlags & 0x4) != 0) extendMaxX = true;
		}
		if (angle > 13312 || angle < 3072) {
			if ((turnFlags & 0x2) != 0) extendMaxX = true;
			if ((turnFlags & 0x4) != 0) extendMaxY = true;
			if ((turnFlags & 0x8) != 0) extendMinY = true;
			if ((turnFlags & 0x1) != 0) extendMinX = true;
		}
		if (angle > 1024 && angle < 7168) {
			if ((turnFlags & 0x8) != 0) extendMaxX = true;
			if ((turnFlags & 0x4) != 0) extendMinX = true;
			if ((turnFlags & 0x2) != 0) extendMaxY = true;
			if ((turnFlags & 0x1) != 0) extendMinY = true;
		}
		// A requested edge is kept only if the column or row just beyond it lies inside the scene
		// and no tile along it holds a wall object; rows or columns outside the scene are skipped
		// or end the scan.
		if (extendMaxX) {
			if (maxX < -1 + SceneBounds.sizeX) {
				for (int y = minY;
						y <= maxY && y < SceneBounds.sizeY;
						y++) {
					if (y >= 0) {
						SceneTile tile = (ChatState3.getTile(z,
								y, (maxX - -1)));
						if (tile != null && (tile.wallObject
								!= null || tile.wallObjectAlt != null)) {
							extendMaxX = false;
							break;
						}
					}
				}
			} else extendMaxX = false;
		}
		if (extendMinX) {
			// Bounds already at column 0 have no tile to the left, so the edge cannot grow.
			if (minX <= 0) extendMinX = false;
			else {
				for (int y = minY;
						y <= maxY && (SceneBounds.sizeY > y);
						y++) {
					if (y >= 0) {
						SceneTile tile = (ChatState3.getTile(z,
								y, (minX - 1)));
						if (tile != null && (tile.wallObject
								!= null || tile.wallObjectAlt != null)) {
							extendMinX = false;
							break;
						}
					}
				}
			}
		}
		if (extendMaxY) {
			if (maxY < SceneBounds.sizeY - 1) {
				for (int x = minX; maxX >= x
						&& (x < SceneBounds.sizeX); x++) {
					if (x >= 0) {
						SceneTile tile = (ChatState3.getTile(z,
								(1 + maxY), x));
						if (tile != null && (tile.wallObject
								!= null || tile.wallObjectAlt != null)) {
							extendMaxY = false;
							break;
						}
					}
				}
			} else extendMaxY = false;
		}
		if (extendMinY) {
			if (minY <= 0) extendMinY = false;
			else {
				for (int x = minX;
						x <= maxX && (SceneBounds.sizeX > x);
						x++) {
					if (x >= 0) {
						SceneTile tile = (ChatState3.getTile(z,
								(-1 + minY), x));
						if (tile != null && (tile.wallObject
								!= null || tile.wallObjectAlt != null)) {
							extendMinY = false;
							break;
						}
					}
				}
			}
		}
		// Packs the surviving edges in the order documented above, which updateBounds relies on.
		int edges = 0;
		if (extendMaxX) edges |= 0x1;
		if (extendMinX) edges |= 0x2;
		if (extendMaxY) edges |= 0x4;
		if (extendMinY) edges |= 0x8;
		return edges;
	}

	/**
	 * Sets pose to heading plus the shortest signed difference to target, so pose may fall outside
	 * 0..16383. Example: current 16000, target 100 gives (100 - 16000) & 16383 = 484, so pose
	 * becomes 16484 and the turn goes forward by 484 instead of backward by 15900.
	 */
	final void setHeadingTarget(int guard, int target) {
		callsSet++;
		// Only the default definition with a non-zero op29Value and a zero defaultTurnSpeed leaves
		// pose untouched.
		if (getTurnDefinition(guard ^ 0x16c8).op29Value != guard || defaultTurnSpeed != 0) {
			heading.normalize(-5821);
			int difference = 16383 & (target - heading.current);
			if (difference <= 8192) pose = heading.current - -difference;
			else pose = difference - 16384 + heading.current;
		}
	}

	@Override
	protected final void finalize() {
		if (model3d != null) model3d.release();
		callsHeading++;
	}

	/**
	 * Types 4 and 5 are chosen again from amount: 100 or more gives 5, less gives 4. The sample
	 * fills the first slot that is free at cycle and keeps it for 70 cycles; when all four slots
	 * are busy the sample is dropped.
	 */
	final void addMovementSample(int amount, int type, boolean resetPose, int cycle) {
		callsAdvance++;
		if (resetPose) pose = 7;
		if (type == 4 || type == 5) {
			if (amount >= 100) type = 5;
			else type = 4;
		}
		for (int slot = 0; slot < 4; slot++) {
			if (cycle >= headingSamples[slot]) {
				sampleAngles[slot] = amount;
				turnFlagsByIndex[slot] = type;
				headingSamples[slot] = 70 + cycle;
				break;
			}
		}
	}

	/**
	 * When both the old and new animation are set, a different new animation is rejected if the
	 * old route's wallType is higher. The same animation again is ignored when its route's
	 * layerType is 0, and only resets the walk timer when it is 2. Otherwise the slot (current or
	 * queued) restarts. Example: timing 0x00050003 at clock 100 gives offset 5 and start 103.
	 */
	final void setAnimation(boolean resetHeading, boolean queued, int newAnimation, int flags, int timing) {
		if (resetHeading) setHeadingTarget(97, -34);
		callsRotation++;
		// The low 3 bits of flags give the loop mode. In timing, the high 16 bits give the height
		// and the low 16 bits the start delay in cycles.
		int mode = flags & 0x7;
		int current;
		if (!queued) current = currentAnimation;
		else current = queuedAnimation;
		if (newAnimation != -1 && current != -1) {
			if (current != newAnimation) {
				ComponentRegistry newAnimDef = (CacheIndexes.configCache.loadDefinition(newAnimation, (byte) 112));
				ComponentRegistry curAnimDef = (CacheIndexes.configCache.loadDefinition(current, (byte) 124));
				if (newAnimDef.animationId != -1
						&& ~curAnimDef.animationId != 0) {
					LocRouteDef newRouteDef = (ClientConstants.soundConfig.getRoute(newAnimDef.animationId, (byte) -108));
					LocRouteDef curRouteDef = (ClientConstants.soundConfig.getRoute(curAnimDef.animationId, (byte) -96));
					if (curRouteDef.wallType > newRouteDef.wallType) return;
				}
			} else {
				ComponentRegistry animDef = (CacheIndexes.configCache.loadDefinition(newAnimation, (byte) 126));
				if (animDef.flagged && ~animDef.animationId != 0) {
					LocRouteDef routeDef = (ClientConstants.soundConfig.getRoute(animDef.animationId, (byte) -96));
					int steps = routeDef.layerType;
					if (steps == 0) return;
					if (steps == 2) {
						if (queued) {
							queuedWalkTimer = 0;
							return;
						}
						walkTimer = 0;
						return;
					}
				}
			}
		}
		int now = GameClock.defaultCounter;
		if (!queued) {
			currentFrame = 0;
			yawOffset = timing >> 16;
			currentAnimation = newAnimation;
			currentLoopCount = 1;
			headingTarget = (timing & 0xffff) + now;
			turnAccumulator = 0;
			turnLimit = mode;
			// A future start leaves the frame at -1 until the clock reaches headingTarget.
			if (headingTarget > now) currentFrame = -1;
			// With no delay, frame 0 of the route is applied at once when the route has
			// multi-model references.
			if (currentAnimation != -1 && headingTarget == now) {
				int animationId = (CacheIndexes.configCache.loadDefinition(
						currentAnimation, (byte) 101).animationId);
				if (~animationId != 0) {
					LocRouteDef route = (ClientConstants.soundConfig
							.getRoute(animationId, (byte) 83));
					if (route != null && (route.multiModelRefs != null))
						FrameSetter.applyFrame(0, worldX, (byte) 1,
								(this == (GameWorld.myPlayer)), worldZ, route,
								this.z);
				}
			}
		} else {
			// Mirrors the current-slot setup into the queued fields, including the -1 frame for a
			// delayed start.
			turnTimer = 0;
			queuedAnimation = newAnimation;
			headingStep = now + (timing & 0xffff);
			headingRate = 1;
			queuedLimit = mode;
			secondaryYawOffset = timing >> 16;
			queuedRotation = 0;
			if (headingStep > now) turnTimer = -1;
			if (~queuedAnimation != 0 && now == headingStep) {
				int animationId = (CacheIndexes.configCache.loadDefinition(
						queuedAnimation, (byte) -79).animationId);
				if (~animationId != 0) {
					LocRouteDef route = (ClientConstants.soundConfig
							.getRoute(animationId, (byte) -86));
					if (route != null && (route.multiModelRefs
							!= null)) {
						FrameSetter.applyFrame(0, worldX, (byte) 1,
								(GameWorld.myPlayer == this), worldZ,
								route, this.z);
					}
				}
			}
		}
	}

	@Override
	final void updateBounds(byte guard) {
		// Result unused; throws ArithmeticException for some guard values
		int check = -73 % ((guard - -7) / 55);
		callsBounds++;
		// Bounds use 512-unit tiles. The shift binds after the subtraction, so radius = 240 +
		// (scale - 1) * 256. Example: scale 1 and worldX 1000 give minX = 760 >> 9 = 1 and maxX =
		// 1240 >> 9 = 2.
		int radius = 240 + (scale - 1 << 8);
		maxY = (short) ((radius + worldZ) >> 9);
		minX = (short) ((-radius + worldX) >> 9);
		maxX = (short) ((radius + worldX) >> 9);
		minY = (short) ((worldZ + -radius) >> 9);
		if (turnFlags != 0) {
			// Each edge from getBlockedEdges widens the bounds by one tile on that side.
			int edges = getBlockedEdges(4);
			if ((edges & 0x1) != 0) maxX++;
			if ((edges & 0x4) != 0) maxY++;
			if ((edges & 0x8) != 0) minY--;
			if ((edges & 0x2) != 0) minX--;
		}
		if (boundsOverride != null) {
			if (boundsOverride.minY < minY)
				minY = ((short) (boundsOverride.minY));
			if (boundsOverride.maxX > maxX)
				maxX = ((short) (boundsOverride.maxX));
			if (boundsOverride.maxY > maxY)
				maxY = ((short) (boundsOverride.maxY));
			if (boundsOverride.minX < minX)
				minX = ((short) (boundsOverride.minX));
		}
	}

	abstract int computeSpeed(boolean flag);

	/**
	 * Acts only when guard is 2 and either tracker is non-zero. It shifts the model by minus half
	 * of DA() on the second axis, passes the masked yaw and pitch to v and AA, and shifts back, so
	 * those calls act about that midpoint.
	 */
	final void applyRotations(Model model, int guard) {
		if (guard == 2) {
			callsApply++;
			int yaw = yawTracker.current;
			int pitch = pitchTracker.current;
			if (yaw != 0 || pitch != 0) {
				int halfHeight = model.DA() / 2;
				model.m(0, -halfHeight, 0);
				model.v(16383 & yaw);
				model.AA(16383 & pitch);
				model.m(0, halfHeight, 0);
			}
		}
	}

	final void buildModel(Model[] models,
						  boolean refreshOnly,
						  RenderSurface surface,
						  DisplayTarget target, byte guard) {
		// refreshOnly only advances the existing model3d to the current clock and leaves the model
		// parts unread.
		if (refreshOnly) {
			if (model3d != null) model3d.update(GameClock.defaultCounter);
		} else {
			// Parts 0, 1 and 3 are merged; slot 2 is not read here. Nothing is built when part 0
			// is null.
			Model primary = models[0];
			Model secondary = models[1];
			Model tertiary = models[3];
			if (primary != null) {
				primary.updateAttachments(surface);
				int stepTotal = 0;
				int stepSources = 0;
				int blendTotal = 0;
				int blendSources = 0;
				PathStep[] steps
						= primary.getPathSteps();
				CameraBlendState[] blends
						= primary.getBlendStates();
				if (steps != null) {
					stepSources++;
					stepTotal += steps.length;
				}
				if (blends != null) {
					blendSources++;
					blendTotal += blends.length;
				}
				PathStep[] secondarySteps = null;
				CameraBlendState[] secondaryBlends = null;
				if (secondary != null) {
					secondary.updateAttachments(surface);
					secondarySteps = secondary.getPathSteps();
					secondaryBlends = secondary.getBlendStates();
				}
				if (secondarySteps != null) {
					stepTotal += secondarySteps.length;
					stepSources++;
				}
				if (secondaryBlends != null) {
					blendSources++;
					blendTotal += secondaryBlends.length;
				}
				PathStep[] tertiarySteps = null;
				CameraBlendState[] tertiaryBlends = null;
				if (tertiary != null) {
					tertiary.updateAttachments(surface);
					tertiarySteps = tertiary.getPathSteps();
					tertiaryBlends = tertiary.getBlendStates();
				}
				if (tertiarySteps != null) {
					stepTotal += tertiarySteps.length;
					stepSources++;
				}
				if (tertiaryBlends != null) {
					blendTotal += tertiaryBlends.length;
					blendSources++;
				}
				// A new effect object is created only when the old one is missing or expired and
				// at least one part supplied steps or blends.
				if ((model3d == null || model3d.expired)
						&& (stepSources > 0 || blendSources > 0))
					model3d = ModelEffects.create(GameClock.defaultCounter, true);
				if (model3d != null) {
					PathStep[] allSteps = null;
					// With one source its array is used as is. With zero or several sources, a new
					// array is filled in primary, secondary, tertiary order, so zero sources give
					// an empty array.
					if (stepSources == 1) {
						if (secondarySteps == null) {
							if (tertiarySteps != null)
								allSteps = tertiarySteps;
							else
								allSteps = steps;
						} else allSteps = secondarySteps;
					} else {
						allSteps = new PathStep[stepTotal];
						int offset = 0;
						if (steps != null) {
							ArrayUtils.copyObjects(steps, 0, allSteps, offset, steps.length);
							offset += steps.length;
						}
						if (secondarySteps != null) {
							ArrayUtils.copyObjects(secondarySteps, 0, allSteps, offset, secondarySteps.length);
							offset += secondarySteps.length;
						}
						if (tertiarySteps != null)
							ArrayUtils.copyObjects(tertiarySteps, 0, allSteps, offset, tertiarySteps.length);
					}
					CameraBlendState[] allBlends = null;
					if (blendSources == 1) {
						if (secondaryBlends == null) {
							if (tertiaryBlends != null)
								allBlends = tertiaryBlends;
							else
								allBlends = blends;
						} else allBlends = secondaryBlends;
					} else {
						allBlends = new CameraBlendState[blendTotal];
						int offset = 0;
						if (blends != null) {
							ArrayUtils.copyObjects(blends, 0, allBlends, offset, blends.length);
							offset += blends.length;
						}
						if (secondaryBlends != null) {
							ArrayUtils.copyObjects(secondaryBlends, 0, allBlends, offset, secondaryBlends.length);
							offset += secondaryBlends.length;
						}
						if (tertiaryBlends != null)
							ArrayUtils.copyObjects(tertiaryBlends, 0, allBlends, offset, tertiaryBlends.length);
					}
					model3d.attach(target, (GameClock.defaultCounter), allSteps, allBlends, false);
				}
				// Set whenever a primary part exists, even if no effect object was attached.
				modelDirty = true;
			}
		}
		// Bounds reach model3d only on this path, so updateBounds must run first for them to be
		// current.
		if (guard == 8) {
			callsBuild++;
			if (model3d != null) model3d.setBounds(this.z, minY, maxY, minX, maxX);
		}
	}

	abstract int getAnimationIndex(int guard);

	/**
	 * The scale feeds the bounds radius in updateBounds and is returned by getScale.
	 */
	final void setScaleFactor(byte guard, int scale) {
		this.scale = scale;
		if (guard < -36) callsCamera++;
	}

	/**
	 * Sets pose and heading straight to the masked angle, without easing, when force is true or
	 * the definition allows turning.
	 */
	final void setFacing(int angle, int guard, boolean force) {
		if (guard != 0) buildModel(null, false, null, null, (byte) -109);
		callsSlopeB++;
		DebugFlag definition = getTurnDefinition(5832);
		if (force || definition.op29Value != 0 || defaultTurnSpeed != 0) {
			pose = angle & 0x3fff;
			heading.set((byte) -103, pose);
		}
	}

	/**
	 * Samples ground height at the four corners of a width by length rectangle, rotated by angle
	 * around worldX and worldZ. It derives pitch (slopeStepA) and roll (slopeStepB) from the lower
	 * corner of each side. The angle must be a valid index into the sine and cosine tables.
	 */
	final void updateSlope(int width, int angle, int limitB, int limitA, boolean guard, int length) {
		callsSlope++;
		// The centre tile of the current bounds is passed with every height lookup, so
		// updateBounds should run first.
		int centerY = minY + maxY >> 1;
		int centerX = minX + maxX >> 1;
		int sin = TrigTables.sine[angle];
		if (!guard) slopeMarker = -6;
		int cos = TrigTables.cosine[angle];
		// Each corner offset (x, y) is rotated into world space as x' = (cos*y - sin*x) >> 14 and
		// z' = (sin*y + cos*x) >> 14, with the tables scaled to 2^14.
		int cornerX1 = -width / 2;
		int cornerY1 = -length / 2;
		int height1 = ListCursor.getTileHeight(worldX - -(cos * cornerY1 + -(cornerX1 * sin) >> 14), this.z, -31023, centerY, centerX,
				(sin * cornerY1 - -(cos * cornerX1) >> 14) + worldZ);
		int cornerX2 = width / 2;
		int cornerY2 = -length / 2;
		int height2 = ListCursor.getTileHeight((cornerY2 * cos - cornerX2 * sin >> 14) + worldX, this.z, -31023, centerY, centerX,
				(cornerY2 * sin + cos * cornerX2 >> 14) + worldZ);
		int cornerX3 = -width / 2;
		int cornerY3 = length / 2;
		int height3 = ListCursor.getTileHeight(worldX - -(-(sin * cornerX3) + cos * cornerY3 >> 14), this.z, -31023, centerY, centerX,
				(cornerY3 * sin - -(cornerX3 * cos) >> 14) + worldZ);
		int cornerX4 = width / 2;
		int cornerY4 = length / 2;
		int height4 = ListCursor.getTileHeight((cos * cornerY4 - cornerX4 * sin >> 14) + worldX, this.z, -31023, centerY, centerX,
				worldZ - -(cornerY4 * sin - -(cos * cornerX4) >> 14));
		int minNear = height1 >= height2 ? height2 : height1;
		int minFar = height3 >= height4 ? height4 : height3;
		int minRight = height2 < height4 ? height2 : height4;
		int minLeft = height1 >= height3 ? height3 : height1;
		// 2607.59... is 16384 / (2 * pi), which turns atan2 radians into 14-bit angle units; the
		// mask wraps downhill slopes into values above 8192.
		slopeStepA = (16383 & (int) (2607.5945876176133 * Math.atan2(minNear + -minFar, length)));
		slopeStepB = ((int) (Math.atan2(minLeft + -minRight, width) * 2607.5945876176133) & 0x3fff);
		// A limit of 0 means no clamp. Small angles are capped at limitA, and wrapped ones are
		// held at or above 16384 - limitA. Example: limitA 1000 turns 15000 into 15384 and 1500
		// into 1000.
		if (slopeStepA != 0 && limitA != 0) {
			int mirrored = -limitA + 16384;
			if (slopeStepA > 8192) {
				if (mirrored > slopeStepA) slopeStepA = mirrored;
			} else if (slopeStepA > limitA) slopeStepA = limitA;
		}
		// slopeHeight becomes the lower of the two diagonal sums, then half of it less
		// heightOffset, giving the lower diagonal's average height.
		slopeHeight = height1 - -height4;
		if (slopeStepB != 0 && limitB != 0) {
			int mirrored = -limitB + 16384;
			if (slopeStepB > 8192) {
				if (slopeStepB < mirrored) slopeStepB = mirrored;
			} else if (slopeStepB > limitB) slopeStepB = limitB;
		}
		if (height3 + height2 < slopeHeight) slopeHeight = height2 + height3;
		slopeHeight = -heightOffset + (slopeHeight >> 1);
	}

	/**
	 * An animation index of -1 (~x == 0) falls back to the shared default definition.
	 */
	final DebugFlag getTurnDefinition(int guard) {
		callsSample++;
		int animationIndex = getAnimationIndex(1);
		if (guard != 5832) queuedWalkTimer = -69;
		if (~animationIndex == 0) return DefaultDefinitions.defaultDebugFlag;
		return (FrameHost.frameSetter.getDefinition(15624, animationIndex));
	}

	/**
	 * op45Value, when not -1, wins; otherwise the negated heightOverride, or 200 when it still
	 * holds the -32768 marker.
	 */
	int getDefaultHeight(int guard) {
		callsDefault++;
		// Result unused; throws ArithmeticException for some guard values
		int check = 96 / ((guard - -59) / 56);
		DebugFlag definition = getTurnDefinition(5832);
		if (definition.op45Value != -1) return definition.op45Value;
		if (heightOverride == -32768) return 200;
		return -heightOverride;
	}

	int getScale(int guard) {
		if (guard != -25747) currentAnimation = -105;
		callsBoundsB++;
		return scale;
	}

	/**
	 * Index and id fields start at -1 for none, scale at 1, defaultTurnSpeed at 256, and each
	 * actor gets its own three trackers and four-slot sample arrays.
	 */
	public Actor() {
		super(0, 0, 0, 0, 0, 0, 0, 0, false, (byte) 0);
		pathLength = 0;
		moveDelay = 0;
		walkTimer = 0;
		moveStart = 0;
		lastUpdate = 0;
		minRotation = -1000;
		percentScale = 100;
		stepCounter = 0;
		combatCycle = 0;
		interactingIndex = -1;
		stepMode = (byte) 0;
		sampleAngles = new int[4];
		spotAnimation = -1;
		headingSamples = new int[4];
		textTimer = 0;
		queuedRotation = 0;
		hidden = false;
		headingRate = -1;
		currentLoopCount = -1;
		defaultTurnSpeed = 256;
		previousAnimation = -1;
		turnFlagsByIndex = new int[4];
		currentAnimation = -1;
		heightOverride = -32768;
		turnFlags = 0;
		sampleQueued = true;
		queuedWalkTimer = 0;
		queuedAnimation = -1;
		turnAccumulator = 0;
		moving = false;
		turnTimer = 0;
		pathIndex = 0;
		maxRotation = -1000;
		textColour = 0;
		soundId = -1;
		overheadIcon = -1;
		idleTimer = 0;
		facingTarget = -1;
		hintIndex = -1;
		scale = 1;
		hintCounter = 0;
		label = null;
		drawCycle = 0;
		currentFrame = 0;
		heading = new DepthFormatHolder();
		yawTracker = new DepthFormatHolder();
		pitchTracker = new DepthFormatHolder();
		walkSpeed = 0;
		posY = new int[10];
		stepDelta = 0;
		posZ = new byte[10];
		historyLength = 0;
		posX = new int[10];
		historyStart = 0;
		modelParts = new Model[4];
		modelDirty = false;
	}
}
