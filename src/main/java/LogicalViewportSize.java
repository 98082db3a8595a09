/**
 * Walks the entries of a HashTable bucket by bucket through first and next, keeping the bucket
 * position and the next chain node between calls. It also holds unrelated static client helpers:
 * adding a right-click option for an NPC or player, drawing the hover text for the top menu entry,
 * and registering an opened interface. Most methods bump a static call counter. Iteration needs
 * the table, which only the one-argument constructor sets. first must be called to restart at
 * bucket zero, after which next returns nodes until it yields null.
 */
final class LogicalViewportSize {
	static int pendingCode = -1;
	private int bucketIndex;
	private LinkedNode current;
	static int opCount;
	static int nextCount;
	static int openCount;
	static int firstCount;
	static int drawCount;
	static int initialCapacity = 503;
	private HashTable table;

	final LinkedNode first(int i) {
		firstCount++;
		bucketIndex = 0;
		// Throws ArithmeticException for any i from -41 to 41, because -i / 42 then truncates to
		// zero; the value -415116576 passed on to next keeps next from setting pendingCode.
		int unused = -86 % ((int) (-i / 42L));
		return next(-415116576);
	}
	final LinkedNode next(int i) {
		nextCount++;
		// Fast path: while a chain is being walked, current is the next node to hand out; reaching
		// the bucket's head sentinel at buckets[bucketIndex - 1] means the chain is done, and the
		// scan below moves on to the next bucket.
		if (bucketIndex > 0 && table.buckets[-1 + bucketIndex] != current) {
			LinkedNode node = current;
			current = node.next;
			return node;
		}
		if (i != -415116576) {
			pendingCode = -77;
		}
		// each bucket head is a sentinel; skip buckets whose chain is empty
		while (bucketIndex < table.bucketCount) {
			// bucketIndex is advanced before the check, so it then points one past the bucket
			// being examined, which is why both checks index bucketIndex - 1.
			LinkedNode node = table.buckets[bucketIndex++].next;
			if (table.buckets[-1 + bucketIndex] != node) {
				// Remembers the follower so the next call continues along this chain through the
				// fast path.
				current = node.next;
				return node;
			}
		}
		// Once every bucket is scanned, further calls keep returning null until first resets
		// bucketIndex.
		return null;
	}
	static final void updateEntityFollow(Actor character, int i) {
		// Acts only for the exact argument -30470; the boolean passed on is true when the actor is
		// on a different plane (z) from the local player, and an NPC without a definition gets no
		// option.
		if (i == -30470) {
			opCount++;
			if (character instanceof Npc) {
				Npc npcCharacter = (Npc) character;
				if (npcCharacter.definition != null) {
					MenuHelper.addActorMenu(10, npcCharacter, GameWorld.myPlayer.z != npcCharacter.z);
				}
			} else if (character instanceof Player) {
				Player playerCharacter = (Player) character;
				EntryCache.addPlayerMenuOption(playerCharacter.z != GameWorld.myPlayer.z, playerCharacter, 2000);
			}
		}
	}
	static final void drawHoverText(int i, DisplayTarget widget) {
		drawCount++;
		int unused = -62 % ((31 - i) / 59);
		// Hover text is shown only when there are at least two menu entries or the menu is open,
		// and TextResolver.pendingDefinition is unset.
		if ((KeyStream.menuEntryCount >= 2 || MenuActionUtils.menuOpen) && TextResolver.pendingDefinition == null) {
			String string;
			// An open menu with fewer than two entries shows a prefix, busy text and suffix
			// followed by an arrow instead of a target description.
			if (MenuActionUtils.menuOpen && KeyStream.menuEntryCount < 2) {
				string = OpcodeTable47.stringPrefix + ClientBusyState.busyStateA.getText(ClientConstants2.language, (byte) 125) + MenuSuffixHolder.suffixText + " ->";
			} else {
				MenuEntry type12Entry = ObjectTable.getSelectedTarget();
				// Falls back to the last entry of the menu list when no target is selected; only
				// that last entry gets model ids appended to its description.
				if (type12Entry == null) {
					type12Entry = (MenuEntry) ActionQueues.menuEntries.sentinel.previous;
				}
				if (type12Entry == (MenuEntry) ActionQueues.menuEntries.sentinel.previous) {
					string = TargetText.describeTarget(119, type12Entry);
					int[] modelColours = null;
					if (LoadState.isInteractive(type12Entry.typeCode, 21284)) {
						modelColours = InterfaceRenderer.locLoader.getItemDefinition(-1, (int) type12Entry.key).modelIds;
					} else if (~type12Entry.altCode == 0) {
						if (SpellTargets.isSpell(type12Entry.typeCode, false)) {
							NpcNode cacheEntry = (NpcNode) NpcStore.npcTable.get(71, (int) type12Entry.key);
							if (cacheEntry != null) {
								ObjectDefinition definition = cacheEntry.npc.definition;
								if (definition.childIds != null) {
									definition = definition.getChildDefinition(SlotHolderG.varpCache, (byte) -32);
								}
								if (definition != null) {
									modelColours = definition.altModelIds;
								}
							}
						} else if (ActiveToken.isSpecialOpcode(type12Entry.typeCode, -17)) {
							LocDefinition objectDefinition;
							// Except for type 1006, the id sits in the key's upper 32 bits, masked
							// to stay non-negative: a key of 0x0000000500000009 gives id 5, while
							// type 1006 uses the low 32 bits and gives 9.
							if (type12Entry.typeCode != 1006) {
								objectDefinition = ClearKeyEvents.definitionCache.loadEntry((int) (0x7fffffffL & type12Entry.key >>> 32), (byte) 86);
							} else {
								objectDefinition = ClearKeyEvents.definitionCache.loadEntry((int) type12Entry.key, (byte) 125);
							}
							if (objectDefinition.childIds != null) {
								objectDefinition = objectDefinition.getChild(-1, SlotHolderG.varpCache);
							}
							if (objectDefinition != null) {
								modelColours = objectDefinition.modelIds;
							}
						}
					} else {
						modelColours = InterfaceRenderer.locLoader.getItemDefinition(-1, type12Entry.altCode).modelIds;
					}
					if (modelColours != null) {
						string += HashTable.formatIds(0, modelColours);
					}
				} else {
					string = TargetText.describeTarget(104, type12Entry);
				}
			}
			// Appends a count of the extra options: with 5 entries the text gains a white " / 3"
			// followed by the localized busy text.
			if (KeyStream.menuEntryCount > 2) {
				string = string + "<col=ffffff> / " + (-2 + KeyStream.menuEntryCount) + ClientBusyState.busyStateB.getText(ClientConstants2.language, (byte) 125);
			}
			if (OverlayHolder.overlayDefinition == null) {
				// Without an overlay definition, text is drawn at the game view's top left corner,
				// only when the view was drawn in this frame.
				if (PendingInterfaces.pendingInterface != null && PendingInterfaces.pendingInterface.redrawStamp == LoadState.lastCounter) {
					int drawnWidth = Fonts.defaultFont.drawSeededText(4 + ViewportOrigin.start, TextPosition.textY, string, SpriteCache.sprites, 0, SequenceFrame.scratchArray, 16777215, RandomHolder.random, 16 + ViewportOffsets.stageRetries, (byte) -89);
					// Marks the drawn area for redraw, passing as width the value returned by the
					// draw call plus the measured string width.
					SceneLimits.markDirty(16, ViewportOffsets.stageRetries, ViewportOrigin.start + 4, drawnWidth - -(Fonts.metrics.measureString(-23728, string)), -29041);
				}
			} else {
				TextRenderer renderer = OverlayHolder.overlayDefinition.getFont(widget, -4616);
				// Falls back to the default font when the overlay supplies none for this widget.
				if (renderer == null) {
					renderer = Fonts.defaultFont;
				}
				renderer.drawWrappedSeeded(OverlayHolder.overlayDefinition.textVerticalAlign, OverlayHolder.overlayDefinition.color, SpriteArrayHolder.noIndex, OverlayHolder.overlayDefinition.height, Bounds.bounds, TextPosition.textY, OverlayHolder.overlayDefinition.textHorizontalAlign, (byte) -20, string, TextStyle.seedOffset, SequenceFrame.scratchArray, (OverlayHolder.overlayDefinition.textShadow ? 0 : -1), RandomHolder.random, OverlayHolder.overlayDefinition.width, SpriteCache.sprites);
				// Flags the area held in Bounds.bounds, the same array handed to the draw call,
				// for redraw.
				SceneLimits.markDirty(Bounds.bounds[3], Bounds.bounds[1], Bounds.bounds[0], Bounds.bounds[2], -29041);
			}
		}
	}
	static final InterfaceOpenNode openInterface(int mode, byte flag, int interfaceId, int childInterfaceId, boolean skipUpdate) {
		openCount++;
		// The node records the mode and child id and is stored in openInterfaces under interfaceId
		// before any refresh runs.
		InterfaceOpenNode node = new InterfaceOpenNode();
		node.childInterfaceId = childInterfaceId;
		node.mode = mode;
		InterfaceState.openInterfaces.put(interfaceId, 126, node);
		ViewportHelper.refreshViewport(true, childInterfaceId);
		if (flag < 106) {
			pendingCode = 78;
		}
		InterfaceDefinition definition = InterfaceLoader.getInterfaceDefinition(interfaceId, (byte) 71);
		if (definition != null) {
			Bounds.markLoaded(definition, 0);
		}
		// A leftover stale interface is marked loaded once and then cleared so it is not handled
		// again.
		if (ConfigKeyTableY.staleInterface != null) {
			Bounds.markLoaded(ConfigKeyTableY.staleInterface, 0);
			ConfigKeyTableY.staleInterface = null;
		}
		StringList.updateInterfaces(47);
		if (definition != null) {
			BufferPool.updateComponent(104, !skipUpdate, definition);
		}
		// With skipUpdate set, interface state, the script target and the layout refresh are left
		// untouched; only the component update is told to skip.
		if (!skipUpdate) {
			ScriptRunner.resetInterfaceState(childInterfaceId);
		}
		if (!skipUpdate) {
			if (ScriptTargetState.targetId != -1) {
				ClientScript.applyScriptTarget(1, 2, ScriptTargetState.targetId);
			}
			PacketParser.requestPostInterfaceLayoutRefresh();
		}
		return node;
	}
	public LogicalViewportSize() {
		bucketIndex = 0;
	}
	/**
	 * The only constructor that sets the table, which next reads.
	 */
	LogicalViewportSize(HashTable cursor) {
		bucketIndex = 0;
		table = cursor;
	}
}
