/**
 * Advances one tick of a Mobile's animation state across five layers: base, current, queued
 * secondary, third and per-slot entries. Each layer keeps a frame index and a tick counter. A
 * frame ends once its counter passes route.baseIndices[frame], and each frame change is pushed out
 * through FrameSetter.applyFrame. When a looping layer passes its last frame, it steps back
 * route.mapIcon frames and counts a loop, and it ends when that count reaches route.priority. Each
 * layer also stores the following frame, using -1 for none, except the base layer, which wraps to
 * 0. The third and slot layers only advance when mode is -75, and animationAmbient carries the
 * third layer's ambient value for that call only.
 */
final class AnimationUpdater {
	short[] shortBuffer1;
	byte[] byteBuffer;
	static int frameCounter = 0;
	/**
	 * Counts calls to updateAnimation, which increments it on entry.
	 */
	static int updateCounter = 0;
	short[] shortBuffer2;
	short[] shortBuffer3;

	static final void updateAnimation(byte mode, Mobile actor) {
		// Reset on every call so that animationAmbient is non-zero only when the third layer
		// advanced in this call (see the assignment near the end of the mode -75 block).
		actor.animationAmbient = 0;
		++updateCounter;

		// Update base animation
		baseAnimation:
		if (actor.baseAnimationId != -1) {
			// A missing route or route without model references clears the base layer in the else
			// branch below.
			LocRouteDef route = ClientConstants.soundConfig.getRoute(actor.baseAnimationId, (byte) -87);
			if (route != null && route.modelRefs != null) {
				++actor.baseFrameTick;
				// Frame timing: with baseIndices[3] = 3, the tick goes 1, 2, 3 after the advance
				// and moves on when it reaches 4, so frame 3 holds for three calls.
				if (actor.baseFrame < route.modelRefs.length && actor.baseFrameTick > route.baseIndices[actor.baseFrame]) {
					++actor.baseFrame;
					actor.baseFrameTick = 1;
					++actor.baseNextFrame;
					FrameSetter.applyFrame(actor.baseFrame, actor.worldX, (byte) 1, actor == GameWorld.myPlayer, actor.worldZ, route, actor.z);
				}

				// Past the last frame the base layer restarts at 0. If refreshBaseAnimation is
				// set, a new id is chosen first, and -1 ends the layer through the labelled break,
				// which skips the next-frame step.
				if (route.modelRefs.length <= actor.baseFrame) {
					actor.baseFrameTick = 0;
					actor.baseFrame = 0;
					if (actor.refreshBaseAnimation) {
						actor.baseAnimationId = actor.getTurnDefinition(5832).pickModelId(mode ^ 0xfffff518);
						if (actor.baseAnimationId == -1) {
							actor.refreshBaseAnimation = false;
							break baseAnimation;
						}
						route = ClientConstants.soundConfig.getRoute(actor.baseAnimationId, (byte) -97);
					}
					FrameSetter.applyFrame(actor.baseFrame, actor.worldX, (byte) 1, actor == GameWorld.myPlayer, actor.worldZ, route, actor.z);
				}

				// Unlike the other layers, the base layer's next frame wraps to 0 instead of
				// becoming -1.
				actor.baseNextFrame = 1 + actor.baseFrame;
				if (route.modelRefs.length <= actor.baseNextFrame) {
					actor.baseNextFrame = 0;
				}
			} else {
				actor.baseAnimationId = -1;
				actor.refreshBaseAnimation = false;
			}
		}

		// Update current animation
		currentAnimation:
		if (actor.currentAnimation != -1 && GameClock.defaultCounter >= actor.headingTarget) {
			ComponentRegistry entry = CacheIndexes.configCache.loadDefinition(actor.currentAnimation, (byte) -96);
			int animationId = entry.animationId;

			// ~animationId != 0 is the same test as animationId != -1.
			if (~animationId != 0) {
				LocRouteDef route1 = ClientConstants.soundConfig.getRoute(animationId, (byte) -120);

				// For repeatable entries, while the actor is moving past forceMoveEndCycle, clipType 3
				// drops the layer and clipType 1 pushes its start to the next tick, holding it
				// until movement ends.
				if (entry.flagged) {
					if (route1.clipType != 3) {
						// Pushing headingTarget one cycle ahead holds the layer, without advancing
						// it, for as long as this movement condition holds.
						if (route1.clipType == 1 && actor.pathLength > 0 && GameClock.defaultCounter >= actor.forceMoveStartCycle && actor.forceMoveEndCycle < GameClock.defaultCounter) {
							actor.headingTarget = 1 + GameClock.defaultCounter;
							break currentAnimation;
						}
					} else if (actor.pathLength > 0 && GameClock.defaultCounter >= actor.forceMoveStartCycle && GameClock.defaultCounter > actor.forceMoveEndCycle) {
						actor.currentAnimation = -1;
						break currentAnimation;
					}
				}

				if (route1 != null && route1.modelRefs != null) {
					// A negative currentFrame marks a layer that has not started yet; its first
					// processed tick shows frame 0 before the normal tick counting.
					if (actor.currentFrame < 0) {
						actor.currentFrame = 0;
						FrameSetter.applyFrame(0, actor.worldX, (byte) 1, GameWorld.myPlayer == actor, actor.worldZ, route1, actor.z);
					}

					++actor.turnAccumulator;
					if (route1.modelRefs.length > actor.currentFrame && actor.turnAccumulator > route1.baseIndices[actor.currentFrame]) {
						actor.turnAccumulator = 1;
						++actor.currentFrame;
						FrameSetter.applyFrame(actor.currentFrame, actor.worldX, (byte) 1, actor == GameWorld.myPlayer, actor.worldZ, route1, actor.z);
					}

					// End of frames: a flagged entry loops back. For example, with 10 frames,
					// mapIcon 4 and priority 3, frame 10 becomes 6 on each wrap, and the third
					// wrap ends the layer. It also ends if the rewound frame falls outside
					// 0..length-1. Unflagged entries end at once.
					if (route1.modelRefs.length <= actor.currentFrame) {
						if (entry.flagged) {
							++actor.currentLoopCount;
							actor.currentFrame -= route1.mapIcon;
							if (actor.currentLoopCount >= route1.priority) {
								actor.currentAnimation = -1;
							} else if (actor.currentFrame >= 0 && actor.currentFrame < route1.modelRefs.length) {
								FrameSetter.applyFrame(actor.currentFrame, actor.worldX, (byte) 1, GameWorld.myPlayer == actor, actor.worldZ, route1, actor.z);
							} else {
								actor.currentAnimation = -1;
							}
						} else {
							actor.currentAnimation = -1;
						}
					}

					// The next frame mirrors the wrap rule one step ahead: it only rewinds if one
					// more loop would still be under priority, and otherwise becomes -1.
					actor.currentNextFrame = actor.currentFrame + 1;
					if (route1.modelRefs.length <= actor.currentNextFrame) {
						if (entry.flagged) {
							actor.currentNextFrame -= route1.mapIcon;
							if (1 + actor.currentLoopCount < route1.priority) {
								if (actor.currentNextFrame < 0 || route1.modelRefs.length <= actor.currentNextFrame) {
									actor.currentNextFrame = -1;
								}
							} else {
								actor.currentNextFrame = -1;
							}
						} else {
							actor.currentNextFrame = -1;
						}
					}
				} else {
					actor.currentAnimation = -1;
				}
			} else {
				actor.currentAnimation = -1;
			}
		}

		// Update secondary animation
		secondaryAnimation:
		if (actor.queuedAnimation != -1 && actor.headingStep <= GameClock.defaultCounter) {
			ComponentRegistry entry = CacheIndexes.configCache.loadDefinition(actor.queuedAnimation, (byte) 122);
			int animationId = entry.animationId;
			if (~animationId != 0) {
				LocRouteDef route1 = ClientConstants.soundConfig.getRoute(animationId, (byte) -82);

				if (entry.flagged) {
					if (route1.clipType != 3) {
						if (route1.clipType == 1 && actor.pathLength > 0 && GameClock.defaultCounter >= actor.forceMoveStartCycle && actor.forceMoveEndCycle < GameClock.defaultCounter) {
							actor.headingStep = 1 + GameClock.defaultCounter;
							break secondaryAnimation;
						}
					} else if (actor.pathLength > 0 && GameClock.defaultCounter >= actor.forceMoveStartCycle && GameClock.defaultCounter > actor.forceMoveEndCycle) {
						actor.queuedAnimation = -1;
						break secondaryAnimation;
					}
				}

				if (route1 != null && route1.modelRefs != null) {
					// A negative turnTimer means not started, so frame 0 is applied first.
					if (actor.turnTimer < 0) {
						actor.turnTimer = 0;
						FrameSetter.applyFrame(0, actor.worldX, (byte) 1, GameWorld.myPlayer == actor, actor.worldZ, route1, actor.z);
					}

					++actor.queuedRotation;
					if (actor.turnTimer < route1.modelRefs.length && route1.baseIndices[actor.turnTimer] < actor.queuedRotation) {
						actor.queuedRotation = 1;
						++actor.turnTimer;
						FrameSetter.applyFrame(actor.turnTimer, actor.worldX, (byte) 1, actor == GameWorld.myPlayer, actor.worldZ, route1, actor.z);
					}

					if (route1.modelRefs.length <= actor.turnTimer) {
						if (!entry.flagged) {
							actor.queuedAnimation = -1;
						} else {
							// The rewind happens before the loop count is compared, so a layer
							// ending here keeps a rewound turnTimer.
							actor.turnTimer -= route1.mapIcon;
							++actor.headingRate;
							if (route1.priority > actor.headingRate) {
								if (actor.turnTimer >= 0 && actor.turnTimer < route1.modelRefs.length) {
									FrameSetter.applyFrame(actor.turnTimer, actor.worldX, (byte) 1, GameWorld.myPlayer == actor, actor.worldZ, route1, actor.z);
								} else {
									actor.queuedAnimation = -1;
								}
							} else {
								actor.queuedAnimation = -1;
							}
						}
					}

					// -1 means there is no following frame, either because the layer ends or
					// because the rewind target is out of range.
					actor.secondaryNextFrame = 1 + actor.turnTimer;
					if (actor.secondaryNextFrame >= route1.modelRefs.length) {
						if (entry.flagged) {
							actor.secondaryNextFrame -= route1.mapIcon;
							if (actor.headingRate + 1 < route1.priority) {
								if (actor.secondaryNextFrame < 0 || actor.secondaryNextFrame >= route1.modelRefs.length) {
									actor.secondaryNextFrame = -1;
								}
							} else {
								actor.secondaryNextFrame = -1;
							}
						} else {
							actor.secondaryNextFrame = -1;
						}
					}
				} else {
					actor.queuedAnimation = -1;
				}
			} else {
				actor.queuedAnimation = -1;
			}
		}

		// Update third animation
		if (actor.thirdAnimationId != -1 && actor.thirdAnimationDelay <= 1) {
			LocRouteDef route = ClientConstants.soundConfig.getRoute(actor.thirdAnimationId, (byte) -88);

			if (route.clipType == 3) {
				if (actor.pathLength > 0 && GameClock.defaultCounter >= actor.forceMoveStartCycle && GameClock.defaultCounter > actor.forceMoveEndCycle) {
					actor.thirdAnimationId = -1;
				}
			} else if (route.clipType == 1 && actor.pathLength > 0 && actor.forceMoveStartCycle <= GameClock.defaultCounter && GameClock.defaultCounter > actor.forceMoveEndCycle) {
				actor.thirdAnimationDelay = 2;
			}
		}

		// Only this mode advances the third and per-slot layers and decrements their delays; other
		// modes leave them frozen.
		if (mode == -75) {
			// Update third animation frame
			if (~actor.thirdAnimationId != 0 && actor.thirdAnimationDelay == 0) {
				LocRouteDef route = ClientConstants.soundConfig.getRoute(actor.thirdAnimationId, (byte) 121);

				if (route != null && route.modelRefs != null) {
					++actor.thirdFrameTick;

					if (actor.thirdFrame < route.modelRefs.length && route.baseIndices[actor.thirdFrame] < actor.thirdFrameTick) {
						actor.thirdFrameTick = 1;
						++actor.thirdFrame;
						FrameSetter.applyFrame(actor.thirdFrame, actor.worldX, (byte) 1, actor == GameWorld.myPlayer, actor.worldZ, route, actor.z);
					}

					if (actor.thirdFrame >= route.modelRefs.length) {
						actor.thirdFrame -= route.mapIcon;
						++actor.thirdLoopCount;
						if (actor.thirdLoopCount >= route.priority) {
							actor.thirdAnimationId = -1;
						} else if (actor.thirdFrame >= 0 && route.modelRefs.length > actor.thirdFrame) {
							FrameSetter.applyFrame(actor.thirdFrame, actor.worldX, (byte) 1, actor == GameWorld.myPlayer, actor.worldZ, route, actor.z);
						} else {
							actor.thirdAnimationId = -1;
						}
					}

					actor.thirdNextFrame = 1 + actor.thirdFrame;
					if (actor.thirdNextFrame >= route.modelRefs.length) {
						actor.thirdNextFrame -= route.mapIcon;
						// thirdLoopCount - -1 is thirdLoopCount + 1, which checks whether one more
						// loop would reach priority.
						if (route.priority <= actor.thirdLoopCount - -1) {
							actor.thirdNextFrame = -1;
						} else if (actor.thirdNextFrame < 0 || actor.thirdNextFrame >= route.modelRefs.length) {
							actor.thirdNextFrame = -1;
						}
					}

					actor.animationAmbient = route.ambient;
				} else {
					actor.thirdAnimationId = -1;
				}
			}

			// The decrement runs after the advance check, so a delay of 1 still skips this call's
			// frame step.
			if (actor.thirdAnimationDelay > 0) {
				--actor.thirdAnimationDelay;
			}

			// Update per-slot animations
			for (int i = 0; i < actor.slotEntries.length; i++) {
				ConfigKeyTableD slot = actor.slotEntries[i];
				if (slot != null) {
					if (slot.tileDelta > 0) {
						--slot.tileDelta;
					} else {
						LocRouteDef route1 = ClientConstants.soundConfig.getRoute(slot.sizeY, (byte) 91);
						if (route1 != null && route1.modelRefs != null) {
							++slot.flagValue;
							if (slot.originY < route1.modelRefs.length && route1.baseIndices[slot.originY] < slot.flagValue) {
								slot.flagValue = 1;
								++slot.originY;
								FrameSetter.applyFrame(slot.originY, actor.worldX, (byte) 1, GameWorld.myPlayer == actor, actor.worldZ, route1, actor.z);
							}

							if (slot.originY >= route1.modelRefs.length) {
								slot.originY -= route1.mapIcon;
								++slot.sizeX;

								if (route1.priority <= slot.sizeX) {
									actor.slotEntries[i] = null;
								} else if (slot.originY >= 0 && slot.originY < route1.modelRefs.length) {
									FrameSetter.applyFrame(slot.originY, actor.worldX, (byte) 1, GameWorld.myPlayer == actor, actor.worldZ, route1, actor.z);
								} else {
									actor.slotEntries[i] = null;
								}
							}

							// Same next-frame rule as the other looping layers, with -1 meaning no
							// following frame.
							slot.originX = slot.originY + 1;
							if (route1.modelRefs.length <= slot.originX) {
								slot.originX -= route1.mapIcon;
								if (route1.priority > 1 + slot.sizeX) {
									if (slot.originX < 0 || route1.modelRefs.length <= slot.originX) {
										slot.originX = -1;
									}
								} else {
									slot.originX = -1;
								}
							}
						} else {
							actor.slotEntries[i] = null;
						}
					}
				}
			}
		}
	}
}
