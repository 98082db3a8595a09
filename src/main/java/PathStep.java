/**
 * Holds a score, a gCost and an hCost together with a kind and a tag that child nodes inherit,
 * alongside static helpers that turn mobiles toward targets and flush caches. createChild makes a
 * sibling-kind node with given costs, while the (parent, offset) constructor links to the parent
 * and adds the offset to each cost. resolveTarget maps kind through TileLookup. updateFacing sets
 * a mobile's heading target from its interaction target or pending direction, then returns the
 * result of advanceHeading.
 */
final class PathStep {
	static int syncCalls;
	int cost;
	PathStep parent;
	static boolean dirty;
	static ClientState clientState = new ClientState();
	int flags;
	private int kind;
	int nodeX;
	int nodeY;
	int nodeZ;
	int gCost;
	int hCost;
	static int createCalls;
	int heapIndex;
	int depth;
	int score;
	static int resolveCalls;
	byte tag;
	static int[] scratch = new int[2];
	int offsetA;
	int offsetB;
	static int facingCalls;

	static final int updateFacing(int guard, Mobile entity) {
		facingCalls++;
		// A mobile with a defaultTurnSpeed of 0 returns 0 with its heading left untouched.
		if (entity.defaultTurnSpeed == 0) {
			return 0;
		} else {
			// A interactingIndex of -1 means there is no target. Values of 32768 and up index
			// Players.players after subtracting 32768.
			if (~entity.interactingIndex != 0) {
				Mobile target = null;
				if (entity.interactingIndex < 32768) {
					// An index with no node in NpcStore.npcTable leaves target null, so the
					// heading is not changed from it.
					NpcNode node = (NpcNode) NpcStore.npcTable.get(90, entity.interactingIndex);
					if (node != null) {
						target = node.npc;
					}
				} else if (entity.interactingIndex >= 32768) {
					target = Players.players[entity.interactingIndex - 32768];
				}

				if (target != null) {
					int dx = entity.worldX + -target.worldX;
					int dy = -target.worldZ + entity.worldZ;
					// When both positions are equal, atan2 would give no usable direction, so the
					// heading is kept; as a worked value, an angle of pi/2 maps to 4096 out of
					// 16384.
					if (dx != 0 || dy != 0) {
						// radians to a 14-bit angle
						entity.setHeadingTarget(0, 0x3FFF & (int) (Math.atan2(dx, dy) * 2607.5945876176133D));
					}
				}
			}

			if (entity instanceof Player) {
				Player directionEntity = (Player) entity;
				// A pending direction is applied only while the player is not walking or is
				// delayed, then reset to -1 so it is used once.
				if (directionEntity.pendingDirection != -1 && (directionEntity.pathLength == 0 || directionEntity.moveDelay > 0)) {
					directionEntity.setHeadingTarget(0, directionEntity.pendingDirection);
					directionEntity.pendingDirection = -1;
				}
			} else if (entity instanceof Npc) {
				Npc tileEntity = (Npc) entity;
				if (tileEntity.lastMoveStep != -1 && (tileEntity.pathLength == 0 || tileEntity.moveDelay > 0)) {
					// lastMoveStep and lastUpdateTick are turned into world units by the factor
					// 256 before being compared with the npc's position.
					int dx = tileEntity.worldX + -((tileEntity.lastMoveStep + -MapBaseX.baseX - MapBaseX.baseX) * 256);
					int dy = -((tileEntity.lastUpdateTick + -MapBaseY.baseY - MapBaseY.baseY) * 256) + tileEntity.worldZ;
					if (dx != 0 || dy != 0) {
						tileEntity.setHeadingTarget(0, 0x3FFF & (int) (2607.5945876176133D * Math.atan2(dx, dy)));
					}

					tileEntity.lastMoveStep = -1;
				}
			}

			if (guard != 256) {
				clientState = null;
			}

			return entity.advanceHeading(113);
		}
	}

	static final void releaseLocks(int guard) {
		syncCalls++;
		// Each cache is flushed while holding its own monitor, one after the other, never both
		// locks at once.
		synchronized (AudioResampler.configKeys) {
			AudioResampler.configKeys.flushSoft(true);
		}

		if (guard != -15069) {
			clearCaches((byte) 71);
		}

		synchronized (FilterStage.table) {
			FilterStage.table.flushSoft(true);
		}
	}

	public static void clearCaches(byte guard) {
		clientState = null;
		scratch = null;
		int remainder = -86 % ((guard - -77) / 42);
	}

	final PathStep createChild(int gCost, int guard, int hCost, int score) {
		createCalls++;
		if (guard != -32768) {
			clearCaches((byte) 39);
		}

		// The new node shares kind and tag with this one but has no parent link and takes the
		// given costs.
		return new PathStep(this.kind, score, gCost, hCost, this.tag);
	}

	PathStep(int kind, int score, int gCost, int hCost, byte tag) {
		this.score = score;
		this.tag = tag;
		this.kind = kind;
		this.gCost = gCost;
		this.hCost = hCost;
	}

	PathStep(PathStep parent, int offset) {
		this.parent = parent;
		// For example, a parent score of 10 and an offset of 3 give 13; the same offset is added
		// to hCost and gCost.
		this.score = this.parent.score - -offset;
		this.hCost = offset + this.parent.hCost;
		this.kind = this.parent.kind;
		this.gCost = this.parent.gCost + offset;
		this.tag = this.parent.tag;
	}

	final SequenceFrame resolveTarget(boolean keepCaches) {
		resolveCalls++;
		if (!keepCaches) {
			clearCaches((byte) 71);
		}

		return TileLookup.lookup(49, this.kind);
	}
}
