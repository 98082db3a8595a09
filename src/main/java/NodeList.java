/**
 * A circular doubly linked list with a sentinel head. When the list is empty, the head's next and
 * previous point to the head itself. Nodes are appended just before the head, so head.next is the
 * oldest node. getHead starts a walk and sets a cursor that getNext advances, so getNext must
 * follow getHead; clear resets the cursor. refreshSubs is a separate static routine that closes a
 * sub-interface and, recursively, the children that belong to it.
 */
final class NodeList {
	/**
	 * The node the next getNext call returns; null at the start, after a walk ends, or after
	 * clear.
	 */
	private LinkableNode cursor;
	LinkableNode head = new LinkableNode();
	static OutgoingPacket outgoingPacket = new OutgoingPacket(76, 3);
	static int prevCount = 0;
	static int addCount = 0;
	static int headCount = 0;
	static int sizeCount = 0;
	static int refreshCount = 0;
	static int clearCount = 0;

	/**
	 * Returns null when only the sentinel remains; otherwise it returns the first node and points
	 * the cursor at the node after it.
	 */
	final LinkableNode getHead(int check) {
		++headCount;
		int unused = -96 / ((15 - check) / 52);
		LinkableNode first = this.head.next;
		if (this.head == first) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = first.next;
			return first;
		}
	}

	/**
	 * Unlinks head.next repeatedly until the sentinel links to itself.
	 */
	final void clear(boolean check) {
		++clearCount;

		while (true) {
			LinkableNode node = this.head.next;
			if (this.head == node) {
				this.cursor = null;
				if (!check) {
					this.cursor = null;
				}

				return;
			}

			node.unlink(3553);
		}
	}

	final void addToTail(byte check, LinkableNode node) {
		++addCount;
		// A node that is still linked is detached first, so it cannot sit in two lists at once.
		if (node.previous != null) {
			node.unlink(3553);
		}

		// The node is spliced between the old tail (head.previous) and the sentinel.
		node.next = this.head;
		node.previous = this.head.previous;
		if (check < 82) {
			RouteFinder.tileQueueX = null;
		}

		node.previous.next = node;
		node.next.previous = node;
	}

	final int size(byte check) {
		++sizeCount;
		int count = 0;
		if (check < 72) {
			this.cursor = null;
		}

		// Walks from head.next back to the sentinel, so an empty list gives 0.
		for (LinkableNode node = this.head.next; this.head != node; ++count) {
			node = node.next;
		}

		return count;
	}

	/**
	 * The cursor must already be set by getHead; returning the sentinel's position yields null and
	 * ends the walk.
	 */
	final LinkableNode getNext(int check) {
		++prevCount;
		LinkableNode node = this.cursor;
		if (node == this.head) {
			this.cursor = null;
			return null;
		} else {
			this.cursor = node.next;
			if (check != 4096) {
				return null;
			} else {
				return node;
			}
		}
	}

	public NodeList() {
		this.head.next = this.head;
		this.head.previous = this.head;
	}

	public static void clearQueues(int mode) {
		RouteFinder.tileQueueX = null;
		if (mode == 1) {
			outgoingPacket = null;
		}
	}

	/**
	 * Closes a sub-interface. Its interface id is used as the slot that gets cleared and matched
	 * against children.
	 */
	static final void refreshSubs(boolean releaseSlot, boolean skipScript, InterfaceOpenNode sub, int check) {
		++refreshCount;
		int offsetY = sub.childInterfaceId;
		int componentId = (int) sub.uid;
		int unused = -72 / ((-28 - check) / 45);
		// The node is unlinked before the children scan below.
		sub.unlink(30604);
		if (releaseSlot) {
			GameUtils.releaseModelSlot(83, offsetY);
		}

		InterfaceSlotTable.clearSlot(offsetY, 104);
		InterfaceDefinition definition = InterfaceLoader.getInterfaceDefinition(componentId, (byte) 71);
		if (definition != null) {
			Bounds.markLoaded(definition, 0);
		}

		StringList.updateInterfaces(-127);
		if (!skipScript && ~ScriptTargetState.targetId != 0) {
			ClientScript.applyScriptTarget(1, 2, ScriptTargetState.targetId);
		}

		LogicalViewportSize iterator = new LogicalViewportSize(InterfaceState.openInterfaces);

		// Recursively refresh every child attached to the closed parent
		for (InterfaceOpenNode child = (InterfaceOpenNode) iterator.first(-46); child != null; child = (InterfaceOpenNode) iterator.next(-415116576)) {
			// A recursive close can unlink the node the iterator stands on; when that happens, the
			// scan restarts from the first open node.
			if (!child.isLinked(64)) {
				child = (InterfaceOpenNode) iterator.first(-121);
				if (child == null) {
					break;
				}
			}

			// A child belongs to this parent when its mode is 3 and the upper 16 bits of its uid
			// equal the closed interface id.
			if (child.mode == 3 && offsetY == (int) child.uid >>> 16) {
				// For example, closing interface 5 also closes a mode-3 child whose uid is 327683,
				// since 327683 >>> 16 is 5; each child is closed with releaseSlot true.
				refreshSubs(true, skipScript, child, 87);
			}
		}

	}
}
