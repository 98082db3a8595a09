/**
 * Draws a frame's tree of interface components and places world map elements on screen.
 * drawInterfaceTree walks an array of definitions, keeps those whose parentId matches, works out
 * each one's screen position and clip rectangle, and handles special content slots before drawing
 * by component type. Containers recurse with their uid as the new parent and their scroll
 * subtracted from the offset. All drawing shares the clip state of ComponentDrawer.renderContext,
 * and every branch that narrows it restores it afterwards. drawOverlayIfOnScreen projects a map
 * element's polygon, icon and label from map to screen coordinates, skips it when off screen,
 * otherwise draws it and queues its bounds.
 */
final class InterfaceRenderer2 {

	/**
	 * Shared static array; this class only ever sets it to null and never reads it.
	 */
	static Sprite[] sprites;

	// Call counters
	static int interfaceDrawCount;
	/**
	 * Incremented once on every call of drawOverlayIfOnScreen, before any other work.
	 */
	static int overlayCheckCount;
	/**
	 * Incremented on every call of toGlTextureFormat, including calls that end in the exception.
	 */
	static int formatQueryCount;

	/**
	 * Draws every entry of interfaces whose parentId equals parentId, at offsetX/offsetY, clipped
	 * to clipLeftHint, clipTop, clipRight, clipBottom. When rectIndex is -1, each matching entry
	 * claims a new rectangle slot. Otherwise every entry reuses rectIndex, so a container's
	 * descendants share its slot in the redraw flag arrays. The special parentId -1412584499
	 * switches the pass to drawing only ColourState.selectedInterface.
	 */
	static final void drawInterfaceTree(int rectIndex, int clipLeftHint, int offsetX, InterfaceDefinition[] interfaces, int recursionGuard, int parentId, int clipTop, int clipRight, int clipBottom, int offsetY) {
		// The body runs only for recursionGuard below -39; the recursive calls below pass -79 and
		// -125, which both pass this check.
		if (recursionGuard < -39) {
			interfaceDrawCount++;
			// The layout patch is applied to the array on every call, so it reaches each nested
			// array before that array is scanned.
			ClientInterfacePatcher.applyWildernessStatusRuntimeLayout(interfaces);
			// The caller's clip is set up front; each branch below that narrows or changes the
			// clip resets it to these same four values.
			ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
			for (int index = 0; index < interfaces.length; index++) {
				InterfaceDefinition definition = interfaces[index];
				// Null slots are skipped. In the special -1412584499 pass the parent test is
				// replaced by identity with the selected interface, so only that one component and
				// its subtree are drawn.
				if (definition != null && (parentId == definition.parentId || (parentId == -1412584499 && ColourState.selectedInterface == definition))) {
					int rectSlot;
					// At top level the next free rectangle from ClientState.zeroLevel is set to
					// the component's bounds and the counter is post-incremented. With zeroLevel
					// 3, this component uses slot 3 and the next one uses slot 4.
					if (rectIndex == -1) {
						EntityLabelCache.rectangles[ClientState.zeroLevel].setBounds(definition.x + offsetX, (definition.y + offsetY), definition.width, definition.height);
						rectSlot = ClientState.zeroLevel++;
					} else
						rectSlot = rectIndex;
					// The redraw stamp and slot are recorded before the hidden check, so hidden
					// components still carry the current stamp and slot.
					definition.redrawStamp = GameClock.defaultCounter;
					definition.rectSlot = rectSlot;
					if (!client.isHidden(definition)) {
						refreshSpellbookScrollbar(definition);
						if (definition.scriptSlot != 0)
							ColourState.applyPlayerDefinition(definition, (byte) -8);
						int drawX = definition.x + offsetX;
						int drawY = definition.y + offsetY;
						int alpha = definition.alpha;
						// While CursorRegistry.enabled is set, a container (type 0) or a component
						// whose settings flags are non-zero has its alpha capped at 127. For
						// example, alpha 200 becomes 127, and 50 stays 50.
						if (CursorRegistry.enabled) {
							if (client.getComponentSettings(definition).flags != 0 || definition.type == 0) {
								if (alpha > 127)
									alpha = 127;
							}
						}
						// In an ordinary pass, a selected component in the drag render mode is not
						// drawn. Its offsets and source array are stored in static fields and the
						// loop moves on; the -1412584499 pass skips this test.
						if (ColourState.selectedInterface == definition) {
							if (parentId != -1412584499) {
								if (definition.dragRenderMode == AudioHandler.deferredDragMode || SceneStateReset.resetCount == definition.dragRenderMode) {
									ScenePlaneStore.planeCounter = offsetX;
									RenderSlot.pendingCount = offsetY;
									RenderStateHolder.cachedClips = interfaces;
									continue;
								}
							}
							// While dragging, the position follows the mouse, clamped inside
							// BoundsHolder.dragArea. With dragMinX 10, area width 200, component
							// width 50 and a mouse-derived x of 190, the right edge 240 passes
							// 210, so x becomes 10 - 50 + 200 = 160.
							if (ChatState.draggingEnabled && DragState.dragging) {
								int dragX = MouseInputHolder.mouseInput.getPriority((byte) -100);
								int dragY = MouseInputHolder.mouseInput.getState((byte) -25) - ClickState.count;
								dragX -= CachedModel2.idCounter;
								if (ChatMessage.dragMinX > dragX)
									dragX = ChatMessage.dragMinX;
								if (LinkedNode.lastSampleIndex > dragY)
									dragY = LinkedNode.lastSampleIndex;
								if (dragX + definition.width > ChatMessage.dragMinX + BoundsHolder.dragArea.width)
									dragX = ChatMessage.dragMinX - definition.width + BoundsHolder.dragArea.width;
								drawX = dragX;
								if (dragY + definition.height > BoundsHolder.dragArea.height + LinkedNode.lastSampleIndex)
									dragY = (-definition.height + BoundsHolder.dragArea.height + LinkedNode.lastSampleIndex);
								drawY = dragY;
							}
							// In the resetCount drag mode the selected component is forced to
							// alpha 128 after any cap applied above.
							if (definition.dragRenderMode == SceneStateReset.resetCount)
								alpha = 128;
						}
						int innerTop;
						int innerLeft;
						int innerBottom;
						int innerRight;
						// Each component's clip is its own box intersected with the parent clip.
						// Type 2 keeps the parent clip unchanged. With clip 0..100, drawX 80 and
						// width 40, innerLeft is 80 and innerRight is 100.
						if (definition.type != 2) {
							int right = drawX + definition.width;
							int bottom = drawY + definition.height;
							innerTop = clipTop < drawY ? drawY : clipTop;
							// Line components (type 9) widen the box by one pixel right and down,
							// so an endpoint at drawX + width or drawY + height lies inside the
							// clip.
							if (definition.type == 9) {
								bottom++;
								right++;
							}
							innerLeft = drawX <= clipLeftHint ? clipLeftHint : drawX;
							innerBottom = clipBottom <= bottom ? clipBottom : bottom;
							innerRight = clipRight > right ? right : clipRight;
						} else {
							innerTop = clipTop;
							innerBottom = clipBottom;
							innerRight = clipRight;
							innerLeft = clipLeftHint;
						}
						// An empty or zero-width intersection skips the whole component, including
						// its special content, its children and its own drawing.
						if (innerLeft < innerRight && innerTop < innerBottom) {
							// Special content slots are tested in order. Each match draws its
							// content and continues the loop, so a matched component draws neither
							// children nor its type-based graphics.
							if (definition.scriptSlot != 0) {
								// Scene content is drawn when the slot matches the current scene
								// content type or equals TextureCache.sizeLimit, and the boolean
								// passed tells the two cases apart.
								if (SceneRenderState.sceneContentType == definition.scriptSlot || definition.scriptSlot == TextureCache.sizeLimit) {
									MapState.drawScene(definition.height, drawX, definition.width, drawY, definition.scriptSlot == TextureCache.sizeLimit, (byte) -118);
									InterfaceRedrawFlagsAlt.drawnRects[rectSlot] = true;
									ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
									continue;
								}
								// Minimap content draws only once loadSprite returns a sprite. The
								// loop continues either way, so until then the component shows
								// nothing.
								if (ModelCache.minimapContentType == definition.scriptSlot) {
									if (definition.loadSprite(ComponentDrawer.renderContext, 8) != null) {
										LocalPlayerSync.clearCaches(-127);
										ByteNoiseGenerator.drawMinimapOverlay(definition, ComponentDrawer.renderContext, 4, drawY, drawX);
										InterfaceRedrawFlagsAlt.refreshedRects[rectSlot] = true;
										ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
									}
									continue;
								}
								if (definition.scriptSlot == ObjectDefinitionLoader2.iconContentType) {
									if (definition.loadSprite(ComponentDrawer.renderContext, 8) != null) {
										LocationData.drawDefinitionIcon(definition, false, drawX, drawY);
										InterfaceRedrawFlagsAlt.refreshedRects[rectSlot] = true;
										ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
									}
									continue;
								}
								// Buffer content copies IntBufferHolder.buffer into the component
								// box and marks the slot drawn, like the scene and panel branches.
								if (definition.scriptSlot == ClientConstants2.bufferContentType) {
									CacheEntry.drawBuffer(drawX, definition.width, ComponentDrawer.renderContext, IntBufferHolder.buffer, 4096, definition.height, drawY);
									InterfaceRedrawFlagsAlt.drawnRects[rectSlot] = true;
									ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
									continue;
								}
								if (RenderContext.panelContentType == definition.scriptSlot) {
									LinkedNode2.drawPanel(75, definition.height, definition.width, drawY, drawX, ComponentDrawer.renderContext);
									InterfaceRedrawFlagsAlt.drawnRects[rectSlot] = true;
									ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
									continue;
								}
								// Debug text is right-aligned to the component's right edge,
								// starting 15 pixels below its top. Lines step down by 15 pixels,
								// and by 12 pixels from the cache line on.
								if (DebugInfoState.debugContentType == definition.scriptSlot) {
									if (DisplayState.showDebugStats || ServerState.showRenderStats) {
										int textX = drawX + definition.width;
										int textY = 15 + drawY;
										if (DisplayState.showDebugStats) {
											int fpsColor = -256;
											// Frame rates below 20 switch the colour from -256 to
											// -65536. The memory and offheap lines use the same
											// pair of colours.
											if (BufferPool.fps < 20)
												fpsColor = -65536;
											Fonts.defaultFont.drawRightAligned(("Fps:" + BufferPool.fps), -1, textY, textX, (byte) 6, fpsColor);
											textY += 15;
											Runtime runtime = Runtime.getRuntime();
											// Used heap is total minus free memory, in kilobytes.
											// Above 65536 KB the colour changes, and if
											// gcOnHighMemory is set the memory is released, ten GC
											// requests are made, the value is measured again and a
											// chat warning is added if it is still high.
											int memoryKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
											int memoryColor = -256;
											if (memoryKb > 65536) {
												if (ServerConfig.gcOnHighMemory) {
													Memory.releaseMemory(-26555);
													for (int attempt = 0; attempt < 10; attempt++)
														System.gc();
													memoryKb = (int) ((runtime.totalMemory() + -runtime.freeMemory()) / 1024L);
													if (memoryKb > 65536)
														ChatState2.addChatMessage(4, 19074, "WARNING: Memory usage over 64MB! Please inform whoever is responsible for the content/area you are using/in.");
												}
												memoryColor = -65536;
											}
											Fonts.defaultFont.drawRightAligned(("Mem:" + memoryKb + "k"), -1, textY, textX, (byte) 123, memoryColor);
											textY += 15;
											Fonts.defaultFont.drawRightAligned(("In:" + TextureCache.unusedIndex + "B/s Out:" + NetworkStats.outgoingBytesPerSecond + "B/s"), -1, textY, textX, (byte) -85, -256);
											textY += 15;
											int offheapKb = ComponentDrawer.renderContext.v() / 1024;
											Fonts.defaultFont.drawRightAligned(("Offheap:" + offheapKb + "k"), -1, textY, textX, (byte) 112, offheapKb > 65536 ? -65536 : -256);
											textY += 15;
											int fileTotal = 0;
											int loadedTotal = 0;
											int readyTotal = 0;
											// Group, loaded and ready counts are summed over the
											// 34 cache slots. readyPercent is a whole percent,
											// while loadedPercent is kept in hundredths and
											// formatted with two decimals: 1234 loaded of 2000
											// gives 6170, shown as 61.70.
											for (int slot = 0; slot < 34; slot++) {
												fileTotal += CacheStats.cacheSlots[slot].getGroupCount((byte) 127);
												loadedTotal += CacheStats.cacheSlots[slot].getLoadedCount((byte) 1);
												readyTotal += CacheStats.cacheSlots[slot].getReadyCount((byte) -54);
											}
											int readyPercent = 100 * readyTotal / fileTotal;
											int loadedPercent = 10000 * loadedTotal / fileTotal;
											String string = ("Cache:" + HashTable.formatDecimal(loadedPercent, -8426, 0, 2, true) + "% (" + readyPercent + "%)");
											Fonts.defaultFont.drawRightAligned(string, -1, textY, textX, (byte) -88, -256);
											textY += 12;
										}
										if (SpareState.spareCounter > 0)
											Fonts.defaultFont.drawRightAligned(("Particles: " + ParticleState.activeParticles + " / " + SpareState.spareCounter), -1, textY, textX, (byte) -90, -256);
										// This step runs whether or not the particle line was
										// drawn, so the render stats always start one 12-pixel row
										// further down.
										textY += 12;
										if (ServerState.showRenderStats) {
											Fonts.defaultFont.drawRightAligned(("Polys: " + ComponentDrawer.renderContext.SA() + " " + "Models: " + ComponentDrawer.renderContext.aa()), -1, textY, textX, (byte) 116, -256);
											textY += 12;
											Fonts.defaultFont.drawRightAligned(("Ls: " + WorldMapState.lsCount + " La: " + TransformState.laCount + " NPC: " + SharedTables.activeCount + " Pl: " + RenderModeController.lastCode), -1, textY, textX, (byte) -91, -256);
											textY += 12;
											// The scene counters shown above are reset right after
											// they are printed.
											EasingCurve.resetCounters(-16646);
										}
										InterfaceRedrawFlagsAlt.drawnRects[rectSlot] = true;
										continue;
									}
									// A debug slot with both flags off draws nothing and does not
									// mark its slot.
									continue;
								}
							}
							// A container draws its subtree with the scroll applied. It first
							// matches children in the same interfaces array, then its dynamic
							// components array, then any interface opened on its uid as an
							// overlay. With the stencil slot, the box is filled before the
							// children and cleared afterwards.
							if (definition.type == 0) {
								if (ModelState.stencilContentType == definition.scriptSlot && ComponentDrawer.renderContext.hasStencil())
									ComponentDrawer.renderContext.fillRect(drawX, drawY, definition.width, definition.height);
								drawInterfaceTree(rectSlot, innerLeft, drawX - definition.scrollX, interfaces, -79, definition.uid, innerTop, innerRight, innerBottom, -definition.scrollY + drawY);
								if (definition.components != null)
									drawInterfaceTree(rectSlot, innerLeft, drawX - definition.scrollX, definition.components, -125, definition.uid, innerTop, innerRight, innerBottom, drawY - definition.scrollY);
								InterfaceOpenNode overlay = (InterfaceOpenNode) InterfaceState.openInterfaces.get(16, definition.uid);
								if (overlay != null)
									InterfaceOverlays.drawOverlay(drawY, overlay.childInterfaceId, innerLeft, innerBottom, innerRight, innerTop, true, drawX, rectSlot);
								if (definition.scriptSlot == ModelState.stencilContentType && ComponentDrawer.renderContext.hasStencil()) {
									ComponentDrawer.renderContext.clear();
									// Setting depthResetPending makes the next model component
									// reset render state before drawing.
									CursorState.depthResetPending = true;
								}
								ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
							}
							// The component's own graphics are drawn only when its rectangle slot
							// is marked dirty or Texture.sentinel exceeds 1. Containers have
							// already drawn their children above.
							if (InterfaceRedrawFlagsAlt.dirtyRects[rectSlot] || Texture.sentinel > 1) {
								PrayerVisualSync.drawLivePrayerHighlight(definition, drawX, drawY);
								if (definition.type == 3) {
									// Alpha 0 draws the rectangle opaque in mode 0. Otherwise the
									// colour's top byte becomes 255 - alpha in mode 1, so alpha 64
									// yields 191 << 24 combined with the RGB bits of color.
									if (alpha == 0) {
										if (definition.filled)
											ComponentDrawer.renderContext.C(drawX, drawY, definition.width, definition.height, definition.color, 0);
										else
											ComponentDrawer.renderContext.drawRect(drawX, drawY, definition.width, definition.height, definition.color, 0);
									} else if (definition.filled)
										ComponentDrawer.renderContext.C(drawX, drawY, definition.width, definition.height, ((-(alpha & 0xff) + 255) << 24) | definition.color & 0xffffff, 1);
									else
										ComponentDrawer.renderContext.drawRect(drawX, drawY, definition.width, definition.height, ((-(alpha & 0xff) + 255) << 24) | definition.color & 0xffffff, 1);
								} else if (definition.type == 4) {
									// With no font loaded yet, nothing is drawn this frame, and
									// retryMissingAssets marks the component through
									// Bounds.markLoaded.
									TextRenderer font = definition.getFont(ComponentDrawer.renderContext, -4616);
									if (font == null) {
										if (ClientConstants3.retryMissingAssets)
											Bounds.markLoaded(definition, 0);
									} else {
										int color = definition.color;
										String string = definition.text;
										// ~itemId != 0 means itemId is not -1. The text is then
										// replaced by the name of the item's stack variant for
										// itemAmount, prefixed with a coloured tag and followed by
										// the formatted amount when the item is stackable or the
										// amount is not 1, but never for amount -1.
										if (~definition.itemId != 0) {
											ItemDefinition item = (InterfaceRenderer.locLoader.getItemDefinition(-1, definition.itemId));
											if (item != null)
												item = item.getStackVariant(true, definition.itemAmount);
											string = item.getDisplayNameForAmount(definition.itemAmount);
											if (string == null)
												string = "null";
											if ((item.stackable == 1 || definition.itemAmount != 1) && ~definition.itemAmount != 0)
												string = (("<col=ff9040>" + string) + "</col> x" + BitMasks.formatAmount((byte) 105, definition.itemAmount));
										}
										// The text override component shows the language text from
										// ClientBusyState instead of its own text.
										if (definition == TextOverrideState.textComponent) {
											string = ClientBusyState.instance.getText(ClientConstants2.language, (byte) 125);
											color = definition.color;
										}
										if (ClientState3.clipToComponent)
											ComponentDrawer.renderContext.Q(drawX, drawY, drawX + definition.width, drawY + definition.height);
										// Components 31 and 32 of interface 259 switch to colour
										// 16776960 while selected.
										if ((definition.uid >> 16 == 259) && (definition.componentIndex == 31 || definition.componentIndex == 32)) {
											if (definition.selected)
												color = 16776960;
										}
										// The text colour and the shadow colour both carry 255 -
										// alpha as their top byte. A component without shadow
										// passes -1 as the shadow.
										font.drawWrappedText(definition.textLineHeight, null, definition.textHorizontalAlign, 0, definition.textVerticalAlign, 0, null, SpriteCache.sprites, string, definition.height, drawY, drawX, (byte) -50, definition.textShadow ? (255 - (0xff & alpha)) << 24 : -1, definition.textMaxLines, ((-(0xff & alpha) + 255) << 24 | color), definition.width);
										if (ClientState3.clipToComponent)
											ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
									}
								} else if (definition.type == 5) {
									// A vector graphic takes priority over sprites. Its angle and
									// scale are shifted left by 3 before rendering.
									if (definition.vectorGraphicId >= 0)
										definition.getVectorGraphic(BitMasks.graphicsLoader, (byte) 57, TileBoundsX.opcodeCache).render(0, definition.width, drawX, ComponentDrawer.renderContext, definition.height, 0, definition.graphicAngle << 3, 0, definition.graphicScale << 3, drawY);
									else {
										Sprite sprite;
										if (definition.itemId != -1) {
											// Item sprites come from the cached model renderer,
											// with border, outline and shadow colour. The shadow
											// is made fully opaque, and the local player's
											// appearance is used only if the component asks for
											// it.
											PlayerModel appearance = !definition.usePlayerAppearance ? null : GameWorld.myPlayer.appearance;
											sprite = InterfaceRenderer.locLoader.findCachedModel(definition.itemId, definition.itemAmount, ComponentDrawer.renderContext, definition.itemBorder, definition.itemOutline, 98, 0xff000000 | definition.itemShadowColor, appearance);
										} else
											sprite = definition.getSprite((byte) 109, ComponentDrawer.renderContext);
										if (sprite == null) {
											if (ClientConstants3.retryMissingAssets)
												Bounds.markLoaded(definition, 0);
										} else {
											int spriteWidth = sprite.AA();
											int spriteHeight = sprite.a();
											// The tint is the colour's RGB, or 16777215 when color
											// is 0, topped with 255 - alpha. Colour 0 and alpha 0
											// pick the untinted draw calls below.
											int tint = ((255 - (alpha & 0xff)) << 24) | (definition.color != 0 ? 0xffffff & definition.color : 16777215);
											if (definition.tiled) {
												ComponentDrawer.renderContext.Q(drawX, drawY, (drawX + definition.width), drawY + definition.height);
												if (definition.spriteAngle != 0) {
													// Rotated tiling uses the number of tiles rounded
													// up. A width of 100 with 32-pixel sprites gives
													// (100 - 1 + 32) / 32 = 4 columns. Each tile rotates
													// about its own centre at scale 4096.
													int tilesX = (definition.width - (1 + -spriteWidth)) / spriteWidth;
													int tilesY = (-1 - (-spriteHeight - definition.height)) / spriteHeight;
													for (int tileX = 0; tileX < tilesX; tileX++) {
														for (int tileY = 0; tileY < tilesY; tileY++) {
															if (definition.color == 0)
																sprite.drawRotated(tileX * spriteWidth + drawX + spriteWidth / 2.0F, (spriteHeight * tileY + drawY + spriteHeight / 2.0F), 4096, definition.spriteAngle);
															else
																sprite.drawRotatedTinted((spriteWidth * tileX + drawX + spriteWidth / 2.0F), (spriteHeight * tileY + drawY + spriteHeight / 2.0F), 4096, definition.spriteAngle, 0, tint, 1);
														}
													}
												} else if (definition.color == 0 && alpha == 0)
													sprite.drawTiled(drawX, drawY, definition.width, definition.height);
												else
													sprite.ba(drawX, drawY, definition.width, definition.height, 0, tint, 1);
												ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
											} else if (definition.color == 0 && alpha == 0) {
												if (definition.spriteAngle != 0)
													sprite.drawRotated(drawX + definition.width / 2.0F, drawY + definition.height / 2.0F, 4096 * definition.width / spriteWidth, definition.spriteAngle);
												else if (definition.width == spriteWidth && spriteHeight == definition.height)
													sprite.draw(drawX, drawY);
												else
													sprite.drawScaled(drawX, drawY, definition.width, definition.height);
											} else if (definition.spriteAngle == 0) {
												if (spriteWidth == definition.width && definition.height == spriteHeight)
													sprite.I(drawX, drawY, 0, tint, 1);
												else
													sprite.KA(drawX, drawY, definition.width, definition.height, 0, tint, 1);
											} else
												sprite.drawRotatedTinted(definition.width / 2.0F + drawX, definition.height / 2.0F + drawY, (definition.width * 4096 / spriteWidth), definition.spriteAngle, 0, tint, 1);
										}
									}
								} else if (definition.type == 6) {
									ModelLoader.prepareModelDraw(true);
									Model model = null;
									int yOffset = 0;
									// The model source is chosen as follows: a player (modelType
									// 5), an object (modelType 8 or 9), the component's own model
									// with or without animation, or an item when itemId is set.
									if ((definition.itemId) == -1) {
										if (definition.modelType == 5) {
											int playerIndex = definition.modelId;
											// Player models are built only for indexes 0 to 2047,
											// and only for the client's own player or a player
											// whose hashed display name equals playerNameHash.
											if (playerIndex >= 0 && playerIndex < 2048) {
												Player player = Players.players[playerIndex];
												LocRouteDef animation = definition.animationId == -1 ? null : ClientConstants.soundConfig.getRoute(definition.animationId, (byte) 105);
												if (player != null && (playerIndex == ClientGlobals.clientPlayerIndex || ((NameHasher.hashName(-91, player.displayName)) == definition.playerNameHash)))
													model = player.appearance.buildModel(ModelCache.kitLoader, 0, ClientConstants.soundConfig, -1, (byte) 84, definition.animationTick, null, null, FrameHost.frameSetter, GameCanvas.baseLoader, ComponentDrawer.renderContext, animation, 0, 2048, definition.animationFrame, MapElementState.paletteLoader, InterfaceRenderer.locLoader, true, definition.nextAnimationFrame);
											}
										} else if (definition.modelType == 8 || definition.modelType == 9) {
											ObjectDefinition entry = IncomingPacket.objectLoader.getDefinition((byte) 0, definition.modelId);
											LocRouteDef animation = definition.animationId == -1 ? null : ClientConstants.soundConfig.getRoute(definition.animationId, (byte) -113);
											if (entry != null) {
												PlayerModel appearance = !definition.usePlayerAppearance ? null : GameWorld.myPlayer.appearance;
												model = entry.buildSimpleModel(SlotHolderG.varpCache, definition.animationFrame, ClientConstants.soundConfig, 2048, 0, animation, ComponentDrawer.renderContext, definition.nextAnimationFrame, definition.animationId);
											}
										} else if (~definition.animationId == 0) {
											model = definition.getModel(InterfaceRenderer.locLoader, ClientConstants.soundConfig, 0, null, FrameHost.frameSetter, GameWorld.myPlayer.appearance, (ModelCache.kitLoader), (byte) -100, (MapElementState.paletteLoader), -1, -1, 2048, ComponentDrawer.renderContext, GameCanvas.baseLoader);
											if (model == null && ClientConstants3.retryMissingAssets)
												Bounds.markLoaded(definition, 0);
										} else {
											LocRouteDef animation = (ClientConstants.soundConfig.getRoute(definition.animationId, (byte) 91));
											model = definition.getModel(InterfaceRenderer.locLoader, ClientConstants.soundConfig, definition.animationFrame, animation, FrameHost.frameSetter, GameWorld.myPlayer.appearance, (ModelCache.kitLoader), (byte) -100, (MapElementState.paletteLoader), definition.nextAnimationFrame, definition.animationTick, 2048, ComponentDrawer.renderContext, GameCanvas.baseLoader);
											if (model == null && ClientConstants3.retryMissingAssets)
												Bounds.markLoaded(definition, 0);
										}
									} else {
										ItemDefinition item = (InterfaceRenderer.locLoader.getItemDefinition(-1, definition.itemId));
										if (item != null) {
											ItemDefinition variant = item.getStackVariant(true, definition.itemAmount);
											LocRouteDef animation = definition.animationId == -1 ? null : ClientConstants.soundConfig.getRoute(definition.animationId, (byte) -77);
											PlayerModel appearance = definition.usePlayerAppearance ? GameWorld.myPlayer.appearance : null;
											model = (variant.getInterfaceModel(2048, ComponentDrawer.renderContext, 1, definition.nextAnimationFrame, definition.animationTick, -4039, definition.animationFrame, appearance, animation));
											// Item models are shifted by half of model.DA(),
											// negated. A missing item model marks the component
											// through Bounds.markLoaded even without
											// retryMissingAssets.
											if (model != null)
												yOffset = -model.DA() >> 1;
											else
												Bounds.markLoaded(definition, 0);
										}
									}
									if (model != null) {
										int scaleX;
										// Scale is in units of 512. Width 64 over a base of 128
										// gives (64 << 9) / 128 = 256, half size. A base of zero
										// or less leaves 512. The centre offsets use the same
										// scales.
										if (definition.modelBaseWidth > 0)
											scaleX = (definition.width << 9) / definition.modelBaseWidth;
										else
											scaleX = 512;
										int scaleY;
										if (definition.modelBaseHeight > 0)
											scaleY = (definition.height << 9) / definition.modelBaseHeight;
										else
											scaleY = 512;
										int centerX = drawX + definition.width / 2 + (scaleX * definition.modelOffsetX >> 9);
										int centerY = (scaleY * definition.modelOffsetY >> 9) + (drawY + definition.height / 2);
										TransformState.viewMatrix.Y();
										// The view matrix is reset, installed, and the projection
										// is set to the model's centre, scale and depth.
										// Orthographic components use projectionDepth << 2
										// directly, while the others multiply it by 1.5.
										ComponentDrawer.renderContext.setBuffer(TransformState.viewMatrix);
										ComponentDrawer.renderContext.m(centerX, centerY, scaleX, scaleY);
										ComponentDrawer.renderContext.ka(definition.projectionScale << 2, (definition.orthographic ? definition.projectionDepth << 2 : (1.5F * (definition.projectionDepth << 2))));
										// In the selected-component pass, or after a stencil
										// container has set depthResetPending, render state is
										// reset and the clip restored before drawing. The flag is
										// cleared here so only one model consumes it.
										if (parentId == -1412584499 || CursorState.depthResetPending) {
											ComponentDrawer.renderContext.F();
											ComponentDrawer.renderContext.clear();
											ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
											CursorState.depthResetPending = false;
										}
										if (definition.disableSmoothing)
											ComponentDrawer.renderContext.setVsync(false);
										// Zoom moves the model along the rotated z direction: the
										// sine part goes into y and the cosine part into z of the
										// translation below.
										int offsetSin = TrigTables.sine[definition.rotationZ << 3] * (definition.zoom << 2) >> 14;
										int offsetCos = TrigTables.cosine[definition.rotationZ << 3] * (definition.zoom << 2) >> 14;
										ConfigKeyTableC.modelMatrix.ra(-definition.rotationX << 3);
										ConfigKeyTableC.modelMatrix.P(definition.rotationY << 3);
										// Translation is built from translateX and translateY
										// shifted left by 2. The y term also carries the item
										// yOffset, and translateY feeds both y and z.
										ConfigKeyTableC.modelMatrix.G((definition.translateX << 2), (yOffset + (definition.translateY << 2) + offsetSin), ((definition.translateY << 2) + offsetCos));
										ConfigKeyTableC.modelMatrix.S(definition.rotationZ << 3);
										definition.applyAnimation(ConfigKeyTableC.modelMatrix, model, GameClock.defaultCounter, false, ComponentDrawer.renderContext);
										if (ClientState3.clipToComponent)
											ComponentDrawer.renderContext.Q(drawX, drawY, drawX + definition.width, drawY + definition.height);
										// Orthographic components pass zoom << 2 to
										// drawOrthographic. Components with a modelEffect draw
										// through renderContext.drawModel with its scene flags.
										if (definition.orthographic)
											model.drawOrthographic(ConfigKeyTableC.modelMatrix, null, definition.zoom << 2, 1);
										else if (definition.modelEffect == null)
											model.render(ConfigKeyTableC.modelMatrix, null, 1);
										else
											ComponentDrawer.renderContext.drawModel(model, definition.modelEffect.getSceneFlags(), ConfigKeyTableC.modelMatrix, null, 1);
										if (ClientState3.clipToComponent)
											ComponentDrawer.renderContext.ca(clipLeftHint, clipTop, clipRight, clipBottom);
										if (definition.disableSmoothing)
											ComponentDrawer.renderContext.setVsync(true);
										// Resetting the projection to 0 after the draw keeps the
										// next component from inheriting this model's projection.
										ComponentDrawer.renderContext.ka(0.0F, 0.0F);
									}
								} else if (definition.type == 9) {
									int lineX1;
									int lineY1;
									int lineX2;
									int lineY2;
									// A mirrored line runs from bottom-left to top-right.
									// Otherwise it runs from top-left to bottom-right of the box.
									if (definition.lineMirrored) {
										lineX1 = drawX;
										lineY1 = drawY + definition.height;
										lineX2 = drawX + definition.width;
										lineY2 = drawY;
									} else {
										lineX1 = drawX;
										lineY1 = drawY;
										lineX2 = drawX + definition.width;
										lineY2 = drawY + definition.height;
									}
									// Width 1 uses drawQuad. Any other width draws a pixel line of
									// lineWidth.
									if (definition.lineWidth == 1)
										ComponentDrawer.renderContext.drawQuad(lineX1, lineY1, lineX2, lineY2, definition.color, 0);
									else
										ComponentDrawer.renderContext.drawPixelLine(lineX1, lineY1, lineX2, lineY2, definition.color, definition.lineWidth, 0);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only for root components (parentId -1 and component index 0 in the low 16 bits) of
	 * interfaces 192, 193 and 430. It marks three components of that same interface through
	 * Bounds.markLoaded.
	 */
	private static void refreshSpellbookScrollbar(InterfaceDefinition definition) {
		if (definition.parentId != -1 || (definition.uid & 0xffff) != 0)
			return;

		// The interface id is the high 16 bits of uid, and the component index is the low 16 bits
		// tested above.
		int interfaceId = definition.uid >> 16;
		if (interfaceId == 192) {
			refreshSpellbookScrollbarComponent(12583006);
			refreshSpellbookScrollbarComponent(12583007);
			refreshSpellbookScrollbarComponent(12583008);
		} else if (interfaceId == 193) {
			refreshSpellbookScrollbarComponent(12648499);
			refreshSpellbookScrollbarComponent(12648500);
			refreshSpellbookScrollbarComponent(12648501);
		} else if (interfaceId == 430) {
			refreshSpellbookScrollbarComponent(28180542);
			refreshSpellbookScrollbarComponent(28180543);
			refreshSpellbookScrollbarComponent(28180544);
		}
	}

	/**
	 * Looks up one component by full uid and marks it through Bounds.markLoaded. A null lookup
	 * leaves it unchanged.
	 */
	private static void refreshSpellbookScrollbarComponent(int uid) {
		InterfaceDefinition scrollbar = InterfaceLoader.getInterfaceDefinition(uid, (byte) 71);
		if (scrollbar != null)
			Bounds.markLoaded(scrollbar, 0);
	}

	// Maps a texture format to its base GL format
	static final int toGlTextureFormat(boolean bool, int format) {
		// Three input codes map to 6407, three to 6408, two each to 6406, 6409 and 6410, and 6402
		// maps to itself. Any other code throws with an empty message.
		formatQueryCount++;
		if (format == 6407)
			return 6407;
		if (format == 34843)
			return 6407;
		if (format == 34837)
			return 6407;
		if (!bool)
			sprites = null;
		if (format == 6408)
			return 6408;
		if (format == 34842)
			return 6408;
		if (format == 34836)
			return 6408;
		if (format == 6406)
			return 6406;
		if (format == 34844)
			return 6406;
		if (format == 6409)
			return 6409;
		if (format == 34846)
			return 6409;
		if (format == 6410)
			return 6410;
		if (format == 34847)
			return 6410;
		if (format == 6402)
			return 6402;
		throw new IllegalArgumentException("");
	}

	/**
	 * Returns true, after drawing nothing, when the element's combined bounds fall entirely off
	 * screen. Otherwise it draws the polygon, icon and label and returns false. entry.startZ and
	 * entry.startX offset the element's map x and y, while entry.endX and entry.regionFlags give
	 * the screen point for the icon and label.
	 */
	static final boolean drawOverlayIfOnScreen(WorldMapElementDefinition element, OverlayState entry, int check, DisplayTarget toolkit, int textOffsetY, int textOffsetX) {
		overlayCheckCount++;
		Sprite icon = null;
		int labelY = 0;
		int labelWidth = 0;
		int iconLeft = 0;
		int iconRight = 0;
		int iconTop = 0;
		int iconBottom = 0;
		int labelLeft = 0;
		// Bounds start inverted, so the first min/max comparison always takes the real value. An
		// element with no polygon, icon or label keeps them inverted and is reported off screen.
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		if (element.polygon != null) {
			// Map to screen is linear in both axes, with y flipped from screenMaxY. With map x
			// 0..100 and screen x 0..200, a map x of 25 lands at 50. The polygon's max y maps to
			// the screen's min y for that reason.
			maxX = (WorldMapManager.screenMinX + ((WorldMapManager.screenMaxX - WorldMapManager.screenMinX) * (entry.startZ + (element.polygonMaxX - WorldMapManager.mapMinX))) / (WorldMapManager.mapMaxX + -WorldMapManager.mapMinX));
			maxY = WorldMapManager.screenMaxY - ((WorldMapManager.screenMaxY - WorldMapManager.screenMinY) * (element.polygonMinY - -entry.startX - WorldMapManager.mapMinY) / (-WorldMapManager.mapMinY + WorldMapManager.mapMaxY));
			minX = ((entry.startZ + element.polygonMinX + -WorldMapManager.mapMinX) * (WorldMapManager.screenMaxX - WorldMapManager.screenMinX) / (-WorldMapManager.mapMinX + WorldMapManager.mapMaxX) + WorldMapManager.screenMinX);
			minY = -((-WorldMapManager.mapMinY + (entry.startX + element.polygonMaxY)) * (WorldMapManager.screenMaxY - WorldMapManager.screenMinY) / (-WorldMapManager.mapMinY + WorldMapManager.mapMaxY)) + WorldMapManager.screenMaxY;
		}
		if (~element.spriteId != 0) {
			if (entry.hovered && element.hoverSpriteId != -1)
				icon = element.getIconSprite(toolkit, true, (byte) -80);
			else
				icon = element.getIconSprite(toolkit, false, (byte) -114);
			if (icon != null) {
				// The icon is centred on the screen point, with half sizes rounded up. A
				// 15-pixel-wide icon spans endX - 8 to endX + 8.
				iconLeft = entry.endX + -(1 + icon.AA() >> 1);
				iconRight = entry.endX + (icon.AA() + 1 >> 1);
				if (minX > iconLeft)
					minX = iconLeft;
				if (maxX < iconRight)
					maxX = iconRight;
				iconTop = entry.regionFlags + -(1 + icon.a() >> 1);
				iconBottom = entry.regionFlags + (1 + icon.a() >> 1);
				if (minY > iconTop)
					minY = iconTop;
				if (maxY < iconBottom)
					maxY = iconBottom;
			}
		}
		TextureCache2 font = null;
		int lineCount = 0;
		int labelRight = 0;
		int labelTop = 0;
		int labelBottom = 0;
		if (element.label != null) {
			font = FontLoader.loadFont(element.labelFontSize, (byte) -103);
			if (font != null) {
				// The label is split into TextWrap.lines. With an icon it sits lineCount line
				// heights above the icon's top. Without one it is centred on the point: 2 lines of
				// base height 12 at y 100 start at 88.
				lineCount = Fonts.metrics.splitLines(element.label, TextWrap.lines, null, null, 112);
				if (icon != null)
					labelY = entry.regionFlags - (icon.a() >> 1) - font.getLineHeight() * lineCount;
				else
					labelY = (entry.regionFlags - lineCount * font.getBaseHeight() / 2);
				for (int line = 0; lineCount > line; line++) {
					String string = TextWrap.lines[line];
					// Every line except the last has its final four characters removed before its
					// width is measured; the widest line sets labelWidth.
					if (-1 + lineCount > line)
						string = string.substring(0, string.length() - 4);
					int lineWidth = font.getStringWidth(string);
					if (lineWidth > labelWidth)
						labelWidth = lineWidth;
				}
				// The label box is centred on the point and moved by textOffsetX and textOffsetY,
				// and it widens the combined bounds used for the off-screen test.
				labelLeft = -(labelWidth / 2) + textOffsetX + entry.endX;
				labelRight = labelWidth / 2 + textOffsetX + entry.endX;
				if (minX > labelLeft)
					minX = labelLeft;
				labelTop = labelY + textOffsetY;
				if (maxX < labelRight)
					maxX = labelRight;
				if (minY > labelTop)
					minY = labelTop;
				labelBottom = lineCount * font.getLineHeight() + (labelY - -textOffsetY);
				if (maxY < labelBottom)
					maxY = labelBottom;
			}
		}
		if (maxX < WorldMapManager.screenMinX || minX > WorldMapManager.screenMaxX || maxY < WorldMapManager.screenMinY || minY > WorldMapManager.screenMaxY)
			return true;
		if (element.polygon != null) {
			// Polygon vertices are stored as x,y pairs and projected with the same formulas as the
			// bounds. The shape is filled, then each edge is outlined, and the last outline closes
			// from the final vertex back to the first.
			int[] is = new int[element.polygon.length];
			for (int point = 0; point < is.length / 2; point++) {
				int worldX = element.polygon[point * 2] + entry.startZ;
				int worldY = entry.startX + element.polygon[1 + point * 2];
				is[point * 2] = ((worldX - WorldMapManager.mapMinX) * (-WorldMapManager.screenMinX + WorldMapManager.screenMaxX) / (-WorldMapManager.mapMinX + WorldMapManager.mapMaxX) + WorldMapManager.screenMinX);
				is[1 + point * 2] = (WorldMapManager.screenMaxY - ((WorldMapManager.screenMaxY - WorldMapManager.screenMinY) * (worldY + -WorldMapManager.mapMinY) / (-WorldMapManager.mapMinY + WorldMapManager.mapMaxY)));
			}
			EdgeRasterizer.drawPolygon(toolkit, is, element.fillColor);
			for (int point = 0; point < is.length / 2 - 1; point++)
				toolkit.drawPixelLine(is[2 * point], is[1 + point * 2], is[(1 + point) * 2], is[(point + 1) * 2 + 1], element.outlineColor, 1, 0);
			toolkit.drawPixelLine(is[-2 + is.length], is[-1 + is.length], is[0], is[1], element.outlineColor, 1, 0);
		}
		if (icon != null) {
			// While flashTicks is positive, the icon is highlighted when its element id or
			// category matches the highlighted one.
			if (FlashState.flashTicks > 0 && ((MapElementState.highlightedElementId != -1 && MapElementState.highlightedElementId == entry.elementId) || (~CategoryHighlight.highlightedCategory != 0 && element.category == CategoryHighlight.highlightedCategory))) {
				int highlightColor;
				// The highlight alpha ramps up and back down over pulseTick 0..100. A tick of 25
				// or 75 gives 50, and 50 gives the peak of 100. That value becomes the top byte
				// over RGB 0xffff00.
				if (ModelVariant.pulseTick > 50)
					highlightColor = 2 * (-ModelVariant.pulseTick + 100);
				else
					highlightColor = ModelVariant.pulseTick * 2;
				highlightColor <<= 24;
				highlightColor |= 0xffff00;
				toolkit.drawLineSegment(highlightColor, entry.endX, entry.regionFlags, 5, 7 + icon.QA() / 2);
				// With check 4710, check ^ 0x1263 and check - 4705 both equal 5, matching the
				// other three segment calls.
				toolkit.drawLineSegment(highlightColor, entry.endX, entry.regionFlags, check ^ 0x1263, 5 + icon.QA() / 2);
				toolkit.drawLineSegment(highlightColor, entry.endX, entry.regionFlags, 5, 3 + icon.QA() / 2);
				toolkit.drawLineSegment(highlightColor, entry.endX, entry.regionFlags, 5, 1 + icon.QA() / 2);
				toolkit.drawLineSegment(highlightColor, entry.endX, entry.regionFlags, check - 4705, icon.QA() / 2);
			}
			icon.draw(entry.endX + -(icon.AA() >> 1), entry.regionFlags + -(icon.a() >> 1));
		}
		if (element.label != null && font != null)
			MapLabelRenderer.drawLabel(labelWidth, lineCount, toolkit, element, entry, labelY, font, true);
		// Bounds are queued only for elements with an icon or label. The fields receive the label
		// and icon edges exactly as assigned below, and any reader of MapElementQueue must use
		// that same field mapping.
		if (element.spriteId != -1 || element.label != null) {
			MapElementBounds bounds = new MapElementBounds(entry);
			bounds.altMaxY = labelRight;
			bounds.minY = iconLeft;
			bounds.altMaxX = labelBottom;
			bounds.altMinY = labelLeft;
			bounds.maxX = iconBottom;
			bounds.minX = iconTop;
			bounds.maxY = iconRight;
			bounds.altMinX = labelTop;
			MapElementQueue.visibleElements.addLast(bounds, (0x6832 ^ check));
		}
		if (check != 4710)
			sprites = null;
		return false;
	}

	/**
	 * Leaves sprites null whatever value i has.
	 */
	public static void clearTextureCache(int i) {
		sprites = null;
		if(i != 2048)
			sprites = null;
	}
}
