final class AnimationUpdater {
	short[] shortBuffer1;
	byte[] byteBuffer;
	static int frameCounter = 0;
	static int updateCounter = 0;
	short[] shortBuffer2;
	short[] shortBuffer3;

	/**
	 * Advances every animation layer of an actor by one tick, in order: base, current, secondary,
	 * third, then the per-slot array. Third-frame and slot stepping only run when mode is -75.
	 * animationAmbient is reset to 0 here and set again only by the third layer.
	 */
	static final void updateAnimation(byte mode, Actor actor) {
		actor.animationAmbient = 0;
		++updateCounter;

		// Update base animation
		baseAnimation:
		if (actor.baseAnimationId != -1) {
			LocRouteDef route = ClientConstants.animationLoader.getAnimation(actor.baseAnimationId, (byte) -87);
			if (route != null && route.frameIds != null) {
				++actor.baseFrameTick;
				// A frame advances once its tick counter exceeds its duration. The counter
				// restarts at 1 because this tick already counts toward the new frame. With a
				// duration of 3, ticks 1 to 3 show the frame and the 4th tick moves on.
				if (actor.baseFrame < route.frameIds.length && actor.baseFrameTick > route.frameDurations[actor.baseFrame]) {
					++actor.baseFrame;
					actor.baseFrameTick = 1;
					++actor.baseNextFrame;
					FrameSetter.applyFrame(actor.baseFrame, actor.positionX, (byte) 1, actor == GameWorld.myPlayer, actor.positionY, route, actor.z);
				}

				// Past the last frame the base layer restarts at frame 0. If refreshBaseAnimation
				// is set, the next id comes from the animation set, and -1 there leaves the base
				// layer off.
				if (route.frameIds.length <= actor.baseFrame) {
					actor.baseFrameTick = 0;
					actor.baseFrame = 0;
					if (actor.refreshBaseAnimation) {
						actor.baseAnimationId = actor.getAnimationSet(5832).nextAnimationId(mode ^ 0xfffff518);
						if (actor.baseAnimationId == -1) {
							actor.refreshBaseAnimation = false;
							break baseAnimation;
						}
						route = ClientConstants.animationLoader.getAnimation(actor.baseAnimationId, (byte) -97);
					}
					FrameSetter.applyFrame(actor.baseFrame, actor.positionX, (byte) 1, actor == GameWorld.myPlayer, actor.positionY, route, actor.z);
				}

				// The base next frame wraps to 0, so this layer always loops; the other layers use
				// -1 for "no next frame".
				actor.baseNextFrame = 1 + actor.baseFrame;
				if (route.frameIds.length <= actor.baseNextFrame) {
					actor.baseNextFrame = 0;
				}
			} else {
				actor.baseAnimationId = -1;
				actor.refreshBaseAnimation = false;
			}
		}

		// Update current animation
		currentAnimation:
		if (actor.currentAnimationId != -1 && GameClock.defaultCounter >= actor.currentStartTick) {
			ComponentRegistry entry = CacheIndexes.effectLoader.getEntry(actor.currentAnimationId, (byte) -96);
			int animationId = entry.animationId;

			// ~animationId != 0 is the same test as animationId != -1.
			if (~animationId != 0) {
				LocRouteDef route1 = ClientConstants.animationLoader.getAnimation(animationId, (byte) -120);

				// For repeatable entries, while the actor is moving past moveEndTick, clipType 3
				// drops the layer and clipType 1 pushes its start to the next tick, holding it
				// until movement ends.
				if (entry.repeatable) {
					if (route1.clipType != 3) {
						if (route1.clipType == 1 && actor.moveStepCount > 0 && GameClock.defaultCounter >= actor.moveStartTick && actor.moveEndTick < GameClock.defaultCounter) {
							actor.currentStartTick = 1 + GameClock.defaultCounter;
							break currentAnimation;
						}
					} else if (actor.moveStepCount > 0 && GameClock.defaultCounter >= actor.moveStartTick && GameClock.defaultCounter > actor.moveEndTick) {
						actor.currentAnimationId = -1;
						break currentAnimation;
					}
				}

				if (route1 != null && route1.frameIds != null) {
					if (actor.currentFrame < 0) {
						actor.currentFrame = 0;
						FrameSetter.applyFrame(0, actor.positionX, (byte) 1, GameWorld.myPlayer == actor, actor.positionY, route1, actor.z);
					}

					++actor.currentFrameTick;
					if (route1.frameIds.length > actor.currentFrame && actor.currentFrameTick > route1.frameDurations[actor.currentFrame]) {
						actor.currentFrameTick = 1;
						++actor.currentFrame;
						FrameSetter.applyFrame(actor.currentFrame, actor.positionX, (byte) 1, actor == GameWorld.myPlayer, actor.positionY, route1, actor.z);
					}

					// On a repeatable entry, passing the end steps the frame back by mapIcon and
					// counts a loop. The layer ends when the loop count reaches priority or the
					// stepped-back frame is out of range. With 10 frames and mapIcon 4, frame 10
					// becomes 6. A non-repeatable entry simply ends.
					if (route1.frameIds.length <= actor.currentFrame) {
						if (entry.repeatable) {
							++actor.currentLoopCount;
							actor.currentFrame -= route1.mapIcon;
							if (actor.currentLoopCount >= route1.priority) {
								actor.currentAnimationId = -1;
							} else if (actor.currentFrame >= 0 && actor.currentFrame < route1.frameIds.length) {
								FrameSetter.applyFrame(actor.currentFrame, actor.positionX, (byte) 1, GameWorld.myPlayer == actor, actor.positionY, route1, actor.z);
							} else {
								actor.currentAnimationId = -1;
							}
						} else {
							actor.currentAnimationId = -1;
						}
					}

					// The next frame applies the same step-back, checked against loop count + 1
					// because wrapping would begin another loop; -1 means there is no next frame.
					actor.currentNextFrame = actor.currentFrame + 1;
					if (route1.frameIds.length <= actor.currentNextFrame) {
						if (entry.repeatable) {
							actor.currentNextFrame -= route1.mapIcon;
							if (1 + actor.currentLoopCount < route1.priority) {
								if (actor.currentNextFrame < 0 || route1.frameIds.length <= actor.currentNextFrame) {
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
					actor.currentAnimationId = -1;
				}
			} else {
				actor.currentAnimationId = -1;
			}
		}

		// Update secondary animation
		secondaryAnimation:
		if (actor.secondaryAnimationId != -1 && actor.secondaryStartTick <= GameClock.defaultCounter) {
			ComponentRegistry entry = CacheIndexes.effectLoader.getEntry(actor.secondaryAnimationId, (byte) 122);
			int animationId = entry.animationId;
			if (~animationId != 0) {
				LocRouteDef route1 = ClientConstants.animationLoader.getAnimation(animationId, (byte) -82);

				if (entry.repeatable) {
					if (route1.clipType != 3) {
						if (route1.clipType == 1 && actor.moveStepCount > 0 && GameClock.defaultCounter >= actor.moveStartTick && actor.moveEndTick < GameClock.defaultCounter) {
							actor.secondaryStartTick = 1 + GameClock.defaultCounter;
							break secondaryAnimation;
						}
					} else if (actor.moveStepCount > 0 && GameClock.defaultCounter >= actor.moveStartTick && GameClock.defaultCounter > actor.moveEndTick) {
						actor.secondaryAnimationId = -1;
						break secondaryAnimation;
					}
				}

				if (route1 != null && route1.frameIds != null) {
					if (actor.secondaryFrame < 0) {
						actor.secondaryFrame = 0;
						FrameSetter.applyFrame(0, actor.positionX, (byte) 1, GameWorld.myPlayer == actor, actor.positionY, route1, actor.z);
					}

					++actor.secondaryFrameTick;
					if (actor.secondaryFrame < route1.frameIds.length && route1.frameDurations[actor.secondaryFrame] < actor.secondaryFrameTick) {
						actor.secondaryFrameTick = 1;
						++actor.secondaryFrame;
						FrameSetter.applyFrame(actor.secondaryFrame, actor.positionX, (byte) 1, actor == GameWorld.myPlayer, actor.positionY, route1, actor.z);
					}

					if (route1.frameIds.length <= actor.secondaryFrame) {
						if (!entry.repeatable) {
							actor.secondaryAnimationId = -1;
						} else {
							actor.secondaryFrame -= route1.mapIcon;
							++actor.secondaryLoopCount;
							if (route1.priority > actor.secondaryLoopCount) {
								if (actor.secondaryFrame >= 0 && actor.secondaryFrame < route1.frameIds.length) {
									FrameSetter.applyFrame(actor.secondaryFrame, actor.positionX, (byte) 1, GameWorld.myPlayer == actor, actor.positionY, route1, actor.z);
								} else {
									actor.secondaryAnimationId = -1;
								}
							} else {
								actor.secondaryAnimationId = -1;
							}
						}
					}

					actor.secondaryNextFrame = 1 + actor.secondaryFrame;
					if (actor.secondaryNextFrame >= route1.frameIds.length) {
						if (entry.repeatable) {
							actor.secondaryNextFrame -= route1.mapIcon;
							if (actor.secondaryLoopCount + 1 < route1.priority) {
								if (actor.secondaryNextFrame < 0 || actor.secondaryNextFrame >= route1.frameIds.length) {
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
					actor.secondaryAnimationId = -1;
				}
			} else {
				actor.secondaryAnimationId = -1;
			}
		}

		// Update third animation
		if (actor.thirdAnimationId != -1 && actor.thirdAnimationDelay <= 1) {
			LocRouteDef route = ClientConstants.animationLoader.getAnimation(actor.thirdAnimationId, (byte) -88);

			if (route.clipType == 3) {
				if (actor.moveStepCount > 0 && GameClock.defaultCounter >= actor.moveStartTick && GameClock.defaultCounter > actor.moveEndTick) {
					actor.thirdAnimationId = -1;
				}
			} else if (route.clipType == 1 && actor.moveStepCount > 0 && actor.moveStartTick <= GameClock.defaultCounter && GameClock.defaultCounter > actor.moveEndTick) {
				actor.thirdAnimationDelay = 2;
			}
		}

		if (mode == -75) {
			// Update third animation frame
			if (~actor.thirdAnimationId != 0 && actor.thirdAnimationDelay == 0) {
				LocRouteDef route = ClientConstants.animationLoader.getAnimation(actor.thirdAnimationId, (byte) 121);

				if (route != null && route.frameIds != null) {
					++actor.thirdFrameTick;

					if (actor.thirdFrame < route.frameIds.length && route.frameDurations[actor.thirdFrame] < actor.thirdFrameTick) {
						actor.thirdFrameTick = 1;
						++actor.thirdFrame;
						FrameSetter.applyFrame(actor.thirdFrame, actor.positionX, (byte) 1, actor == GameWorld.myPlayer, actor.positionY, route, actor.z);
					}

					if (actor.thirdFrame >= route.frameIds.length) {
						actor.thirdFrame -= route.mapIcon;
						++actor.thirdLoopCount;
						if (actor.thirdLoopCount >= route.priority) {
							actor.thirdAnimationId = -1;
						} else if (actor.thirdFrame >= 0 && route.frameIds.length > actor.thirdFrame) {
							FrameSetter.applyFrame(actor.thirdFrame, actor.positionX, (byte) 1, actor == GameWorld.myPlayer, actor.positionY, route, actor.z);
						} else {
							actor.thirdAnimationId = -1;
						}
					}

					actor.thirdNextFrame = 1 + actor.thirdFrame;
					if (actor.thirdNextFrame >= route.frameIds.length) {
						actor.thirdNextFrame -= route.mapIcon;
						// thirdLoopCount - -1 equals thirdLoopCount + 1.
						if (route.priority <= actor.thirdLoopCount - -1) {
							actor.thirdNextFrame = -1;
						} else if (actor.thirdNextFrame < 0 || actor.thirdNextFrame >= route.frameIds.length) {
							actor.thirdNextFrame = -1;
						}
					}

					actor.animationAmbient = route.ambient;
				} else {
					actor.thirdAnimationId = -1;
				}
			}

			if (actor.thirdAnimationDelay > 0) {
				--actor.thirdAnimationDelay;
			}

			// Update per-slot animations
			for (int i = 0; i < actor.animationSlots.length; i++) {
				ConfigKeyTableD slot = actor.animationSlots[i];
				if (slot != null) {
					if (slot.tileDelta > 0) {
						--slot.tileDelta;
					} else {
						LocRouteDef route1 = ClientConstants.animationLoader.getAnimation(slot.sizeY, (byte) 91);
						if (route1 != null && route1.frameIds != null) {
							++slot.flagValue;
							if (slot.originY < route1.frameIds.length && route1.frameDurations[slot.originY] < slot.flagValue) {
								slot.flagValue = 1;
								++slot.originY;
								FrameSetter.applyFrame(slot.originY, actor.positionX, (byte) 1, GameWorld.myPlayer == actor, actor.positionY, route1, actor.z);
							}

							if (slot.originY >= route1.frameIds.length) {
								slot.originY -= route1.mapIcon;
								++slot.sizeX;

								if (route1.priority <= slot.sizeX) {
									actor.animationSlots[i] = null;
								} else if (slot.originY >= 0 && slot.originY < route1.frameIds.length) {
									FrameSetter.applyFrame(slot.originY, actor.positionX, (byte) 1, GameWorld.myPlayer == actor, actor.positionY, route1, actor.z);
								} else {
									actor.animationSlots[i] = null;
								}
							}

							slot.originX = slot.originY + 1;
							if (route1.frameIds.length <= slot.originX) {
								slot.originX -= route1.mapIcon;
								if (route1.priority > 1 + slot.sizeX) {
									if (slot.originX < 0 || route1.frameIds.length <= slot.originX) {
										slot.originX = -1;
									}
								} else {
									slot.originX = -1;
								}
							}
						} else {
							actor.animationSlots[i] = null;
						}
					}
				}
			}
		}
	}
}
