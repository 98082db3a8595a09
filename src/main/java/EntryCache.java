/**
 * Stores values under HashableKey keys within a cost budget. entryTable finds nodes by key
 * checksum, entryList orders them from oldest to newest, and freeSpace tracks how much of capacity
 * is still unused. An insert evicts the oldest nodes until the new cost fits, fetch moves a hit to
 * the newest end, and advanceEntries ages nodes and, once they pass an age limit, swaps them for
 * what MiscUtils.referenceFactory returns. Each removal returns the node's cost to freeSpace. The
 * static addPlayerMenuOption builds menu entries for a player and shares only the lastMode counter
 * with the cache.
 */
final class EntryCache {
	static int fetchCount;
	private LinkedRing entryList = new LinkedRing();
	private HashTable entryTable;
	private int freeSpace;
	private int capacity;
	static int lastMode;
	static int addPlayerMenuOptionCount;
	static int putCount;
	static int capacityQueries;
	static int clearCount;
	static int tickCount;
	static int removeCount;
	static int freeSpaceQueries;
	static int refreshCount;
	static int findCount;
	static int createCount;
	static int addCount;
	static int spareCount;

	private final void insertEntry(int cost, HashableKey key, byte mode, Object value) {
		addCount++;
		// A cost above the whole capacity could never fit even after evicting everything, so it is
		// rejected before any state changes.
		if (capacity < cost) {
			throw new IllegalStateException("s>cs");
		}
		// Any existing node for the same key is released first, so its cost comes back and the key
		// is never stored twice.
		evictMatching(key, -8196);
		freeSpace -= cost;
		if (mode != -10) {
			entryList = null;
		}
		// Evicts from the oldest end until the budget is no longer negative; with mode -10 the
		// poll argument is 0.
		while (freeSpace < 0) {
			ReferenceNode oldest = (ReferenceNode) entryList.pollFirst(mode + 10);
			releaseEntry(-1, oldest);
		}
		ReferenceNode wrapper = new HardReferenceNode(key, value, cost);
		entryTable.put(key.computeChecksum(-11918), 118, wrapper);
		entryList.addLast(-82, wrapper);
		// requestFile serves as the node's age, which advanceEntries counts up; zero marks the
		// node as freshly used.
		wrapper.requestFile = 0L;
	}

	private final void releaseEntry(int slot, ReferenceNode wrapper) {
		if (wrapper != null) {
			wrapper.unlink(30604);
			wrapper.unlinkCacheable(-29226);
			// The node's key field is treated as its cost here, the same value that fetch passes
			// as the cost when it promotes a node.
			freeSpace += wrapper.key;
		}
		// evictMatching passes -8196 + 8195 = -1 and insertEntry passes -1, so both of these paths
		// skip the reset.
		if (slot != -1) {
			freeSpace = 16;
		}
		removeCount++;
	}

	static final void createEntryFor(int id, byte mode, int value) {
		createCount++;
		int spare = 18 % ((61 - mode) / 63);
		ClientEvent aux = CubeTexture.getCachedEntry(1248116640, id, 6);
		aux.queue(12142);
		aux.arg1 = value;
	}

	final int getCapacity(int slot) {
		if (slot != -9117) {
			entryList = null;
		}
		capacityQueries++;
		return capacity;
	}

	private final void evictMatching(HashableKey key, int slot) {
		findCount++;
		long uid = key.computeChecksum(-11918);
		// Nodes that share a checksum are chained, so each one is compared with isEqualTo and only
		// the first real match is released.
		ReferenceNode wrapper = (ReferenceNode) entryTable.get(90, uid);
		while (wrapper != null) {
			if (wrapper.source.isEqualTo(key, 11933)) {
				releaseEntry(slot + 8195, wrapper);
				break;
			}
			wrapper = (ReferenceNode) entryTable.nextSameKey(-1);
		}
		if (slot != -8196) {
			capacity = -65;
		}
	}

	final int getFreeSpace(boolean primary) {
		freeSpaceQueries++;
		if (!primary) {
			insertEntry(79, null, (byte) -63, null);
		}
		return freeSpace;
	}

	final void clear(int padding) {
		entryList.clear(-14886);
		clearCount++;
		entryTable.clear(padding);
		// With both structures empty, the whole capacity is free again.
		freeSpace = capacity;
		if (padding != -1) {
			advanceEntries(77, 64);
		}
	}

	final Object fetch(int mode, HashableKey key) {
		fetchCount++;
		long uid = key.computeChecksum(-11918);
		ReferenceNode wrapper = (ReferenceNode) entryTable.get(92, uid);
		if (mode != 100) {
			lastMode = -128;
		}
		while (wrapper != null) {
			if (wrapper.source.isEqualTo(key, 11933)) {
				// A null value means the node no longer holds its object; such a node is dropped
				// below and the scan goes on.
				Object value = wrapper.getValue((byte) 84);
				if (value != null) {
					// A node for which isAvailable is true is swapped for a new HardReferenceNode
					// with the same uid and cost; any other node is re-appended at the newest end
					// and its age is reset.
					if (wrapper.isAvailable(-1842)) {
						ReferenceNode promoted = new HardReferenceNode(key, value, wrapper.key);
						entryTable.put(wrapper.uid, -126, promoted);
						entryList.addLast(-82, promoted);
						promoted.requestFile = 0L;
						wrapper.unlink(30604);
						wrapper.unlinkCacheable(-29226);
					} else {
						entryList.addLast(-82, wrapper);
						wrapper.requestFile = 0L;
					}
					return value;
				}
				wrapper.unlink(30604);
				// With mode 100 the XOR gives 0xffff8dd6, which is -29226, the same argument the
				// other unlink calls use.
				wrapper.unlinkCacheable(mode ^ 0xffff8db2);
				freeSpace += wrapper.key;
			}
			wrapper = (ReferenceNode) entryTable.nextSameKey(-1);
		}
		return null;
	}

	final void put(Object value, int mode, HashableKey key) {
		if (mode != -17079) {
			freeSpace = -47;
		}
		putCount++;
		// Every put costs 1, so capacity then limits the number of entries.
		insertEntry(1, key, (byte) -10, value);
	}

	final void refreshEntries(boolean primary) {
		// Walks from the list start by way of previous, dropping each node for which isAvailable
		// is true and returning its cost; other nodes stay.
		ReferenceNode wrapper = (ReferenceNode) entryList.nextFirst((byte) 127);
		while (wrapper != null) {
			if (wrapper.isAvailable(-1842)) {
				wrapper.unlink(30604);
				wrapper.unlinkCacheable(-29226);
				freeSpace += wrapper.key;
			}
			wrapper = (ReferenceNode) entryList.previous(0);
		}
		if (!primary) {
			lastMode = -107;
		}
		refreshCount++;
	}

	static final void addPlayerMenuOption(boolean plain, Player player, int mode) {
		addPlayerMenuOptionCount++;
		// Caps the menu at 400 entries; once it is full, no option is added.
		if (KeyStream.menuEntryCount < 400) {
			// The local player only gets a target entry, and only while target mode is on and bit
			// 0x10 of the mask is set.
			if (GameWorld.myPlayer == player) {
				if (TargetState.targetMode && (TargetFlags.mask & 0x10) != 0) {
					MenuActionUtils.addMenuEntry(0, 0L, false, 0, OpcodeTable47.targetVerb, OpcodeTable23.targetCursor, 50, TargetText.targetName + " -> <col=ffffff>" + ClientBusyState.selfLabel.getText(ClientConstants2.language, (byte) 127), -1, true, false);
					Occluder.selfEntryCount++;
				}
			} else {
				if (mode != 2000) {
					lastMode = 45;
				}
				String targetLabel;
				// A skillTotal of 0 selects the combat-level label, -1 shows the name alone, and
				// any other value appends the skill label and the total.
				if (player.skillTotal != 0) {
					if (~player.skillTotal != 0) {
						targetLabel = player.getDisplayName(true, true) + " (" + ClientBusyState.skillLabel.getText(ClientConstants2.language, (byte) 125) + player.skillTotal + ")";
					} else {
						targetLabel = player.getDisplayName(true, true);
					}
				} else {
					// Combat level range check
					int attackRange;
					// When both level ranges are set, the allowed gap is the smaller range plus 5
					// plus a tenth of the higher combat level. Levels 100 and 80 with ranges 10
					// and 20 give 10 + 5 + 10 = 25, so a gap of 20 keeps attackRange at 1. A gap
					// beyond the bound shows the level in white instead of the difference colour.
					if (~GameWorld.myPlayer.levelRange != 0 && player.levelRange != -1) {
						int levelSum = player.combatLevel >= GameWorld.myPlayer.combatLevel ? player.combatLevel : GameWorld.myPlayer.combatLevel;
						int deltaBound = (GameWorld.myPlayer.levelRange < player.levelRange ? GameWorld.myPlayer.levelRange : player.levelRange) + (5 + levelSum * 10 / 100);
						int deltaLevel = GameWorld.myPlayer.combatLevel - player.combatLevel;
						if (deltaLevel < 0) {
							deltaLevel = -deltaLevel;
						}
						if (deltaBound < deltaLevel) {
							attackRange = 0;
						} else {
							attackRange = 1;
						}
					} else {
						attackRange = 1;
					}
					String levelSuffix;
					if (InterfaceDataLoader.currentMode == DefinitionCache.alternateMode) {
						levelSuffix = ClientBusyState.combatLabel.getText(ClientConstants2.language, (byte) 125);
					} else {
						levelSuffix = ClientBusyState.levelLabel.getText(ClientConstants2.language, (byte) 125);
					}
					// When the current combat level is below the full one, the surplus is
					// appended, so a level of 90 out of 95 reads 90+5.
					if (player.combatLevel < player.fullCombatLevel) {
						targetLabel = player.getDisplayName(true, true) + (attackRange != 0 ? ChatState2.getDiffColor(player.combatLevel, (byte) 50, GameWorld.myPlayer.combatLevel) : "<col=ffffff>") + " (" + levelSuffix + player.combatLevel + "+" + (-player.combatLevel + player.fullCombatLevel) + ")";
					} else {
						targetLabel = player.getDisplayName(true, true) + (attackRange == 0 ? "<col=ffffff>" : ChatState2.getDiffColor(player.combatLevel, (byte) 117, GameWorld.myPlayer.combatLevel)) + " (" + levelSuffix + player.combatLevel + ")";
					}
				}
				if (TargetState.targetMode && !plain && (8 & TargetFlags.mask) != 0) {
					CameraState2.targetEntryCount++;
					MenuActionUtils.addMenuEntry(0, player.index, false, 0, OpcodeTable47.targetVerb, OpcodeTable23.targetCursor, 20, TargetText.targetName + " -> <col=ffffff>" + targetLabel, -1, true, false);
				}
				if (plain) {
					// Plain mode adds a single grey entry with just the label and no per-option
					// entries.
					MenuActionUtils.addMenuEntry(0, 0L, false, 0, "<col=cccccc>" + targetLabel, -1, -1, "", 0, false, true);
				} else {
					// Options run from slot 7 down to 0, and each becomes an entry whose priority
					// is the slot's action value plus a bonus.
					for (int idx = 7; idx >= 0; idx--) {
						if (LaunchConfig.playerOptions[idx] != null) {
							int priorityBonus = 0;
							if (InterfaceDataLoader.currentMode == ImageCache.teamMode && LaunchConfig.playerOptions[idx].equalsIgnoreCase(ClientBusyState.attackOption.getText(ClientConstants2.language, (byte) 126))) {
								if (player.combatLevel > GameWorld.myPlayer.combatLevel) {
									priorityBonus = 2000;
								}
								// When both players have a team, team membership overrides the
								// level-based bonus: the same team gets 2000 and different teams
								// get 0.
								if (GameWorld.myPlayer.team != 0 && player.team != 0) {
									if (player.team != GameWorld.myPlayer.team) {
										priorityBonus = 0;
									} else {
										priorityBonus = 2000;
									}
								}
							} else if (Model.optionBoosted[idx]) {
								priorityBonus = 2000;
							}
							short optionPriority = (short) (priorityBonus + TextureCache.optionActions[idx]);
							// An optionCursors value of -1 falls back to the default cursor.
							int textColor = ~ArbProgram.optionCursors[idx] == 0 ? RendererState.defaultCursor : ArbProgram.optionCursors[idx];
							MenuActionUtils.addMenuEntry(0, player.index, false, 0, LaunchConfig.playerOptions[idx], textColor, optionPriority, "<col=ffffff>" + targetLabel, -1, true, false);
							CacheEntry.optionEntryCount++;
						}
					}
				}
				if (!plain) {
					// The first entry with type code 58 has its target text replaced by the white
					// label; if no such entry exists, nothing changes.
					MenuEntry targetInfo = (MenuEntry) ActionQueues.menuEntries.cursorFirst((byte) 118);
					while (targetInfo != null) {
						if (targetInfo.typeCode == 58) {
							break;
						}
						targetInfo = (MenuEntry) ActionQueues.menuEntries.cursorNext(-20740);
					}
					if (targetInfo == null) {
						return;
					}
					targetInfo.target = "<col=ffffff>" + targetLabel;
				}
			}
		}
	}

	EntryCache(int maxCapacity) {
		capacity = maxCapacity;
		freeSpace = maxCapacity;
		int bucketSize;
		for (bucketSize = 1; bucketSize + bucketSize < maxCapacity; bucketSize += bucketSize) {
			/* empty */
		}
		entryTable = new HashTable(bucketSize);
	}

	final void advanceEntries(int maxAge, int mode) {
		tickCount++;
		if (MiscUtils.referenceFactory != null) {
			ReferenceNode head = (ReferenceNode) entryList.nextFirst((byte) 125);
			while (head != null) {
				if (head.isAvailable(-1842)) {
					if (head.getValue((byte) -104) == null) {
						head.unlink(mode + 30604);
						head.unlinkCacheable(-29226);
						freeSpace += head.key;
					}
				} else {
					head.requestFile++;
					if (head.requestFile > maxAge) {
						ReferenceNode promoted = MiscUtils.referenceFactory.transform((byte) -90, head);
						entryTable.put(head.uid, -14, promoted);
						NodeQueueUtils.replace(8091, head, promoted);
						head.unlink(30604);
						head.unlinkCacheable(-29226);
					}
				}
				head = (ReferenceNode) entryList.previous(0);
			}
		}
		if (mode != 0) {
			getFreeSpace(true);
		}
	}
}
